/*
 * Lays out every item of a BaseAdapter as fixed-size cells in this GridLayout and rebuilds all
 * children whenever the adapter reports a change. D-pad events pass through dispatchKeyEvent,
 * which first checks whether focus sits on the left, top or right edge of the grid. At an edge the
 * press is swallowed, and on the matching release the OnFocusLostListener is told the direction (0
 * left, 1 top, 2 right). After up or down releases, an optional outer ScrollView is scrolled so
 * the focused cell is fully visible. Item views are cached per position through soft references
 * and handed back to the adapter as convertView.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ScrollView;

import com.syrerio.vgtv.fin.common.app.Globals;

import java.lang.ref.SoftReference;

public class VogueFilterResultView extends GridLayout {
    
    private static final String TAG = "VogueFilterResultView";
    
    /**
     * Design pixels are multiplied by the global screen scale once, at class load; with a scale of
     * 1.5 an item is 573 by 426 pixels.
     */
    private static final int ITEM_WIDTH = (int)(382*Globals.gScreenScale);
    private static final int ITEM_HEIGHT = (int)(284*Globals.gScreenScale);
    private static final int ITEM_HORIZONTAL_SPACING = (int)(92*Globals.gScreenScale);
    private static final int ITEM_VERTICAL_SPACING = (int)(44*Globals.gScreenScale);

    private BaseAdapter mAdapter = null;
    private AdapterDataSetObserver mDataSetObserver = null;
    
    /**
     * Soft references let the garbage collector reclaim cached views under memory pressure, after
     * which the adapter builds a fresh view for that position.
     */
    SparseArray<SoftReference<View>> mRecycler = new SparseArray<SoftReference<View>>();
    private ScrollView mScroller = null;
    
    /**
     * A release fires onFocusLost only when its down time matches one recorded here, so a release
     * whose press was not swallowed at an edge is not treated as leaving the grid.
     */
    private long mLeftKeyDownTime = 0;
    private long mRightKeyDownTime = 0;
    private long mUpKeyDownTime = 0;
    
    private OnFocusLostListener mOnFocusLostListener = null;
    
    /**
     * Direction uses the same codes as isFocusAtEdge: 0 left, 1 top, 2 right.
     */
    public interface OnFocusLostListener {
        public void onFocusLost(int direction);
    }
    
    /**
     * Any data change rebuilds every child view, while invalidation does nothing beyond the base
     * class.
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
    
    public VogueFilterResultView(Context context) {
        super(context);
    }

    public VogueFilterResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VogueFilterResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VogueFilterResultView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    /**
     * Moves the single observer from the old adapter to the new one and then rebuilds the children
     * at once; a null adapter leaves the grid empty.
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
    
    public void setOnFocusLostListener(OnFocusLostListener onFocusLostListener) {
        mOnFocusLostListener = onFocusLostListener;
    }
    
    public void requestFocusToFirstItem() {
        if (getChildCount() > 0) {
            View firstView = getChildAt(0);
            if (firstView != null) {
                firstView.requestFocus();
            }
        }
    }
    
    /**
     * Until a scroller is set, scrollIfNeed returns without scrolling.
     */
    public void setScroller(ScrollView scrollView) {
        mScroller = scrollView;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "dispatchKeyEvent: event=" + event);
        // The edge checks run before the grid sees the event, so a key pressed at an edge never
        // moves focus from here.
        if (isLeftEdge(event) || isRightEdge(event) || isTopEdge(event)) {
            return true;
        }
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        boolean handled = super.dispatchKeyEvent(event);
        // This runs on the release, after super has already moved focus on the press, so the newly
        // focused child is the one measured.
        if (action == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
            scrollIfNeed();
        }
        return handled;
    }
    
    /**
     * Scrolls by the least amount that shows the whole cell. For example, with a frame of 600,
     * scrollY 0, and a cell at top 500 with height 284, the bottom at 784 is past 600, so it
     * scrolls to 184.
     */
    private void scrollIfNeed() {
        View view = getFocusedChild();
        if (view == null || mScroller == null) {
            return;
        }
        int frameHeight = mScroller.getHeight();
        // A scroller that has not been laid out yet reports a height of zero.
        if (frameHeight <= 0) {
            return;
        }
        
        // getTop is measured from this grid's own top and compared directly with the scroller's
        // offset.
        int top = view.getTop();
        int height = view.getHeight();
        int scrollY = mScroller.getScrollY();
        int scroll = scrollY;
        if (top < scrollY) {
            scroll = top;
        } else if (top + height > scrollY + frameHeight) {
            scroll = top + height - frameHeight;
        }
        
        Log.d(TAG, "scrollIfNeed: top=" + top + ", height=" + height + ", frameHeight=" + frameHeight + ", scrollY=" + scrollY + ", scroll=" + scroll);
        if (scroll != scrollY) {
            mScroller.smoothScrollTo(0, scroll);
        }
    }
    
    /**
     * Returns true to swallow the event. A down at the edge records its down time, and
     * auto-repeats share that time. The matching up clears the time and notifies the listener, and
     * any other action falls through to normal dispatch.
     */
    private boolean isTopEdge(KeyEvent event) {
        if (!isFocusAtEdge(1) || event.getKeyCode() != KeyEvent.KEYCODE_DPAD_UP) {
            return false;
        }
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            mUpKeyDownTime = event.getDownTime();
            return true;
        }
        if (action == KeyEvent.ACTION_UP && mUpKeyDownTime == event.getDownTime()) {
            mUpKeyDownTime = 0;
            if (mOnFocusLostListener != null) {
                mOnFocusLostListener.onFocusLost(1);
            }
            return true;
        }
        return false;
    }
    
    
    /**
     * Same press-and-release matching as isTopEdge, for the left key and direction 0.
     */
    private boolean isLeftEdge(KeyEvent event) {
        if (!isFocusAtEdge(0) || event.getKeyCode() != KeyEvent.KEYCODE_DPAD_LEFT) {
            return false;
        }
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            mLeftKeyDownTime = event.getDownTime();
            return true;
        }
        if (action == KeyEvent.ACTION_UP && mLeftKeyDownTime == event.getDownTime()) {
            mLeftKeyDownTime = 0;
            if (mOnFocusLostListener != null) {
                mOnFocusLostListener.onFocusLost(0);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Same press-and-release matching as isTopEdge, for the right key and direction 2.
     */
    private boolean isRightEdge(KeyEvent event) {
        if (!isFocusAtEdge(2) || event.getKeyCode() != KeyEvent.KEYCODE_DPAD_RIGHT) {
            return false;
        }
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            mRightKeyDownTime = event.getDownTime();
            return true;
        }
        if (action == KeyEvent.ACTION_UP && mRightKeyDownTime == event.getDownTime()) {
            mRightKeyDownTime = 0;
            if (mOnFocusLostListener != null) {
                mOnFocusLostListener.onFocusLost(2);
            }
            return true;
        }
        return false;
    }
    
    // direction: 0 = left, 1 = top, 2 = right
    private boolean isFocusAtEdge(int direction) {
        // Edges come from the focused child's index read row by row: with 4 columns, index 4 is on
        // the left edge and the top row is indices 0 to 3.
        View view = getFocusedChild();
        if (view == null) {
            return false;
        }
        int index = indexOfChild(view);
        
        int count = getChildCount();
        int columns = getColumnCount();
        if (columns <= 0) {
            return false;
        }
        if (direction == 0) {
            if (index % columns == 0) {
                return true;
            }
        } else if (direction == 1) {
            if (index / columns == 0) {
                return true;
            }
        } else if (direction == 2) {
            // The last child counts as a right edge even in a short final row; with 4 columns and
            // 6 children, index 5 is in column 1 but has nothing to its right.
            if ((index % columns == (columns - 1)) || index == (count - 1)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Children are always removed first, so a null or empty adapter leaves no children.
     */
    private void layoutView() {
        removeAllViews();
        if (mAdapter != null && mAdapter.getCount() > 0) {
            addChildViews();
        }
    }
    
    private void addChildViews() {
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        int columns = getColumnCount();
        for (int i = 0; i < count; i++) {
            View view = getView(i);
            // A skipped null view shifts later items into earlier cells, so child indices then no
            // longer equal adapter positions.
            if (view == null) {
                continue;
            }
            // Every cell gets a top margin, including those in the first row, and only cells after
            // the first in each row get a left margin.
            LayoutParams lp = new LayoutParams();
            lp.width = ITEM_WIDTH;
            lp.height = ITEM_HEIGHT;
            if (i % columns > 0) {
                lp.leftMargin = ITEM_HORIZONTAL_SPACING;
            }
            lp.topMargin = ITEM_VERTICAL_SPACING;
            addView(view, lp);
        }
    }
    
    /**
     * The cached view is offered to the adapter as convertView, and only newly created results are
     * stored, so the first view kept for a position stays cached.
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
        // A null view is not stored, so the next lookup for that position asks the adapter to
        // create one again.
        if (view != null) {
            SoftReference<View> ref = new SoftReference<View>(view);
            mRecycler.put(position, ref);
        }
    }
    
    /**
     * Returns null when nothing was cached for the position or the view was collected.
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
