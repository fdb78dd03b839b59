/*
 * A vertical list that builds every item of a BaseAdapter at once inside a LinearLayout held by
 * this ScrollView. All rows are rebuilt on setAdapter and on each data change. Views are kept per
 * position through soft references and handed back to the adapter as convertView, and every row
 * after the first gets a top margin. requestFirstItemFocus reaches into the first row through the
 * VogueSearchResultListAdapter.ViewHolder stored as its tag. onDestroy detaches from the adapter
 * and drops the container and cache, after which setAdapter adds no rows because mContainer stays
 * null.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.tv.adapter.VogueSearchResultListAdapter;

import java.lang.ref.SoftReference;

public class VogueSearchResultListView extends ScrollView {

    private static final String TAG = "VogueSearchResultListView";

    /**
     * Gap above every row except the first, scaled by Globals.gScreenScale.
     */
    private static final int ITEM_TOP_MARGIN = (int)(50 * Globals.gScreenScale);

    private LinearLayout mContainer = null;

    private BaseAdapter mAdapter = null;
    /**
     * Views by position, held through SoftReference so the garbage collector may drop them; a
     * dropped entry is rebuilt by the adapter.
     */
    private SparseArray<SoftReference<View>> mRecycler = new SparseArray<>();
    private AdapterDataSetObserver mDataSetObserver = null;

    public VogueSearchResultListView(Context context) {
        super(context);
        initView();
    }

    public VogueSearchResultListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VogueSearchResultListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public VogueSearchResultListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * The observer is created once and reused. Unregistering it from the old adapter before
     * registering it with the new one leaves one adapter driving rebuilds. Passing null clears all
     * rows.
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
     * The observer is unregistered before the fields are nulled, so the adapter no longer calls
     * layoutView. Later cache access still works, because getCachedView checks mRecycler for null
     * and setCacheView recreates it.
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

    public void requestFirstItemFocus() {
        if (mContainer != null) {
            View view = mContainer.getChildAt(0);
            if (view != null) {
                // Relies on the adapter setting each row's tag to its ViewHolder; a null tag is
                // skipped, and a tag of any other type makes this cast throw.
                VogueSearchResultListAdapter.ViewHolder holder = (VogueSearchResultListAdapter.ViewHolder) view.getTag();
                if (holder != null) {
                    holder.listView.requestFirstItemFocus();
                }
            }
        }
    }

    private void initView() {
        if (mContainer == null) {
            mContainer = new LinearLayout(getContext());

            mContainer.setOrientation(LinearLayout.VERTICAL);

            // Full width with wrap_content height, so the rows can extend below the viewport and
            // scroll.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
            addView(mContainer, layoutParams);

            setVerticalScrollBarEnabled(false);
        }
    }

    /**
     * Children must be removed first, because cached views go back to the adapter as convertView.
     * Adding a view that still has a parent throws IllegalStateException.
     */
    private void layoutView() {
        if (mContainer != null) {
            mContainer.removeAllViews();
        }

        addGridItemView();
    }

    private void addGridItemView() {
        if (mAdapter != null && mContainer != null) {
            int count = mAdapter.getCount();
            Log.d(TAG, "addGridItemView: count=" + count);
            for (int index = 0; index < count; index++) {
                View view = getView(index);
                if (view != null) {

                    Log.d(TAG, "addGridItemView: view=" + view);

                    int position = index;
                    int topMargin = 0;

                    // Example at scale 1.5: the rows get top margins 0, 75, 75 and so on.
                    if (position > 0) {
                        topMargin = ITEM_TOP_MARGIN;
                    }

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                    params.topMargin = topMargin;

                    mContainer.addView(view, params);
                }
            }
        }
    }

    /**
     * Only a newly made view is cached. When a cached view was passed in, the adapter's return
     * value is not stored, so the cache keeps the first view made for each position.
     */
    private View getView(int position) {
        View view = getCachedView(position);
        boolean fromCached = (view != null);
        if (mAdapter != null) {
            view = mAdapter.getView(position, view, this);
        }
        if (!fromCached) {
            setCacheView(position, view);
        }

        return view;
    }

    private View getCachedView(int position) {
        View view = null;
        if (mRecycler != null) {
            SoftReference<View> cacheView = mRecycler.get(position);
            if (cacheView != null) {
                view = cacheView.get();
            }
        }
        return view;
    }

    private void setCacheView(int position, View view) {
        if (mRecycler == null) {
            mRecycler = new SparseArray<>();
        }
        if (view != null) {
            SoftReference<View> cacheView = new SoftReference<>(view);
            mRecycler.put(position, cacheView);
        }
    }

    /**
     * Rebuilds all rows on every change; onInvalidated only calls super, so invalidation leaves
     * the current rows in place.
     */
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

}
