/*
 * Splits a StaggeredGridLayoutManager's items into pages by taking snapshots of the first and
 * last, partly and completely visible positions of each span. It maps an adapter position to the
 * index of the recorded page that contains it. setItemCount drops all pages. The next snapshot
 * starts the list only once position 0 is completely visible. Later snapshots are appended only
 * when they start past the previous page or reach the final item. getCurrentPage reads the focused
 * child's position, takes a new snapshot, then searches the pages from last to first, and
 * mCurrentPage keeps the last answer for when nothing is focused.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public final class VogueRecyclerViewPageManager {

    private static final String TAG = "RecyclerPageManager";

    /**
     * Snapshots in page order; null until a snapshot shows position 0 completely visible, and set
     * back to null by setItemCount.
     */
    private ArrayList<PositionArray> mPageList = null;
    /**
     * Last computed page index, returned as the fallback when no child is focused or no page list
     * exists yet.
     */
    private int mCurrentPage = 0;

    /**
     * Adapter item count; mItemCount - 1 is the last position, and a snapshot that completely
     * shows it is always appended.
     */
    private int mItemCount = 0;

    private StaggeredGridLayoutManager mLayoutManager = null;

    public VogueRecyclerViewPageManager(StaggeredGridLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    public void setItemCount(int count) {
        Log.d(TAG, "setItemCount: count=" + count);
        mItemCount = count;
        resetPageManager();
    }

    /**
     * Only seeds the list: once a first page exists this does nothing, and further pages are added
     * only through getCurrentPage.
     */
    public void updateListIfNeed() {
        if (mPageList == null) {
            Log.w(TAG, "we haven't collect first page positions info, yet!!!");
            updatePageList();
        }
    }

    /**
     * Without a layout manager or a focused child, the stored page is returned and no snapshot is
     * taken.
     */
    public int getCurrentPage() {
        int res = mCurrentPage;
        if (mLayoutManager != null) {
            View view = mLayoutManager.getFocusedChild();
            if (view != null) {
                int position = mLayoutManager.getPosition(view);
                Log.d(TAG, "getCurrentPage: position=" + position);
                res = getCurrentPage(position);
            } else {
                res = mCurrentPage;
            }
        }
        return res;
    }

    /**
     * The snapshot comes before the lookup so that a page just scrolled into view is recorded
     * first and its positions resolve to its own index rather than to the count; the result is
     * also stored in mCurrentPage.
     */
    public int getCurrentPage(int position) {
        updatePageList();
        mCurrentPage = getPageIndex(position);
        return mCurrentPage;
    }

    private void resetPageManager() {
        if (mPageList != null) {
            mPageList.clear();
            mPageList = null;
        }
        mCurrentPage = 0;
    }

    /**
     * Searches from the newest page backwards, so a position shared by two overlapping pages maps
     * to the later one. Example: pages cover 0-11 and 9-20, so position 10 gives 1. Position 25
     * matches neither, index ends at -1, and the result is 2. With no list, mCurrentPage is
     * returned.
     */
    private int getPageIndex(int position) {
        int res = mCurrentPage;
        int count;
        Log.d(TAG, "getPageIndex: mCurrentPage=" + mCurrentPage);
        if (mPageList != null) {
            count = mPageList.size();
            Log.d(TAG, "getPageIndex: count=" + count);
            int index = count - 1;
            for(; index >= 0; index--) {
                PositionArray array = mPageList.get(index);
                if (isInPositionArray(array, position)) {
                    break;
                }
            }
            res = index;
            // not in any collected page: treat it as the next page
            if (res == -1) {
                res = count;
            }
        }
        return res;
    }

    /**
     * A new snapshot is taken on every call, even when nothing ends up being added.
     */
    private void updatePageList() {
        Log.d(TAG, "updatePageList.");
        PositionArray array = new PositionArray(mLayoutManager);
        if (mPageList == null) {
            if (isPositionInArray(array.mFirstCompletelyVisiblePositions, 0)) {
                mPageList = new ArrayList<>();
                Log.d(TAG, "updatePageList: add array.");
                mPageList.add(array);
            }
        } else {
            int count = mPageList.size();
            Log.d(TAG, "updatePageList: count=" + count);
            // count is at least 1 here, because the list is created holding one snapshot and is
            // emptied only when it is also set to null.
            PositionArray last = mPageList.get(count - 1);
            if (last != null) {
                Log.d(TAG, "updatePageList:last-mLastVisiblePositions=" + last.mLastVisiblePositions[0]
                + ", array-mFirstCompletelyVisiblePositions=" + array.mFirstCompletelyVisiblePositions[0]);
                // When every span of the previous page ended fully visible, a new page is one
                // where some span's first completely visible position passes the previous last
                // visible one. Otherwise the items cut off at the previous page's end must be
                // exactly the new page's first completely visible ones. Reaching the last item
                // adds the snapshot in either branch.
                if (isArrayEquals(last.mLastCompletelyVisiblePositions, last.mLastVisiblePositions)) {
                    if (maxArray(array.mFirstCompletelyVisiblePositions, last.mLastVisiblePositions)
                            || isPositionInArray(array.mLastCompletelyVisiblePositions, mItemCount - 1)) {
                        Log.d(TAG, "updatePageList: add array.");
                        mPageList.add(array);
                    }
                } else if (isArrayEquals(last.mLastVisiblePositions, array.mFirstCompletelyVisiblePositions)
                        || isPositionInArray(array.mLastCompletelyVisiblePositions, mItemCount - 1)) {
                    Log.d(TAG, "updatePageList: add array.");
                    mPageList.add(array);
                }
            }
        }
    }

    /**
     * Returns true when either array is null; otherwise compares the lengths, then each element in
     * order.
     */
    private boolean isArrayEquals(int[] a, int[] b) {
        boolean res = true;
        if (a != null && b != null) {
            int length = a.length;
            if (length != b.length) {
                res = false;
            } else {
                for (int i = 0; i < length; i++) {
                    if (a[i] != b[i]) {
                        res = false;
                        break;
                    }
                }
            }
        }
        return res;
    }

    /**
     * True when a is greater than b in at least one span; false for null arrays or different
     * lengths. Example: {12, 14} against {11, 15} is true because 12 > 11.
     */
    private boolean maxArray(int[] a, int[] b) {
        boolean res = false;
        if (a != null && b != null) {
            int length = a.length;
            if (length == b.length) {
                for (int i = 0; i < length; i++) {
                    if (a[i] > b[i]) {
                        res = true;
                        break;
                    }
                }
            }
        }
        return res;
    }

    /**
     * A position belongs to a snapshot when some span's first completely visible position is at or
     * before it and some span's last completely visible position is at or after it; the two spans
     * need not be the same one.
     */
    private boolean isInPositionArray(PositionArray array, int position) {
        boolean res = false;
        if (array != null) {
            int[] firstCompletelyVisiblePositions = array.mFirstCompletelyVisiblePositions;
            int[] lastCompletelyVisiblePositions = array.mLastCompletelyVisiblePositions;
            Log.d(TAG, "isInPositionArray: firstCompletelyVisiblePositions=" + firstCompletelyVisiblePositions[0]
                    + ", lastCompletelyVisiblePositions=" + lastCompletelyVisiblePositions[0] + ", position=" + position);
            if (isPositonRight(firstCompletelyVisiblePositions, position) &&
                    isPositonLeft(lastCompletelyVisiblePositions, position)) {
                res = true;
            }
        }
        Log.d(TAG, "isInPositionArray: contains=" + res);
        return res;
    }

    /**
     * True if any entry is less than or equal to position.
     */
    private boolean isPositonRight(int[] list, int position) {
        boolean res = false;
        if (list != null) {
            for (int data : list) {
                if (data <= position) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * True if any entry is greater than or equal to position.
     */
    private boolean isPositonLeft(int[] list, int position) {
        boolean res = false;
        if (list != null) {
            for (int data : list) {
                if (data >= position) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Exact membership test, used to spot position 0 and the last item.
     */
    private boolean isPositionInArray(int[] list, int position) {
        boolean res = false;
        if (list != null) {
            for (int data : list) {
                if (data == position) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * One snapshot of the visible range, one entry per span. The StaggeredGridLayoutManager find
     * methods allocate the arrays when passed null, and the fields stay null without a layout
     * manager.
     */
    private class PositionArray {

        int[] mFirstVisiblePositions;
        int[] mFirstCompletelyVisiblePositions;
        int[] mLastVisiblePositions;
        int[] mLastCompletelyVisiblePositions;

        PositionArray(StaggeredGridLayoutManager layoutManager) {

            if (layoutManager != null) {
                mFirstVisiblePositions = layoutManager.findFirstVisibleItemPositions(null);
                mFirstCompletelyVisiblePositions = layoutManager.findFirstCompletelyVisibleItemPositions(null);
                mLastVisiblePositions = layoutManager.findLastVisibleItemPositions(null);
                mLastCompletelyVisiblePositions = layoutManager.findLastCompletelyVisibleItemPositions(null);
                Log.d(TAG, "PositionArray: mFirstVisiblePositions=" + mFirstVisiblePositions[0] + ", mFirstCompletelyVisiblePositions="
                        + mFirstCompletelyVisiblePositions[0] + ", mLastVisiblePositions=" + mLastVisiblePositions[0]
                        + ", mLastCompletelyVisiblePosition=" + mLastCompletelyVisiblePositions[0]);
            }

        }

    }

}
