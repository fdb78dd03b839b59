/*
 * Shows a horizontally scrolling strip of items built from a BaseAdapter inside one RelativeLayout
 * container, with each item placed by relative-position rules in either an eight-item block
 * pattern or a two-row grid. setAdapter registers an observer, so every data change runs
 * layoutView. layoutView resets the scroll, saves which child had focus, removes all children and
 * rebuilds them, reusing views cached by position through soft references. D-pad presses first
 * pass through an edge check that tells a listener when focus is at the left or right end, and
 * then through an arrowScroll override that either scrolls to the next focus target or scrolls by
 * at most getMaxScrollAmount. Scroll callbacks compare the focused child index with the last one
 * seen to report page changes, and onLayout restores the saved focus once after a rebuild. The
 * edge check and the next-focus-right rules share the same count-based case analysis, so they must
 * be changed together.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;

import java.lang.ref.SoftReference;

/**
 * 首页滚动视图控件
 */
public class VogueHomePageScrollView extends HorizontalScrollView {

    /**
     * Log tag shared by every debug message in this class.
     */
    private static final String TAG = "HomePageScrollView";
    
    /**
     * 基础ID
     */
    private static final int PAGE_ITEM_BASE_ID = 1000;

    /**
     * 页面格式==疯狂（参差不齐）
     */
    private static final int PAGE_STYLE_CRAZY = 1;
    
    /**
     * 页面格式==网格
     */
    private static final int PAGE_STYLE_GRID = 2;
    
    /**
     * 子页面对象数量
     */
    private static final int SUBPAGE_ITEM_COUNT = 8;

    /**
     * 每个大frame（首个除外）首列中第一项的左边距
     */
    private static final int FIRST_CRAZY_ITEM_LEFT_EDGE_MARGIN = (int)(1 * Globals.gScreenScale);

    /**
     * 首个大frame首列中第一项的左边距，也用作最后一项的右边距
     */
    private static final int FIRST_CRAZY_ITEM_LEFT_MARGIN = (int)(3 * Globals.gScreenScale);

    /**
     * 每个大frame首列中第二项的左边距
     */
    private static final int CRAZY_ITEM_LEFT_MARGIN = (int)(-6 * Globals.gScreenScale);
    
    /**
     * 每个大frame首列中第三项的左边距
     */
    private static final int CRAZY_LOWER_ITEM_LEFT_MARGIN = (int)(3 * Globals.gScreenScale);
    
    /**
     * 每个大frame中次列中第一项的左边距
     */
    private static final int CRAZY_LOWER_ITEM_HORIZONTAL_MARGIN = (int)(14 * Globals.gScreenScale);

    /**
     * 每个大frame中末列中第一项的左边距
     */
    private static final int CRAZY_SINGLE_ITEM_LEFT_MARGIN = (int)(2 * Globals.gScreenScale);
    
    /**
     * 每个大frame中次列中第二项的左边距
     */
    private static final int CRAZY_SINGLE_ITEM_HORIZONTAL_MARGIN = (int)(8 * Globals.gScreenScale);

    /**
     * 每个大frame中首列第三项和次列第一项的底边距
     */
    private static final int CRAZY_ITEM_BOTTOM_MARGIN = (int)(8 * Globals.gScreenScale);
    
    /**
     * 每个大frame首列中第二项的底边距
     */
    private static final int UPPER_CRAZY_ITEM_BOTTOM_MARGIN = (int)(309 * Globals.gScreenScale);

    /**
     * 网格项中上面项的topMargin
     */
    private static final int UPPER_GRID_ITEM_TOP_MARGIN = (int)(76 * Globals.gScreenScale);
    
    /**
     * 网格项中一排第一项的leftMargin
     */
    private static final int FIRST_GRID_ITEM_LEFT_MARGIN = (int)(3 * Globals.gScreenScale);

    /**
     * 网格项中项的leftMargin
     */
    private static final int GRID_ITEM_LEFT_MARGIN = (int)(9 * Globals.gScreenScale);

    /**
     * 网格项中上下两个项之间的verticalMargin
     */
    private static final int GRID_ITEM_VERTICAL_MARGIN = (int)(12 * Globals.gScreenScale);

    /**
     * Only direct child of this scroll view and parent of every item view. Container index equals
     * adapter position as long as the adapter returns a view for each position, because
     * addChildViews adds items in position order.
     */
    private RelativeLayout mContainer = null;
    /**
     * Current data source. Only its count, views and items are read, and only while it is
     * non-null.
     */
    private BaseAdapter mAdapter = null;
    /**
     * Created once on the first setAdapter and reused for later adapters, so it can be
     * unregistered from the previous adapter before it is registered with the next one.
     */
    private AdapterDataSetObserver mDataSetObserver = null;
    
    /**
     * 监听器
     */
    private OnItemClickListener mOnItemClickListener = null;
    private OnItemFocusChangedListener mOnItemFocusChangedListener = null;
    /**
     * Receives onScrollToEdge from checkScrollToEdge on key-down and onPageChanged from the
     * private onScrollChanged whenever the focused index changes.
     */
    private OnScrollStateChangedListener mOnScrollStateChangedListener = null;

    /**
     * Scratch rectangle shared by arrowScroll and isWithinDeltaOfScreen. isWithinDeltaOfScreen
     * overwrites it, so arrowScroll fills it again before computing the scroll delta.
     */
    private final Rect mTempRect = new Rect();
    /**
     * Container index of the focused item as of the last scroll callback. layoutView resets it to
     * 0, and it becomes -1 when no container child holds focus. getCurrentPage divides it by
     * SUBPAGE_ITEM_COUNT.
     */
    private int mFocusedAfterScroll = 0;
    /**
     * Maps an adapter position to a soft reference to the view built for it, so a rebuild can pass
     * that view back to the adapter as convertView. The garbage collector may clear entries, and
     * then getView builds a fresh view and caches it again.
     */
    SparseArray<SoftReference<View>>  mRecycler = new SparseArray<SoftReference<View>>();
    //页面格式
    private int mPageStyle = PAGE_STYLE_CRAZY;
    
    /**
     * While false, the next onLayout call with unchanged bounds runs initViewFocus. initViewFocus
     * sets it back to true, so the restore happens only once per saved position.
     */
    private boolean mIsFocusInited = false;
    /**
     * Container index to refocus after a rebuild, or -1 when none is saved. backupFocusedPosition
     * writes it only while it is -1, so a saved position survives until initViewFocus consumes it.
     */
    private int mBackupFocusedPosition = -1;
    
    /**
     * Every constructor runs initView, which creates and attaches the single container only if it
     * does not exist yet.
     */
    public VogueHomePageScrollView(Context context) {
        super(context);
        initView();
    }

    public VogueHomePageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VogueHomePageScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public VogueHomePageScrollView(Context context, AttributeSet attrs,
            int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView();
    }
    
    /**
     * Read by addChildViews, arrowScroll and the edge and focus rules. Call it before setAdapter,
     * because setAdapter lays out the children at once with whatever style is current.
     * addChildViews uses the grid placement for any value other than PAGE_STYLE_CRAZY.
     */
    public void setPageStyle(int style) {
        mPageStyle = style;
    }

    /**
     * 设置监听器
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
    
    public void setOnItemFocusChangedListener(OnItemFocusChangedListener listener) {
        mOnItemFocusChangedListener = listener;
    }
    
    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        mOnScrollStateChangedListener = listener;
    }
    
    /**
     * Unregistering from the old adapter first stops its data changes from rebuilding this view.
     * If the new adapter is null or empty, layoutView does nothing and the existing children stay
     * in place.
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
     * Focuses container child 0, records 0 as the saved position and clears mIsFocusInited, so the
     * next qualifying onLayout focuses child 0 again. With an empty container only the flag is
     * cleared and the saved position is left as it was.
     */
    public void initFocus() {
        if (mContainer != null && mContainer.getChildCount() > 0) {
            mBackupFocusedPosition = 0;
            
            View firstChild = mContainer.getChildAt(0);
            if (firstChild != null) {
                firstChild.requestFocus();
            }
        }
        
        mIsFocusInited = false;
    }

    /**
     * Requests focus on the first item the same way initFocus does, but leaves the saved position
     * and the init flag untouched, so no later onLayout re-applies it.
     */
    public void setFirstItemFocus() {
        if (mContainer != null && mContainer.getChildCount() > 0) {
            Log.d(TAG, "setFirstItemFocus...");
            View firstChild = mContainer.getChildAt(0);
            if (firstChild != null) {
                firstChild.requestFocus();
            }
        }
    }
    
    /**
     * Integer division by eight: a focused index of 17 gives page 2, and -1 (nothing focused)
     * gives 0 because Java division truncates toward zero.
     */
    public int getCurrentPage() {
        return (mFocusedAfterScroll / SUBPAGE_ITEM_COUNT);
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass call must run first so the framework's scroll bookkeeping is current
        // before listeners are notified.
        super.onScrollChanged(l, t, oldl, oldt);

        Log.d(TAG, "onScrollChanged: l=" + l + ", t=" + t + ", oldl=" + oldl + ", oldt=" + oldt);
        
        // Passes only the horizontal change, which is positive when the content moved toward the
        // right end and negative toward the left.
        onScrollChanged(l - oldl);
    }
    
    /**
     * changed reports whether this view's own bounds moved. Focus is restored only on passes where
     * they did not move, and initViewFocus itself acts at most once per saved position.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        
        Log.d(TAG, "onLayout: changed=" + changed + ", l=" + l + ", t=" + t + ", r=" + r+", b="+b);
        
        if (!changed) {
            initViewFocus();
        }
    }

    /**
     * The edge check runs before super.dispatchKeyEvent moves focus, so it sees the index of the
     * item that is focused when the key goes down. Each repeated key-down while a key is held runs
     * the check again.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            checkScrollToEdge(keyCode);
        } else if (action == KeyEvent.ACTION_UP) {
        }

        Log.d(TAG, "dispatchKeyEvent: event=" + event);
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * Replaces HorizontalScrollView's arrow handling. It picks a focus target, scrolls toward it
     * or by a bounded step, and returns false only when no scrolling is possible in that
     * direction, which lets the key event continue elsewhere.
     */
    @Override
    public boolean arrowScroll(int direction) {
        View currentFocused = findFocus();
        // When the scroll view itself holds focus there is no item to search from, so the search
        // starts with no reference view.
        if (currentFocused == this) currentFocused = null;

        // FocusFinder honours a nextFocusRightId set on the current view, so the self-pointing ids
        // set by addFocusRule keep focus in place at the right end.
        View nextFocused = FocusFinder.getInstance().findNextFocus(this,
                currentFocused, direction);

        // look for the child
        Log.d(TAG, "VIENNETTA_arrowScroll: currentFocused=" + currentFocused);
        View vg = nextFocused;
        // Moving right from container child 0 overrides the candidate. The target becomes the
        // first child of container child 2 in the grid, because child 1 sits below child 0 there,
        // or the first child of container child 1 in the other style, because child 1 is placed
        // right of child 0. Those adapter views must be ViewGroups or the cast throws. If the
        // container has too few children, the FocusFinder result is kept.
        if (direction == View.FOCUS_RIGHT && isFirstItemFocused()) {
            Log.d(TAG, "VIENNETTA_arrowScroll: firstItemFocused");
            ViewGroup groupView = null;
            if (mPageStyle == PAGE_STYLE_GRID) {
                groupView = (ViewGroup)mContainer.getChildAt(2);
            } else if (mPageStyle == PAGE_STYLE_CRAZY) {
                groupView = (ViewGroup)mContainer.getChildAt(1);
            }
            if (groupView != null) {
                View childFocused = groupView.getChildAt(0);
                Log.d(TAG, "VIENNETTA_arrowScroll: childFocused=" + childFocused + ", nextFocused=" + nextFocused);
                vg = childFocused;
            }
        }

        Log.d(TAG, "VIENNETTA_arrowScroll: nextFocused=" + vg);
        // The largest single step the superclass allows. It serves both as the nearness threshold
        // and as the step used when the target is too far away.
        final int DISTANCE_THRESHOLD = getMaxScrollAmount();
        /*
         * The next view is close enough to the screen: scroll it fully
         * into view and move the focus to it.
         */
        if (vg != null && isWithinDeltaOfScreen(vg, DISTANCE_THRESHOLD)) {
            vg.getDrawingRect(mTempRect);
            offsetDescendantRectToMyCoords(vg, mTempRect);
            int delta = computeScrollDeltaToGetChildRectOnScreen(mTempRect);
            doScrollX(delta);
            vg.requestFocus(direction);
            Log.d(TAG, "VIENNETTA_arrowScroll: direction=" + direction + ", nextFocused=" + vg);
        } else {
            // No usable target is near, so the view scrolls without moving focus. The step is
            // clamped to the remaining distance. Example: a threshold of 960 with scrollX 100
            // scrolls left by 100. A container right edge of 5000, scrollX 2800 and width 1920
            // give screenRight 4720, so the view scrolls right by 280.
            int scrollDelta = DISTANCE_THRESHOLD;
            if (direction == View.FOCUS_LEFT) {
                if (getScrollX() < scrollDelta) {
                    scrollDelta = getScrollX();
                }
            } else if (direction == View.FOCUS_RIGHT) {
                if (getChildCount() > 0) {
                    View childView = getChildAt(0);
                    int childRight = childView.getRight();
                    int screenRight = getScrollX() + getWidth();
                    int delta = childRight - screenRight;
                    if (delta < scrollDelta) {
                        scrollDelta = delta;
                    }
                    Log.d(TAG, "VIENNETTA_arrowScroll: screenRight=" + screenRight + ", scrollDelta=" + scrollDelta);
                }
            }
            // Already at the end in this direction, so the key is reported as not handled.
            if (scrollDelta == 0) {
                return false;
            }
            scrollDelta = direction == View.FOCUS_RIGHT ? scrollDelta : -scrollDelta;
            doScrollX(scrollDelta);
        }
        
        // If the old item still has focus but has scrolled out of view, focus is pulled back to
        // the scroll view. Switching to FOCUS_BEFORE_DESCENDANTS makes requestFocus land on this
        // view instead of a child, and the original setting is then put back.
        if (currentFocused != null && currentFocused.isFocused()
                && isOffScreen(currentFocused)) {
            // previously focused item still has focus and is off screen, give
            // it up (take it back to ourselves)
            final int descendantFocusability = getDescendantFocusability();
            setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
            requestFocus();
            setDescendantFocusability(descendantFocusability);
        }
        return true;
    }
    
    /**
     * Return whether the <code>descendant</code> after scrolling is within delta pixels of this HorizontalScrollView on screen.
     */
    private boolean isWithinDeltaOfScreen(View vg, int delta) {
        vg.getDrawingRect(mTempRect);
        offsetDescendantRectToMyCoords(vg, mTempRect);
        
        Log.d(TAG, "VIENNETTA_isWithinDeltaOfScreen: scrollX=" + getScrollX()
                + ", left=" + mTempRect.left + ", right=" + mTempRect.right + ", delta=" + delta
                + ", width=" + getWidth());
        return (mTempRect.right + delta) >= getScrollX()
                && (mTempRect.left - delta) <= (getScrollX() + getWidth());
    }
    
    private boolean isOffScreen(View vg) {
        // With a delta of zero the comparisons are inclusive, so a view that exactly touches a
        // screen edge still counts as on screen.
        return !isWithinDeltaOfScreen(vg, 0);
    }
    
    /**
     * A zero delta is skipped. Otherwise smoothScrollBy moves only horizontally and may animate,
     * so scrollX may not reach its final value at once.
     */
    private void doScrollX(int delta) {
        if (delta != 0) {
            Log.d(TAG, "VIENNETTA_doScrollX: delta=" + delta);
            smoothScrollBy(delta, 0);
        }
    }
    
    /**
     * Tells the listener when a D-pad key is pressed on an end item. On the left, that is index 0
     * in the block style, or index 0 or 1 (both items of the first grid column) in the grid. On
     * the right, it is the last child or the position that addFocusRule makes point right at
     * itself.
     */
    private void checkScrollToEdge(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            int index = getFocusedItemIndex();
            if (mPageStyle == PAGE_STYLE_CRAZY) {
                if (index == 0) {
                    Log.d(TAG, "checkScrollToEdge: left, index=" + index);
                    if (mOnScrollStateChangedListener != null) {
                        mOnScrollStateChangedListener.onScrollToEdge(true);
                    }
                }
            } else {
                if (index <= 1) {
                    Log.d(TAG, "checkScrollToEdge: index=" + index);
                    if (mOnScrollStateChangedListener != null) {
                        mOnScrollStateChangedListener.onScrollToEdge(true);
                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
            int index = getFocusedItemIndex();
            if (mContainer != null) {
                int count = mContainer.getChildCount();
                Log.d(TAG, "checkScrollToEdge: right, index=" + index + ", count=" + count);
                if (index == count - 1) {
                    if (mOnScrollStateChangedListener != null) {
                        mOnScrollStateChangedListener.onScrollToEdge(false);
                    }
                } else {
                    if (mPageStyle == PAGE_STYLE_CRAZY) {
                        // The remainder of count divided by eight gives how many items the last
                        // block holds, which decides which item ends the strip. Example: count 11
                        // gives remainder 3, so index 9 also counts as the right edge.
                        int right = count % SUBPAGE_ITEM_COUNT;
                        if (right == 0 || right == 3 || right == 6) {
                            if (index == count - 2) {
                                if (mOnScrollStateChangedListener != null) {
                                    mOnScrollStateChangedListener.onScrollToEdge(false);
                                }
                            }
                        } else if (right == 4) {
                            if (index == count - 3) {
                                if (mOnScrollStateChangedListener != null) {
                                    mOnScrollStateChangedListener.onScrollToEdge(false);
                                }
                            }
                        }
                    } else {
                        Log.d(TAG, "checkScrollToEdge: not PAGE_STYLE_CRAZY!!!");
                        // An even count means the last grid column has both a top and a bottom
                        // item. Example: count 10 makes index 8 (top) an edge, and index 9
                        // (bottom) is already caught as the last child.
                        if (index == count - 2 && (count % 2) == 0) {
                            if (mOnScrollStateChangedListener != null) {
                                mOnScrollStateChangedListener.onScrollToEdge(false);
                            }
                        } else {
                            Log.d(TAG, "checkScrollToEdge: ????????????");
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Requests focus on the saved container index once. A saved value of -1, or an index beyond
     * the current child count, makes getChildAt return null, so no focus moves, yet the saved
     * state is still consumed.
     */
    private void initViewFocus() {
        if (!mIsFocusInited) {
            mIsFocusInited = true;
            
            if (mContainer != null) {
                View vg = mContainer.getChildAt(mBackupFocusedPosition);
                if (vg != null) {
                    vg.requestFocus();
                    Log.d(TAG, "initViewFocus: set focus to the first child of viewgroup.");
                }
            }
            
            mBackupFocusedPosition = -1;
        }
    }
    
    /**
     * hasFocus is true when child 0 or any of its descendants is focused, so focus inside a
     * composite first item also counts.
     */
    private boolean isFirstItemFocused() {
        boolean isFirstItemFocused = false;
        if (mContainer != null) {
            View firstChild = mContainer.getChildAt(0);
            if (firstChild != null && firstChild.hasFocus()) {
                isFirstItemFocused = true;
            }
        }
        return isFirstItemFocused;
    }
    
    /**
     * Returns the container index of the child that contains focus, or -1. The scroll view's only
     * direct child is mContainer, so the direct lookup gives -1 while focus is inside an item, and
     * the scan over container children finds the index.
     */
    private int getFocusedItemIndex() {
        int index = -1;
        View view = getFocusedChild();
        if (view != null && mContainer != null) {
            index = mContainer.indexOfChild(view);
            if (index == -1) {
                int childCount = mContainer.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = mContainer.getChildAt(i);
                    if (child != null && child.hasFocus()) {
                        index = i;
                        break;
                    }
                }
            }
        }
        return index;
    }
    
    /**
     * Fires onPageChanged whenever the focused index differs from the last recorded one, not only
     * when getCurrentPage changes. Moving focus from 3 to 4 reports a change even though both are
     * on page 0. A negative delta is reported as scrolling left.
     */
    private void onScrollChanged(int delta) {
        int index = getFocusedItemIndex();
        if (mFocusedAfterScroll != index) {
            Log.d(TAG, "onScrollChanged: index=" + index);
            mFocusedAfterScroll = index;
            if (mOnScrollStateChangedListener != null) {
                mOnScrollStateChangedListener.onPageChanged(delta < 0);
            }
        }
    }

    /**
     * The container is given wrap-content width so it grows with its items and becomes scrollable,
     * and full parent height so that items aligned to the parent bottom use the whole height. The
     * null check keeps it to one container even if this runs again.
     */
    private void initView() {
        if (mContainer == null) {
            setHorizontalScrollBarEnabled(false);
            mContainer = new RelativeLayout(getContext());
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.FILL_PARENT);
            addView(mContainer, flp);
        }
    }
    
    /**
     * Runs only for a non-empty adapter. It jumps to the start without animation, resets page
     * tracking and saves focus before removeAllViews. The save must come before the removal,
     * because after it no child holds focus.
     */
    private void layoutView() {
        Log.d(TAG, "layoutView--->");
        
        if (mAdapter != null && mAdapter.getCount() > 0 && mContainer != null) {
            setScrollX(0);
            mFocusedAfterScroll = 0;
            
            backupFocusedPosition();

            mContainer.removeAllViews();
            addChildViews();
        }
        Log.d(TAG, "<---layoutView");
    }
    
    /**
     * Records the index of the container child that holds focus, and clears the init flag so that
     * the next qualifying onLayout gives focus back to the rebuilt child at that index.
     */
    private void backupFocusedPosition() {
        if (mContainer != null && mBackupFocusedPosition == -1) {
            int count = mContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = mContainer.getChildAt(i);
                if (view != null && view.hasFocus()) {
                    mBackupFocusedPosition = i;
                    mIsFocusInited = false;
                    break;
                }
            }
        }
    }
    
    /**
     * Looks up the clicked view's container index and reports it together with the adapter item at
     * that index. Nothing is reported when the item or the listener is null.
     */
    private void onChildClick(View view) {
        if (view != null && mContainer != null) {
            int position = mContainer.indexOfChild(view);
            if (mAdapter != null) {
                Object item = mAdapter.getItem(position);
                if (item != null) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position, item);
                    }
                }
            }
        }
    }
    
    /**
     * 添加子项目内容
     */
    private void addChildViews() {
        // Builds every item in position order and sets its id, layout rules and focus rules before
        // adding it to the container.
        if (mAdapter != null && mContainer != null) {
            int count = mAdapter.getCount();
            Log.d(TAG, "addChildViews: count=" + count);
            for (int i = 0; i < count; i++) {
                View view = getView(i);
                if (view != null) {
                    // The layout rules and focus rules find neighbours by id, so an id minus
                    // PAGE_ITEM_BASE_ID gives the adapter position.
                    view.setId(PAGE_ITEM_BASE_ID + i);
                    view.setBackgroundResource(R.drawable.transparent);
                    RelativeLayout.LayoutParams rlp = null;
                    
                    if (mPageStyle == PAGE_STYLE_CRAZY) {
                        rlp = updateItemLayoutParams(i, view);
                    } else {
                        rlp = updateGridItemLayoutParams(i, view);
                    }
                    
                    // The last item gets a right margin so the scrollable content ends with space
                    // after it. This margin replaces whatever the placement method set.
                    if (i == count-1) {
                        rlp.rightMargin = FIRST_CRAZY_ITEM_LEFT_MARGIN;
                    }

                    // 设置焦点关联
                    addFocusRule(view, i);
                    
                    mContainer.addView(view, rlp);
                }
            }
        }
    }
    
    /**
     * Sets nextFocusRightId to the view's own id on the item where moving right must stop, so
     * focus stays put. In the block style, when the remainder is 0, 3 or 6, item 0 is sent to item
     * 1. The id read before and after the change is used only for logging.
     */
    private void addFocusRule(View view, int currentIndex) {
        int rightIndex = 0;
        if (view != null) {
            rightIndex = view.getNextFocusRightId() - PAGE_ITEM_BASE_ID;
        }
        Log.d(TAG, "VIENNETTA_addFocusRule: start-> index=" + currentIndex + ", rightIndex=" + rightIndex);
        if (mAdapter != null) {
            int count = mAdapter.getCount();
            Log.d(TAG, "VIENNETTA_addFocusRule: count=" + count + ", index=" + currentIndex + ", mPageStyle=" + mPageStyle);
            if (currentIndex == count-1) {
                view.setNextFocusRightId(PAGE_ITEM_BASE_ID + currentIndex);
            } else {
                if (mPageStyle == PAGE_STYLE_CRAZY) {
                    int right = count % SUBPAGE_ITEM_COUNT;
                    if (right == 0 || right == 3 || right == 6) {
                        if (currentIndex == count-2) {
                            view.setNextFocusRightId(PAGE_ITEM_BASE_ID + currentIndex);
                        } else if (currentIndex == 0) {
                            view.setNextFocusRightId(PAGE_ITEM_BASE_ID + 1);
                        }
                    } else if (right == 4) {
                        if (currentIndex == count-3) {
                            view.setNextFocusRightId(PAGE_ITEM_BASE_ID + currentIndex);
                        }
                    }
                } else {
                    // Grid case: the top item of the last column points to itself when that column
                    // is full. Example: count 10 makes index 8 self-pointing.
                    if (currentIndex == count-2 && ((currentIndex % 2) == 0)) {
                        view.setNextFocusRightId(PAGE_ITEM_BASE_ID + currentIndex);
                    }
                }
            }
            if (view != null) {
                rightIndex = view.getNextFocusRightId() - PAGE_ITEM_BASE_ID;
            }
        }
        Log.d(TAG, "VIENNETTA_addFocusRule: end-> index=" + currentIndex + ", rightIndex=" + rightIndex);
    }
    
    private RelativeLayout.LayoutParams updateItemLayoutParams(int index, View view) {
        RelativeLayout.LayoutParams rlp = null;
        
        if (view != null) {
            rlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The position within its eight-item block chooses the placement. Every rule refers
            // only to earlier ids in the same block, or to the previous item for a block's first
            // item, so each item is positioned against items already added.
            int innerIndex = index%SUBPAGE_ITEM_COUNT;
            
            switch (innerIndex) {
            case 0:    // 大frame首列中第一项
                // A block other than the first is chained right of the previous item, which is the
                // last item of the previous block, so the blocks run left to right.
                if (index > 0) {
                    rlp.addRule(RelativeLayout.RIGHT_OF, PAGE_ITEM_BASE_ID+index-1);
                    rlp.leftMargin = FIRST_CRAZY_ITEM_LEFT_EDGE_MARGIN;
                } else {
                    rlp.leftMargin = FIRST_CRAZY_ITEM_LEFT_MARGIN;
                }
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case 1:    // 大frame首列中第二项
                rlp.leftMargin = CRAZY_ITEM_LEFT_MARGIN;
                rlp.bottomMargin = UPPER_CRAZY_ITEM_BOTTOM_MARGIN;
                rlp.addRule(RelativeLayout.RIGHT_OF, PAGE_ITEM_BASE_ID+index-1);
                rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case 2:    // 大frame首列中第三项
                rlp.leftMargin = CRAZY_LOWER_ITEM_LEFT_MARGIN;
                rlp.bottomMargin = CRAZY_ITEM_BOTTOM_MARGIN;
                rlp.addRule(RelativeLayout.RIGHT_OF, PAGE_ITEM_BASE_ID+index-2);
                rlp.addRule(RelativeLayout.ALIGN_BOTTOM, PAGE_ITEM_BASE_ID+index-2);
                break;
            case 3:    // 大frame中次列中第一项
                rlp.leftMargin = CRAZY_LOWER_ITEM_HORIZONTAL_MARGIN;
                rlp.bottomMargin = CRAZY_ITEM_BOTTOM_MARGIN;
                rlp.addRule(RelativeLayout.RIGHT_OF, PAGE_ITEM_BASE_ID+index-1);
                rlp.addRule(RelativeLayout.ALIGN_TOP, PAGE_ITEM_BASE_ID+index-1);
                break;
            case 6:    // 大frame中次列中第二项
                rlp.leftMargin = CRAZY_SINGLE_ITEM_HORIZONTAL_MARGIN;
                rlp.addRule(RelativeLayout.RIGHT_OF, PAGE_ITEM_BASE_ID+index-2);
                rlp.addRule(RelativeLayout.ALIGN_TOP, PAGE_ITEM_BASE_ID+index-2);
                break;
            case 4:    // 大frame中末列中的第一项
                rlp.leftMargin = CRAZY_SINGLE_ITEM_LEFT_MARGIN;
                rlp.addRule(RelativeLayout.RIGHT_OF, PAGE_ITEM_BASE_ID+index-3);
                rlp.addRule(RelativeLayout.ALIGN_TOP, PAGE_ITEM_BASE_ID+index-3);
                break;
            case 5:    // 大frame中末列中的第二项
            case 7:    // 大frame中末列中的第三项
                // Example: index 13 is block item 5, so it aligns left with id 1012 (block item 4)
                // and top with id 1011 (block item 3).
                rlp.addRule(RelativeLayout.ALIGN_LEFT, PAGE_ITEM_BASE_ID+index-1);
                rlp.addRule(RelativeLayout.ALIGN_TOP, PAGE_ITEM_BASE_ID+index-2);
                break;
            }
        }
        
        return rlp;
    }
    
    /**
     * 更新网格项的布局参数
     */
    private RelativeLayout.LayoutParams updateGridItemLayoutParams(int index, View view) {
        RelativeLayout.LayoutParams rlp = null;
        
        if (view != null) {
            rlp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            
            // Even indices form a top row, each placed right of the previous even item. Each odd
            // index sits below the even item just before it, aligned to its left. Example: index 4
            // is placed right of id 1002, and index 5 sits below id 1004.
            if ((index % 2) == 0) {    // 偶数项，上面的项
                if (index > 0) {
                    rlp.addRule(RelativeLayout.RIGHT_OF, PAGE_ITEM_BASE_ID+index-2);
                    rlp.leftMargin = GRID_ITEM_LEFT_MARGIN;
                } else {
                    rlp.leftMargin = FIRST_GRID_ITEM_LEFT_MARGIN;
                }
                rlp.topMargin = UPPER_GRID_ITEM_TOP_MARGIN;
                
            } else {    // 奇数项，下面的项
                rlp.addRule(RelativeLayout.ALIGN_LEFT, PAGE_ITEM_BASE_ID+index-1);
                rlp.addRule(RelativeLayout.BELOW, PAGE_ITEM_BASE_ID+index-1);
                rlp.topMargin = GRID_ITEM_VERTICAL_MARGIN;
            }
        }
        
        return rlp;
    }
    
    /**
     * Returns -1 when the view or the container is null, and also when the view is not in the
     * container.
     */
    private int getPositionOfView(View v) {
        int position = -1;
        if (mContainer != null && v != null) {
            position = mContainer.indexOfChild(v);
        }
        return position;
    }
    
    /**
     * Passes any cached view to the adapter as convertView. The cache is written only when nothing
     * was cached, so a position keeps the first view stored for it while that view stays softly
     * reachable. A different view returned later is used but not stored.
     */
    private View getView(int position) {
        View convertView = getCachedView(position);
        boolean cacheImg = true;
        if (convertView != null) {
            cacheImg = false;
        }
        if (mAdapter != null) {
            convertView = mAdapter.getView(position, convertView, mContainer);
        }
        if (cacheImg) {
            setCacheView(position, convertView);
        }
        return convertView;
    }

    /**
     * Returns null when the position has no entry or its referent has been cleared by the garbage
     * collector.
     */
    private View getCachedView(int position) {
        View cacheView = null;
        if (mRecycler != null) {
            SoftReference<View> softView = mRecycler.get(position);
            if (softView != null) {
                cacheView = softView.get();
            }
        }
        return cacheView;
    }

    /**
     * Null views are never cached, and the map is created again if it was cleared to null.
     */
    private void setCacheView(int position, View convertView) {
        if (mRecycler == null) {
            mRecycler = new SparseArray<SoftReference<View>>();
        }
        if (convertView != null) {
            SoftReference<View> soft = new SoftReference<View>(convertView);
            mRecycler.put(position, soft);
        }
    }

    /**
     * 监听器
     *
     */
    public interface OnItemClickListener {
        public void onItemClick(int position, Object item);
    }
    
    public interface OnItemFocusChangedListener {
        public void onFocusChanged(int position, boolean hasFocus);
    }
    
    /**
     * onScrollToEdge(true) means the left end and false the right end. onPageChanged(true) means
     * the last scroll moved the content toward the left.
     */
    public interface OnScrollStateChangedListener {
        public void onScrollToEdge(boolean isLeftEdge);
        public void onPageChanged(boolean isScrollLeft);
    }
    
    /**
     * 监听Adapter数据发生变化
     * 
     */
    class AdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            // Each data change rebuilds all children and resets the scroll position. onInvalidated
            // leaves the current children in place.
            layoutView();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    }

}
