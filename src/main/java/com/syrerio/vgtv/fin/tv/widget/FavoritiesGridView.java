/*
 * Shows adapter items as a fixed four-column grid of equal-size cells inside a vertical
 * ScrollView, with an optional image shown instead when there are no items. Each adapter change
 * removes the cells and rebuilds them in order, reusing earlier views through a per-position
 * soft-reference cache checked against item view types. Key handling finds the focused cell's row
 * and column from its child index and consumes D-pad presses at the grid's edges. It pairs each
 * consumed ACTION_DOWN with its ACTION_UP through the down time kept in mKeyDownTime.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.syrerio.vgtv.fin.common.app.Globals;

import java.lang.ref.SoftReference;

public class FavoritiesGridView extends RelativeLayout {
    
    private static final String TAG = "FavoritiesGridView";

    /**
     * These sizes are computed once, when the class is initialised, so Globals.gScreenScale must
     * already hold its value by then.
     */
    private static final int GRID_VERTICAL_SPACING = (int)(50 * Globals.gScreenScale);
    private static final int GRID_HORIZONTAL_SPACING = (int)(22 * Globals.gScreenScale);

    private static final int GRID_ITEM_WIDTH = (int)(334 * Globals.gScreenScale);
    private static final int GRID_ITEM_HEIGHT = (int)(250 * Globals.gScreenScale);

    /**
     * Child index to focus at the next unchanged layout, or -1 for none; set by setFocusedChild
     * and cleared by initFocus.
     */
    private int mFocusedIndex = -1;

    /**
     * Down time of the last edge press this view consumed; an ACTION_UP with the same down time
     * belongs to that press, so it is consumed too instead of reaching the children.
     */
    private long mKeyDownTime = 0;

    private ScrollView mScroller = null;

    private GridLayout mContainer = null;

    private ImageView mEmptyImage = null;

    private BaseAdapter mAdapter = null;
    private AdapterDataSetObserver mDataSetObserver = null;

    /**
     * Cell views by adapter position, held softly so the garbage collector may drop them; a
     * dropped entry just makes the adapter build a new view.
     */
    SparseArray <SoftReference<View>> mRecycler = new SparseArray<SoftReference<View>>();
    /**
     * Item view type each cached view was made for, so a cached view is not offered for an item of
     * another type.
     */
    private SparseArray<Integer> mCachedViewTypes = new SparseArray<Integer>();

    private OnFocusChangedListener mOnFocusChangedListener = null;

    public FavoritiesGridView(Context context) {
        super(context);

        initView();
    }

    public FavoritiesGridView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public FavoritiesGridView(Context context, AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    public FavoritiesGridView(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView();
    }

    /**
     * After this mContainer is null, so the edge checks return false and resumeFocus does nothing.
     */
    public void destroyView() {
        if(mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            mAdapter = null;
        }

        if(mContainer != null) {
            mContainer.removeAllViews();
            mContainer = null;
        }
    }

    /**
     * The observer is made once so the same instance can be unregistered from the old adapter and
     * registered on the new one. Setting the same adapter again keeps the view cache; a different
     * adapter clears it.
     */
    public void setAdapter(BaseAdapter adapter) {
        if(mDataSetObserver == null) {
            mDataSetObserver = new AdapterDataSetObserver();
        }

        if(mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }

        if(mAdapter != adapter) {
            if(mRecycler != null) {
                mRecycler.clear();
            }
            mCachedViewTypes.clear();
        }

        mAdapter = adapter;
        if(mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }

        layoutView();
    }

    public void setEmptyView(ImageView imageView) {
        mEmptyImage = imageView;
    }

    public void setOnFocusChangedListener(OnFocusChangedListener listener) {
        mOnFocusChangedListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "dispatchKeyEvent: event=" + event);
        int keyCode = event.getKeyCode();
        int action = event.getAction();

        // LEFT in the first column is consumed on ACTION_DOWN so focus stays put, and its matching
        // ACTION_UP is consumed too; an ACTION_UP from a press that began elsewhere passes on.
        if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if(action == KeyEvent.ACTION_DOWN) {
                if(isLeftEdge()) {
                    Log.d(TAG, "dispatchKeyEvent: reatch left edge");
                    mKeyDownTime = event.getDownTime();
                    return true;
                }
            } else if (action == KeyEvent.ACTION_UP) {
                if(mKeyDownTime == event.getDownTime()) {
                    mKeyDownTime = 0;
                    return true;
                }
            }
        } else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if(isRightEdge()) {
                Log.d(TAG, "dispatchKeyEvent: reatch right edge");
            }
        } else if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // In the top row ACTION_DOWN is always consumed. An ACTION_UP with the same down time
            // means the press began in the top row, so the listener is told. A different down time
            // means the press moved focus into the top row, e.g. from index 5 to 1, so the
            // scroller goes back to the top and the event reaches super.
            if(isTopEdge()) {
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    mKeyDownTime = event.getDownTime();
                    return true;
                } else if(event.getAction() == KeyEvent.ACTION_UP) {
                    if(mKeyDownTime == event.getDownTime()) {
                        if(mOnFocusChangedListener != null) {
                            // focus leaves the grid through its top edge
                            mOnFocusChangedListener.onFocusChanged(1);
                        }

                        return true;
                    } else {
                        scrollToTopIfNeed();
                    }
                }
            }
        } else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            Log.d(TAG, "dispatchKeyEvent: 11111111111111");
            // The result is returned directly, so super.dispatchKeyEvent is skipped for DOWN above
            // the last row.
            if(!isBottomEdge()) {
                return changeFocusIfLastLine(event);
            }

            // On the last row ACTION_DOWN is consumed; an ACTION_UP with another down time means
            // the press moved focus into the last row, so the scroller moves to its bottom.
            if(event.getAction() == KeyEvent.ACTION_DOWN) {
                mKeyDownTime = event.getDownTime();
                return true;
            } else if(event.getAction() == KeyEvent.ACTION_UP) {
                Log.d(TAG, "dispatchKeyEvent: 22222222222222");
                if(mKeyDownTime == event.getDownTime()) {
                    mKeyDownTime = 0;
                    return true;
                } else {
                    Log.d(TAG, "dispatchKeyEvent: 33333333333333333");
                    scroll2Bottom();
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Unlike setFocusedChild, this focuses at once; an index with no child does nothing.
     */
    public void resumeFocus(int index) {
        if(mContainer != null) {
            View child = mContainer.getChildAt(index);
            if(child != null) {
                child.requestFocus();
            }
        }
    }

    public void setFocusedChild(int index) {
        mFocusedIndex = index;
    }

    /**
     * With four columns and 10 items, index 9 (last item) and index 7 (last column) are at the
     * right edge, index 6 is not.
     */
    public boolean isRightEdge() {
        if(mContainer != null) {
            int columnCount = mContainer.getColumnCount();

            int focusedPosition = getFocusedChildPosition();

            if(focusedPosition > -1) {
                if(focusedPosition == getAdapterCount() - 1) {
                    return true;
                } else {
                    if(focusedPosition % columnCount == columnCount - 1) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {
                return false;
            }
        }

        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        Log.d(TAG, "onLayout: changed=" + changed + ", l=" + l + ", t=" + t
                + ", r=" + r + ", b=" + b);

        if(!changed) {
            initFocus();
        }
    }

    private void scroll2Bottom() {
        if(mContainer != null) {
            final int height = mContainer.getHeight();
            final int frameHeight = getHeight();
            final int scrollY = mScroller.getScrollY();
            Log.d(TAG, "scroll2Bottom: height=" + height + ", frameHeight="
                    + frameHeight + ", scrollY=" + scrollY);
            // The bottom scroll position is the grid height minus this view's height, e.g. 1200
            // and 700 give 500; it only scrolls while the scroller is above that.
            final int newY = height - frameHeight;
            if(scrollY < newY) {
                // Posted, so the scroll runs from the message queue after the current key event is
                // handled.
                mScroller.post(new Runnable() {

                    @Override
                    public void run() {
                        mScroller.smoothScrollTo(0, newY);
                    }

                });
            }
        }
    }

    private void scrollToTopIfNeed() {
        if(mScroller != null) {
            mScroller.post(new Runnable() {

                @Override
                public void run() {
                    mScroller.smoothScrollTo(0, 0);
                }

            });
        }
    }

    private void showEmptyView(boolean show) {
        if(mScroller != null) {
            if(show) {
                if(mEmptyImage != null) {
                    mEmptyImage.setVisibility(View.VISIBLE);
                }

                mScroller.setVisibility(View.GONE);
            } else {
                if(mEmptyImage != null) {
                    mEmptyImage.setVisibility(View.GONE);
                }

                mScroller.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One-shot: the index is cleared before focusing, so later layouts do not pull focus back.
     */
    private void initFocus() {
        if(mFocusedIndex >= 0) {
            int index = mFocusedIndex;
            mFocusedIndex = -1;

            if(mContainer != null && mContainer.getChildCount() > 0) {
                View child = mContainer.getChildAt(index);

                if(child != null) {
                    child.requestFocus();
                }
            }
        }
    }

    /**
     * Handles DOWN from a cell in the next-to-last row with nothing below it: ACTION_DOWN is
     * consumed and the ACTION_UP of the same press moves focus to the last row's first cell.
     * Returns false for every other case.
     */
    private boolean changeFocusIfLastLine(KeyEvent event) {
        boolean ret = true;

        int action = event.getAction();
        int keyCode = event.getKeyCode();

        if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if(action == KeyEvent.ACTION_DOWN) {
                if(isFocusRevertSecondLine()) {
                    mKeyDownTime = event.getDownTime();
                    return ret;
                }
            } else if (action == KeyEvent.ACTION_UP) {
                if(isFocusRevertSecondLine()) {
                    if(mKeyDownTime == event.getDownTime()) {
                        mKeyDownTime = 0;
                        changeFocusToLastLine();
                        return ret;
                    }
                }
            }
        }

        return false;
    }

    /**
     * True when the focused cell is in row count / columns - 1 and no cell exists one row below.
     * With 4 columns and 10 items that row is 1, and indexes 6 and 7 qualify because 6 + 4 and 7 +
     * 4 reach 10, while 5 + 4 does not.
     */
    private boolean isFocusRevertSecondLine() {
        if(mContainer != null) {
            int columnCount = mContainer.getColumnCount();
            int totalCount = getAdapterCount();
            int focusedPosition = getFocusedChildPosition();

            if(focusedPosition > -1) {
                if(focusedPosition/columnCount == totalCount/columnCount - 1) {
                    if(focusedPosition + columnCount >= totalCount) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private void changeFocusToLastLine() {
        if(mContainer != null) {
            int columnCount = mContainer.getColumnCount();
            int count = getAdapterCount();
            // First index of the partly filled last row: 10 items in 4 columns give 10 - 2 = 8.
            int index = count - (count % columnCount);

            View child = mContainer.getChildAt(index);

            if(child != null) {
                child.requestFocus();
            }
        }
    }

    /**
     * The last row is (count - 1) / columns, so 10 items in 4 columns end on row 2 and 8 items on
     * row 1.
     */
    private boolean isBottomEdge() {
        if(mContainer != null) {
            int columnCount = mContainer.getColumnCount();
            int totalCount = getAdapterCount();
            int focusedPosition = getFocusedChildPosition();

            if(focusedPosition > -1) {
                int rowIndex = focusedPosition/columnCount;
                int lastRow = (totalCount - 1)/columnCount;
                Log.d(TAG, "isBottomEdge: columnCount=" + columnCount
                        + ", focusedPosition=" + focusedPosition
                        + ", totalCount=" + totalCount);
                if(rowIndex == lastRow) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    private int getAdapterCount() {
        return mAdapter != null ? mAdapter.getCount() : 0;
    }

    private boolean isTopEdge() {
        if(mContainer != null) {
            int columnCount = mContainer.getColumnCount();

            int focusedPosition = getFocusedChildPosition();

            if(focusedPosition > -1) {
                if(focusedPosition - 0 < columnCount) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        return false;
    }

    private boolean isLeftEdge() {
        if(mContainer != null) {
            int columnCount = mContainer.getColumnCount();;
            int focusedPosition = getFocusedChildPosition();

            if(focusedPosition > -1) {
                if(focusedPosition % columnCount == 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Finds the child holding focus, itself or in a descendant, by scanning every child; -1 when
     * none does. Child index equals adapter position only while each getView call returned a view,
     * since addChildViews skips null ones.
     */
    private int getFocusedChildPosition() {
        if(mContainer != null) {
            int count = mContainer.getChildCount();
            View view = null;

            for(int i = 0; i < count; i++) {
                view = mContainer.getChildAt(i);
                if(view != null && view.hasFocus()) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * The guard keeps a second scroller from being added if this runs again.
     */
    private void initView() {
        if(mContainer == null && mScroller == null) {
            mScroller = new ScrollView(getContext());
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            addView(mScroller, lp);
            mScroller.setVerticalScrollBarEnabled(false);

            mContainer = new GridLayout(getContext());
            mContainer.setOrientation(GridLayout.HORIZONTAL);
            mContainer.setColumnCount(4);
            LinearLayout.LayoutParams base = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mScroller.addView(mContainer, base);
        }
    }

    /**
     * With no adapter or zero items the old cells are not removed; they are only hidden with the
     * scroller behind the empty image.
     */
    private void layoutView() {
        if(mAdapter != null) {
            if(mAdapter.getCount() > 0) {
                mContainer.removeAllViews();
                addChildViews();
                showEmptyView(false);
            } else {
                showEmptyView(true);
            }
        } else {
            showEmptyView(true);
        }
    }

    /**
     * Margins go on top from row 1 and on the left from column 1, so spacing sits only between
     * cells. The 4 here must match the column count set in initView.
     */
    private void addChildViews() {
        if(mAdapter != null) {
            int count = mAdapter.getCount();
            View child = null;

            for(int i = 0; i < count; i++) {
                child = getView(i);
                if(null != child) {
                    GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                    lp.width = GRID_ITEM_WIDTH;
                    lp.height = GRID_ITEM_HEIGHT;

                    int column = i % 4;
                    int row = i / 4;

                    if(row > 0) {
                        lp.topMargin = GRID_VERTICAL_SPACING;
                    }

                    if(column > 0) {
                        lp.leftMargin = GRID_HORIZONTAL_SPACING;
                    }

                    mContainer.addView(child, lp);
                }
            }
        }
    }

    /**
     * Offers the cached view as the convert view unless its recorded type differs from the
     * adapter's current type for the item. The cache is written only when no usable view was
     * offered, so a different view the adapter returns in its place is not stored.
     */
    private View getView(int position) {
        View view = getCachedView(position);
        boolean reuse = true;

        if(view != null && mAdapter != null) {
            Integer type = mCachedViewTypes.get(position);
            if(type == null || type != mAdapter.getItemViewType(position)) {
                view = null;
            }
        }

        if(view == null) {
            reuse = false;
        }

        if(mAdapter != null) {
            view = mAdapter.getView(position, view, this);
        }

        if(reuse == false) {
            setCacheView(position, view);
        }

        return view;
    }

    /**
     * Stores the view together with the type it was made for, which getView checks later; a null
     * view is not stored.
     */
    private void setCacheView(int position, View view) {
        if (mRecycler == null) {
            mRecycler = new SparseArray<SoftReference<View>>();
        }
        if(view != null) {
            SoftReference<View> reference = new SoftReference<View>(view);
            mRecycler.put(position, reference);
            if(mAdapter != null) {
                mCachedViewTypes.put(position, mAdapter.getItemViewType(position));
            }
        }
    }

    private View getCachedView(int position) {
        if(mRecycler != null) {
            SoftReference<View> reference = mRecycler.get(position);
            if(reference != null) {
                return reference.get();
            }
        }

        return null;
    }

    /**
     * Any data change rebuilds the whole grid through layoutView.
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

    /**
     * The only value this view passes is 1, from an UP press that began in the top row.
     */
    public interface OnFocusChangedListener {
        void onFocusChanged(int focus);
    }
}
