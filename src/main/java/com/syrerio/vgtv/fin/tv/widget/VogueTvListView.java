/*
 * Lays out every adapter item at once as a child of one vertical LinearLayout inside this
 * ScrollView, instead of recycling rows as they scroll. setAdapter moves the data-set observer to
 * the new adapter and rebuilds the container, and each later onChanged call rebuilds it again.
 * Item views are kept by position as soft references and handed back to the adapter as convertView
 * on rebuilds. Focus and scroll helpers address container children by index; scrollToItemIfNeed
 * records its target, and if that child had no height yet, onLayout repeats the scroll after the
 * next layout pass.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.lang.ref.SoftReference;

/**
 * VogueTvListView represents a vertical list view: a ScrollView holding
 * a container with one child view per adapter item.
 */
public class VogueTvListView extends ScrollView {
    private static final String TAG = "VogueTvListView";

    private LinearLayout mContainer = null;

    private BaseAdapter mAdapter = null;

    private ListAdapterDataSetObserver mDataSetObserver = null;

    /**
     * Soft references let the garbage collector reclaim cached views under memory pressure, after
     * which the adapter builds a fresh view for that position.
     */
    SparseArray<SoftReference<View>> mRecycler = new SparseArray<SoftReference<View>>();

    /**
     * Last position passed to scrollToItemIfNeed, replayed from onLayout while mIsLayoutInProgress
     * is set.
     */
    private int mCurrentIndex = 0;
    /**
     * Set when the target child had zero height at the last scroll attempt, meaning it had not
     * been laid out yet.
     */
    private boolean mIsLayoutInProgress = false;

    public VogueTvListView(Context context) {
        super(context);
    }

    public VogueTvListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VogueTvListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VogueTvListView(Context context, AttributeSet attrs, int defStyleAttr,
                           int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** Set ListView adapter and layout whole view */
    public void setAdapter(BaseAdapter adapter) {
        // One observer instance is reused across adapters, so the unregister call below removes
        // the same object that was registered earlier.
        if (mDataSetObserver == null) {
            mDataSetObserver = new ListAdapterDataSetObserver();
        }

        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            // The cache is cleared only when a different adapter replaces the old one; setting the
            // same adapter again keeps the cached views.
            if (adapter != mAdapter && mRecycler != null) {
                mRecycler.clear();
            }
        }

        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        layoutView();
    }

    /** Get Last Child Postion */
    public int getLastChildPosition() {
        // Returns -1 before the first setAdapter call, and also when the container has no
        // children.
        int lastPosition = -1;
        if (mContainer != null) {
            lastPosition = mContainer.getChildCount() - 1;
        }

        return lastPosition;
    }

    /** whether reach details episode list bottom */
    public boolean reatchDetailsEpisodeListBottom() {
        boolean isReachBottom = false;
        if (mContainer != null) {
            int count = mContainer.getChildCount();
            int current = getFocusedChildPosition();
            // getFocusedChildPosition returns -1 when nothing is focused, so an empty container
            // with no focus also yields true, since -1 equals count - 1.
            if (current == count - 1) {
                isReachBottom = true;
            }
        }

        return isReachBottom;
    }

    /** Set focus to the first child whose center is below the scroll position */
    public void setChildFocus() {
        if (mContainer != null) {
            int count = mContainer.getChildCount();
            if (count > 0) {
                int current = -1;
                int scrollY = getScrollY();
                for (int i=0; i<count; i++) {
                    View item = mContainer.getChildAt(i);
                    if (item != null) {
                        // Picks the first child whose vertical center is below the scroll offset;
                        // with scrollY 150, a child at top 100 and height 100 has center 150,
                        // which is not greater, so the next child is chosen.
                        int center = item.getTop() + item.getHeight() / 2;
                        if (center > scrollY) {
                            current = i;
                            break;
                        }
                    }
                }

                if (current >= 0) {
                    View item = mContainer.getChildAt(current);
                    item.requestFocus();
                }
            }
        }
    }

    /** Set focus to the child at position, positions out of range are ignored */
    public void setChildFocus(int position) {
        if (mContainer != null) {
            int count = mContainer.getChildCount();
            // Out-of-range positions, including -1, leave focus unchanged.
            if (position > -1 && position < count) {
                View item = mContainer.getChildAt(position);
                if (item != null) {
                    item.requestFocus();
                }
            }
        }
    }

    /** Scroll to position if need */
    public void scrollToItemIfNeed(int position) {
        if (mContainer != null && mContainer.getChildCount() > position && position >= 0) {
            mCurrentIndex = position;

            int scrollHeight = getHeight();
            int currentScrollY = getScrollY();

            View childView = mContainer.getChildAt(position);
            int top = 0, height = 0;
            if (childView != null) {
                top = childView.getTop();
                height = childView.getHeight();
            }

            int scrollToY = currentScrollY;
            // Above the viewport the child's top is aligned to the top edge; below it, the child's
            // bottom is aligned to the bottom edge; otherwise no scroll. Example: height 500,
            // scrollY 0, child top 450 and height 100 ends at 550, so scrollToY becomes 50.
            if (top < currentScrollY) {
                scrollToY = top;
            } else if(top + height > currentScrollY + scrollHeight) {
                scrollToY = top +  height - scrollHeight;
            }

            Log.d(TAG, "VIENNETTA_scrollToItemIfNeed: current=" + position +
                    ", top=" + top +
                    ", height=" + height +
                    ", scroll=" + scrollToY
            );

            // A zero height means the child has not been measured yet, for example right after
            // layoutView added it; the flag makes onLayout retry, and the retries stop once a
            // positive height is seen.
            mIsLayoutInProgress = height > 0 ? false : true;
            if (scrollToY != currentScrollY) {
                //current scroll is not equals destinated scroll y, and then scroll.
                smoothScrollTo(0, scrollToY);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        Log.d(TAG, "VIENNETTA_onLayout: changed=" + changed);

        // Each layout pass while the flag is set re-runs the scroll with the stored index, now
        // using the child's measured top and height.
        if (mIsLayoutInProgress) {
            Log.d(TAG, "VIENNETTA_onLayout: mIsLayoutInProgress=" + mIsLayoutInProgress);

            scrollToItemIfNeed(mCurrentIndex);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    // get current focused child view, return -1 if failed
    private int getFocusedChildPosition() {
        if (mContainer != null) {
            int count = mContainer.getChildCount();
            for (int i=0; i<count; i++) {
                View childView = mContainer.getChildAt(i);
                // hasFocus is also true when a descendant of the child holds focus, so rows with
                // focusable inner views still count.
                if (childView != null && childView.hasFocus()) {
                    return i;
                }
            }
        }

        return -1;
    }

    //layout ListView logic
    private void layoutView() {
        Context context = getContext();
        // The container is created once and kept; later rebuilds only empty and refill it.
        if (mContainer == null) {
            mContainer = new LinearLayout(context);
            mContainer.setOrientation(LinearLayout.VERTICAL);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            addView(mContainer);
        }

        // Every rebuild detaches all children first, so cached views have no parent when they are
        // added again.
        mContainer.removeAllViews();

        if (mAdapter != null) {
            int count = mAdapter.getCount();

            Log.d(TAG, "VIENNETTA_layoutView: start...");

            for (int i=0; i<count; i++) {
                View childView = getView(i);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                mContainer.addView(childView, params);
            }

            Log.d(TAG, "VIENNETTA_layoutView: end...");
        }
    }

    // get child view logic
    private View getView(int position) {
        // A cached view is passed as convertView; only positions that had no cached view are
        // stored, so the cache keeps the first view seen for each position.
        View view = getCachedView(position);
        boolean isCached = view != null;
        if (mAdapter != null) {
            view = mAdapter.getView(position, view, this);
        }

        if (!isCached) {
            setCacheView(position, view);
        }

        return view;
    }

    //set position View
    private void setCacheView(int position, View view) {
        if (mRecycler == null) {
            mRecycler = new SparseArray<SoftReference<View>>();
        }

        // Null results from the adapter are not cached, so that position asks the adapter for a
        // fresh view next time.
        if (view != null) {
            SoftReference<View> value = new SoftReference<View>(view);
            mRecycler.put(position, value);
        }
    }

    //get cached View
    private View getCachedView(int position) {
        if (mRecycler != null) {
            SoftReference<View> value = mRecycler.get(position);
            if (value != null) {
                // Returns null once the soft reference has been cleared, which getView treats as a
                // cache miss.
                return value.get();
            }
        }

        return null;
    }

    /** Adapter data set changed data observer. */
    class ListAdapterDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            // Any data change discards and re-adds every child rather than updating single rows.
            layoutView();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    }

}
