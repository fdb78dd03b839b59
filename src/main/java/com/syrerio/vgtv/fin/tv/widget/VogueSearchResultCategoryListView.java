/*
 * A horizontal strip that builds every item of a BaseAdapter at once inside a LinearLayout, with
 * no recycling as it scrolls. setAdapter moves the data-set observer to the new adapter and
 * rebuilds. Each onChanged also rebuilds, by removing all children and asking the adapter for
 * every position again. A softly cached view for that position is handed back as convertView.
 * Every item after the first gets a left margin whose size depends on theme mode.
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
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.syrerio.vgtv.fin.common.app.Globals;

import java.lang.ref.SoftReference;

public class VogueSearchResultCategoryListView extends HorizontalScrollView {

    private static final String TAG = "VogueSearchResultCategoryListView";

    /**
     * Gap before each item except the first, scaled by Globals.gScreenScale; the theme value below
     * applies when mIsThemeMode is set.
     */
    private static final int ITEM_LEFT_MARGIN = (int) (60F * Globals.gScreenScale);
    private static final int ITEM_LEFT_MARGIN_THEME = (int) (54F * Globals.gScreenScale);

    private LinearLayout mContainer = null;

    private BaseAdapter mAdapter = null;
    /**
     * Views by position, held through SoftReference so the garbage collector may drop them; a
     * dropped entry is simply rebuilt by the adapter.
     */
    private SparseArray<SoftReference<View>> mRecycler = new SparseArray<>();
    private AdapterDataSetObserver mDataSetObserver = null;

    /**
     * Read only while items are added, so a change takes effect on the next setAdapter or data
     * change.
     */
    private boolean mIsThemeMode = false;

    public VogueSearchResultCategoryListView(Context context) {
        super(context);
        initView();
    }

    public VogueSearchResultCategoryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VogueSearchResultCategoryListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public VogueSearchResultCategoryListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * The observer is created once and reused. Unregistering it from the old adapter before
     * registering it with the new one leaves a single adapter driving rebuilds. Passing null
     * clears all items.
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

    public void setThemeMode(boolean isThemeMode) {
        mIsThemeMode = isThemeMode;
    }

    /**
     * Child 0 is the first adapter item only when the adapter returned a view for it, since null
     * views are skipped.
     */
    public void requestFirstItemFocus() {
        if (mContainer != null) {
            View view = mContainer.getChildAt(0);
            if (view != null) {
                view.requestFocus();
            }
        }
    }

    private void initView() {
        if (mContainer == null) {
            mContainer = new LinearLayout(getContext());

            mContainer.setOrientation(LinearLayout.HORIZONTAL);

            // wrap_content in both directions, so the row of items may be wider than this view and
            // scroll.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
            addView(mContainer, layoutParams);

            setHorizontalScrollBarEnabled(false);
        }
    }

    /**
     * Children must be removed first, because a cached view goes back to the adapter as
     * convertView. Adding a view that still has a parent throws IllegalStateException.
     */
    private void layoutView() {
        if (mContainer != null) {
            mContainer.removeAllViews();
        }

        addItemView();
    }

    private void addItemView() {
        if (mAdapter != null && mContainer != null) {
            int count = mAdapter.getCount();
            Log.d(TAG, "addGridItemView: count=" + count);
            for (int index = 0; index < count; index++) {
                View view = getView(index);
                if (view != null) {
                    Log.d(TAG, "addGridItemView: view=" + view);

                    int position = index;
                    int leftMargin = 0;

                    // Example at scale 1 with theme mode off: the margins run 0, 60, 60 and so on;
                    // with theme mode on they run 0, 54, 54.
                    if (position > 0) {
                        if (mIsThemeMode) {
                            leftMargin = ITEM_LEFT_MARGIN_THEME;
                        } else {
                            leftMargin = ITEM_LEFT_MARGIN;
                        }
                    }

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                    params.leftMargin = leftMargin;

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
     * Rebuilds all items on every change; onInvalidated only calls super, so invalidation leaves
     * the current items in place.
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
