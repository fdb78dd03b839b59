/*
 * Lays out an adapter's items in a GridLayout with a fixed number of lines (mLines, default 3),
 * computing the column count from the item count so the grid grows sideways. Each data change sets
 * the column and row counts, rebuilds every child with fixed-size cells, and records the total
 * content width, which callers read through getGridWidth. Margins and width treat item i as column
 * i / mLines and line i % mLines. Focus queries report whether the focused child is among the
 * first three children or in the first or last line, and item views are cached per position
 * through soft references.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridLayout;

import com.syrerio.vgtv.fin.common.app.Globals;

import java.lang.ref.SoftReference;

public class VogueGridView extends GridLayout {
    
    private static final String TAG = "VogueGridView";
    
    private static final int DEFAULT_LINES = 3;
    private static final int ITEM_WIDTH = (int)(334*Globals.gScreenScale);
    private static final int ITEM_HEIGHT = (int)(272*Globals.gScreenScale);
    private static final int ITEM_VERTICAL_MARGIN = (int)(29*Globals.gScreenScale);
    private static final int ITEM_HORIZONTAL_MARGIN = (int)(8*Globals.gScreenScale);
    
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
    
    private BaseAdapter mAdapter = null;
    private AdapterDataSetObserver mDataSetObserver = null;
    
    /**
     * mColums and mWidth are recomputed on each layout from the item count and mLines.
     */
    private int mLines = DEFAULT_LINES;
    private int mColums = 0;
    private int mWidth = 0;
    
    SparseArray<SoftReference<View>> mRecycler = new SparseArray<SoftReference<View>>();

    public VogueGridView(Context context) {
        super(context);
    }

    public VogueGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VogueGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VogueGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    /**
     * The new value takes effect only at the next layout, such as a setAdapter call or a data
     * change.
     */
    public void setLines(int lines) {
        if (lines > 0) {
            mLines = lines;
        } else {
            Log.w(TAG, "illegal lines " + lines + ", just use default set.");
        }
    }
    
    public int getGridWidth() {
        return mWidth;
    }
    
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
     * Checks only the first three children, or fewer when there are fewer children; hasFocus also
     * counts focus held by a view nested inside one of them.
     */
    public boolean reatchLeftFocus() {
        int num = getChildCount();
        num = num > 3 ? 3 : num;
        for (int i = 0; i < num; i++) {
            View child = getChildAt(i);
            if (child != null && child.hasFocus()) {
                return true;
            }
        }
        return false;
    }
    
    public boolean isFocusOnTopItem() {
        View view = getFocusedChild();
        if (view != null) {
            int index = indexOfChild(view);
            Log.d(TAG, "isFocusOnTopItem: index=" + index);
            if (index%3 == 0) {
                return true;
            }
        }
        return false;
    }
    
    public boolean isFocusOnBottomItem() {
        View view = getFocusedChild();
        if (view != null) {
            int index = indexOfChild(view);
            Log.d(TAG, "isFocusOnTopItem: index=" + index);
            if (index%mLines == mLines - 1) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    
    /**
     * When the adapter has zero items, the method returns before removing views, so the old
     * children stay in place.
     */
    private void layoutView() {
        if (mAdapter == null) {
            return;
        }
        
        int count = mAdapter.getCount();
        if (count <= 0) {
            return;
        }
        
        removeAllViews();
        // Column count rounds up: 7 items on 3 lines gives ceil(2.33) = 3 columns, the last
        // holding one item.
        mColums = (int)Math.ceil(count/(mLines*1.0));
        Log.d(TAG, "layoutView: lines=" + mLines + ", mColums=" + mColums);
        setColumnCount(mColums);
        setRowCount(mLines);
        addChildViews();
    }
    
    private void addChildViews() {
        if (mAdapter == null) {
            return;
        }
        int width = 0;
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View view = getView(i);
            if (view == null) {
                continue;
            }
            LayoutParams lp = new LayoutParams();
            lp.width = ITEM_WIDTH;
            lp.height = ITEM_HEIGHT;
            // Items after the first in a column get a top margin, and every column after the first
            // gets a left margin.
            int column = i / mLines;
            if (i % mLines > 0) {
                lp.topMargin = ITEM_VERTICAL_MARGIN;
            }
            if (column > 0) {
                lp.leftMargin = ITEM_HORIZONTAL_MARGIN;
            }
            addView(view, lp);
            // Width grows once per column, at its first line: with scale 1 and 7 items on 3 lines,
            // it is 334 + 342 + 342 = 1018.
            width += (i % mLines == 0) ? (lp.width + lp.leftMargin) : 0;
        }
        mWidth = width;
    }
    
    /**
     * Same caching as the filter grid: the cached view is passed as convertView, and only newly
     * created views are stored.
     */
    private View getView(int position) {
        View convertView = getCachedView(position);
        boolean reusable = (convertView != null);
        if (mAdapter != null) {
            convertView = mAdapter.getView(position, convertView, this);
        }
        if (!reusable) {
            setCacheView(position, convertView);
        }
        return convertView;
    }
    
    private void setCacheView(int position, View view) {
        if (mRecycler == null) {
            mRecycler = new SparseArray<SoftReference<View>>();
        }
        if (view != null) {
            SoftReference<View> ref = new SoftReference<View>(view);
            mRecycler.put(position, ref);
        }
    }
    
    /**
     * Returns null when the position was never cached or its view has been collected.
     */
    private View getCachedView(int position) {
        if (mRecycler != null) {
            SoftReference<View> ref = mRecycler.get(position);
            if (ref != null) {
                return ref.get();
            }
        }
        return null;
    }

}
