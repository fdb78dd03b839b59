/*
 * Shows every item of a BaseAdapter as a vertical stack inside one LinearLayout placed in a
 * ScrollView, with a per-position soft-reference cache instead of row recycling. setAdapter and
 * each data-set change remove all rows and add one view per adapter position through getView,
 * which hands any cached view back to the adapter as convertView. onDestroy detaches the observer
 * and releases the container and cache, after which rebuilds do nothing.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.lang.ref.SoftReference;

public class VogueAssociationListView extends ScrollView {
    
    private static final String TAG = VogueAssociationListView.class.getSimpleName();
    
    private BaseAdapter mAdapter = null;
    private AdapterDataSetObserver mDataSetObserver = null;

    /**
     * Keyed by adapter position; entries may be cleared by the garbage collector, in which case
     * the adapter builds a fresh view.
     */
    SparseArray<SoftReference<View>> mRecycler = new SparseArray<SoftReference<View>>();
    
    private LinearLayout mContainer = null;
    
    public VogueAssociationListView(Context context) {
        super(context);
        
        initView();
    }
    
    public VogueAssociationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        initView();
    }
    
    public VogueAssociationListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        initView();
    }
    
    public VogueAssociationListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        
        initView();
    }

    /**
     * Unregisters from the previous adapter before registering with the new one; a null adapter
     * still triggers a rebuild, which empties the list.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (mDataSetObserver == null) {
            mDataSetObserver = new AdapterDataSetObserver();
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        
        mAdapter = adapter;
        
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        
        layoutView();
    }
    
    /**
     * Unregistering and nulling happen only when both adapter and observer exist. Once mContainer
     * is null, later layoutView calls return without touching any views.
     */
    public void onDestroy() {
        if (mAdapter != null && mDataSetObserver != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            mAdapter = null;
            mDataSetObserver = null;
        }
        
        if (mContainer != null) {
            mContainer.removeAllViews();
            mContainer = null;
        }
        
        if (mRecycler != null) {
            mRecycler.clear();
            mRecycler = null;
        }
        
        removeAllViews();
    }
    
    private void initView() {

        if (mContainer == null) {
            setVerticalScrollBarEnabled(false);
            
            mContainer = new LinearLayout(getContext());
            // Full width and wrapped height so the ScrollView can scroll once the rows grow taller
            // than it.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mContainer.setOrientation(LinearLayout.VERTICAL);
            addView(mContainer, params);
        
        }
    }
    
    private void layoutView() {
        if (mContainer != null) {
            // Clears even when the adapter is empty or null, so the list always mirrors the
            // current data.
            mContainer.removeAllViews();
            addItemView();
        }
    }
    
    class AdapterDataSetObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            super.onChanged();
            layoutView();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    }
    
    private void addItemView() {
        if (mContainer != null && mAdapter != null) {
            int count = mAdapter.getCount();
            for (int i = 0; i < count; i++) {
                // Rows are added in adapter order with the container's default layout params.
                View v = getView(i);
                mContainer.addView(v);
            }
        }
    }
    private View getView(int position) {
        View v = null;
        boolean shouldLayout = true;
        
        v = getCachedView(position);
        
        if (v != null) {
            shouldLayout = false;
        }
        
        if (mAdapter != null) {
            v = mAdapter.getView(position, v, mContainer);
        }
        
        // Stores the view only when none was cached, so a live cache entry is never replaced.
        if (shouldLayout) {
            setCacheView(position, v);
        }
        return v;
    }
    
    private View getCachedView(int position) {
        if (mRecycler != null) {
            SoftReference<View> sr = mRecycler.get(position);
            if (sr != null) {
                return sr.get();
            }
        }
        return null;
    }
    
    private void setCacheView(int position, View view) {
        if (mRecycler == null) {
            mRecycler = new SparseArray<SoftReference<View>>();
        }
        if (view != null) {
            SoftReference<View> sr = new SoftReference<View>(view);
            mRecycler.put(position, sr);
        }
    }
}
