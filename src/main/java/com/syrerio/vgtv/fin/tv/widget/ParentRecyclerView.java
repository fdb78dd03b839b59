/*
 * A RecyclerView, expected to use a staggered grid layout manager, that stops D-pad LEFT and RIGHT
 * at the ends of its items and reports them to an OnEdgeListener instead. An edge press is
 * consumed on ACTION_DOWN with its down time saved, and the ACTION_UP carrying that time fires
 * onEdge, so one press at an edge gives one callback. It also counts pages from the horizontal
 * scroll range and measured width, and can focus the first attached child, retrying after the next
 * layout.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.syrerio.vgtv.fin.tv.adapter.VogueStaggeredLayoutManager;

public class ParentRecyclerView extends RecyclerView {

    private static final String TAG = "ParentRecyclerView";

    private OnEdgeListener mOnEdgeListener = null;
    private VogueRecyclerViewPageManager mPageManager = null;

    /**
     * Down time of the last press consumed at an edge, matched against later events of the same
     * press.
     */
    private long mKeyEventDownTime = 0;

    private boolean mCanScroll = false;

    /**
     * Set by setFocusToFirstChild so onLayout tries again once children exist; cleared after one
     * try.
     */
    private boolean mSetFocusAfterLayout = false;

    private boolean mShouldChangePage = false;

    public ParentRecyclerView(Context context) {
        super(context);
    }

    public ParentRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnEdgeListener(OnEdgeListener listener) {
        mOnEdgeListener = listener;
    }

    /**
     * Tries now, when children may not exist yet, and again after the next layout.
     */
    public void setFocusToFirstChild() {
        setFocusFirst();
        Log.d(TAG, "setFocusToFirstChild...");
        mSetFocusAfterLayout = true;
    }

    /**
     * Takes the largest right edge among the views at the last completely visible position of each
     * span.
     */
    public void computeWidth() {
        VogueStaggeredLayoutManager manager = (VogueStaggeredLayoutManager) getLayoutManager();
        int width = 0;
        if(manager != null) {
            int[] positions = manager.findLastCompletelyVisibleItemPositions(null);
            if(positions != null) {
                for(int position : positions) {
                    View view = manager.findViewByPosition(position);

                    if(view != null) {
                        if(width == 0) {
                            width = view.getRight();
                        } else {
                            width = Math.max(view.getRight(), width);
                        }
                    }
                }
            }
        }
    }

    /**
     * Pages are the scroll range divided by the measured width, rounded up: a range of 2500 in a
     * 1000-wide view gives 3. Before measuring the width is 0, and so is the count.
     */
    public int getPageCount() {
        int frameWidth = getMeasuredWidth();
        int width = getTotalWidth();
        int pages = 0;
        if(frameWidth > 0) {
            pages = (int)Math.ceil(width/(frameWidth * 1.0f));
        }

        Log.d(TAG, "getPageCount: frameWidth=" + frameWidth
                + ", width=" + width
                + ", pages=" + pages);

        return pages;
    }

    public int getCurrentPage() {
        int ret = 0;

        if(mPageManager != null) {
            ret = mPageManager.getCurrentPage();
        }

        Log.d(TAG, "getCurrentPage: current=" + ret);
        return ret;
    }

    /**
     * The layout manager must be set first, since it is cast to StaggeredGridLayoutManager for the
     * page manager, which is made only once; each call refreshes the item count from the current
     * adapter.
     */
    public void setPageManager() {
        if(mPageManager == null) {
            StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) getLayoutManager();
            mPageManager = new VogueRecyclerViewPageManager(manager);
        }

        Adapter adapter = getAdapter();
        if(adapter != null) {
            mPageManager.setItemCount(adapter.getItemCount());
        }
    }

    @Override
    public void focusableViewAvailable(View v) {
        super.focusableViewAvailable(v);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        return super.focusSearch(focused, direction);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int key = event.getKeyCode();
        int action = event.getAction();

        mCanScroll = canSroll(key);

        // ACTION_DOWN first lets the page manager update. A LEFT or RIGHT press at an edge is then
        // consumed so focus does not move, and its down time is kept.
        if(action == KeyEvent.ACTION_DOWN) {
            if(mPageManager != null) {
                mPageManager.updateListIfNeed();
            }

            if(canSroll(key)) {
                return super.dispatchKeyEvent(event);
            } else {
                mKeyEventDownTime = event.getDownTime();
                return true;
            }
        } else {
            if(canSroll(key)) {
                return super.dispatchKeyEvent(event);
            } else {
                // Later events of a press consumed at the edge are consumed too; only its
                // ACTION_UP calls onEdge, with true for LEFT and false for RIGHT.
                if(mKeyEventDownTime == event.getDownTime()) {
                    if (action == KeyEvent.ACTION_UP) {
                        if (key == KeyEvent.KEYCODE_DPAD_LEFT
                                || key == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            if (mOnEdgeListener != null) {
                                mOnEdgeListener.onEdge(key == KeyEvent.KEYCODE_DPAD_LEFT);
                            }
                        }
                    }

                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changeSize, int l, int t, int r, int b) {
        super.onLayout(changeSize, l, t, r, b);

        if(mSetFocusAfterLayout) {
            mSetFocusAfterLayout = false;
            setFocusFirst();
        }
    }

    /**
     * Only LEFT and RIGHT can be blocked; every other key is passed on.
     */
    private boolean canSroll(int keyCode) {
        if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            return !reachLeftEdge();
        } else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return !reachRightEdge();
        }

        return true;
    }

    /**
     * At the left edge when the first span's first completely visible item is position 0 and the
     * focused child is one of the first completely visible items.
     */
    private boolean reachLeftEdge() {
        VogueStaggeredLayoutManager manager = (VogueStaggeredLayoutManager) getLayoutManager();

        if(manager != null) {
            int[] positions = manager.findFirstCompletelyVisibleItemPositions(null);
            if(positions != null) {
                if(positions[0] == 0) {
                    return isPositionsFocused(positions);
                }
            }
        }

        return false;
    }

    /**
     * Compares the position of the child holding focus with each entry; false when nothing inside
     * has focus.
     */
    private boolean isPositionsFocused(int[] positions) {
        boolean focused = false;
        if(positions != null) {
            int count = positions.length;
            View child = getFocusedChild();
            if(child != null) {
                int focusedChild = getChildPosition(child);

                for (int i = 0; i < count; i++) {
                    if (focusedChild == positions[i]) {
                        return true;
                    }
                }
            }
        }

        return focused;
    }

    /**
     * At the right edge when some span's last completely visible item is the adapter's last one
     * and the focused child is among the last completely visible items.
     */
    private boolean reachRightEdge() {
        VogueStaggeredLayoutManager manager = (VogueStaggeredLayoutManager) getLayoutManager();
        if(manager != null) {
            int[] positions = manager.findLastCompletelyVisibleItemPositions(null);
            if(positions != null && hasLastPosition(positions)) {
                return isPositionsFocused(positions);
            }
        }

        return false;
    }

    private int getFocusedLeft() {
        View child = getFocusedChild();
        int left = child != null ? child.getLeft() : 0;

        return left;
    }

    private int getTotalWidth() {
        // The scroll range spans every item, including those not attached as children.
        int width = computeHorizontalScrollRange();

        Log.d(TAG, "getTotalWidth: width=" + width);

        return width;
    }

    private int getFocusedRight() {
        int right = 0;

        View child = getFocusedChild();

        if(child != null) {
            getChildPosition(child);
            right = child.getRight();
        }

        return right;
    }

    /**
     * Acts only when no child holds focus; it focuses the first attached child, which after
     * scrolling need not be position 0.
     */
    private boolean setFocusFirst() {
        View v = getFocusedChild();
        boolean ret = false;

        if(v == null) {
            v = getChildAt(0);

            if(v != null) {
                int position = getChildPosition(v);
                Log.d(TAG, "setFocusFirst: position=" + position);
                ret = v.requestFocus();
            }
        }

        return ret;
    }

    /**
     * Equal only when both are non-null, of the same length and equal element by element.
     */
    private boolean isArrayEqual(int[] a, int[] b) {
        boolean ret = false;
        if(a != null && b != null) {
            int aLength = a.length;
            int bLength = b.length;

            if(aLength == bLength) {
                int i = 0;

                for(; i < aLength; i++) {
                    if(a[i] != b[i]) {
                        break;
                    }
                }

                if(i == aLength) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Returns the difference at the first index where the arrays differ, within the shorter
     * length: {3, 7} and {3, 5} give 2. Matching prefixes or a null array give 0.
     */
    private int compareArray(int[] a, int[] b) {
        int ret = 0;
        if(a != null && b != null) {
            int num = Math.min(a.length, b.length);

            for (int i = 0; i < num; i++) {
                if(a[i] != b[i]) {
                    ret = a[i] - b[i];
                    Log.d(TAG, "compareArray: i=" + i + ", a=" + a[i]
                            + ", b=" + b[i]);
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * The last position is item count minus one, checked against each entry.
     */
    private boolean hasLastPosition(int[] positions) {
        boolean ret = false;

        if(positions != null) {
            int count = positions.length;

            Adapter adapter = getAdapter();

            if(adapter != null) {
                int lastPosition = adapter.getItemCount() - 1;

                for (int i = 0; i < count; i++) {
                    if (positions[i] == lastPosition) {
                        return true;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * True when any entry is position 0, but only once an adapter is set.
     */
    private boolean hasFirstPosition(int[] positions) {
        boolean ret = false;
        if(positions != null) {
            int count = positions.length;

            Adapter adapter = getAdapter();
            if(adapter != null) {
                adapter.getItemCount();

                for(int i = 0; i < count; i++) {
                    if(positions[i] == 0) {
                        return true;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * isLeftEdge is true for LEFT and false for RIGHT.
     */
    public interface OnEdgeListener {
        void onEdge(boolean isLeftEdge);
    }
}
