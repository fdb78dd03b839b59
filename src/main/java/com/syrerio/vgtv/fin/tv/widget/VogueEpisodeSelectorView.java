/*
 * Shows a horizontally scrolling row of focusable segments, one per ten episodes, and keeps one
 * segment marked selected. setTotalEpisodesCount builds the segments inside a LinearLayout held by
 * a HorizontalScrollView, and initView creates both of these from each constructor. Moving D-pad
 * focus onto a segment selects it and reports its index through OnEpisodesSegmentChange, while
 * setSelection selects from an episode position without reporting. Each selection change, and each
 * switch to VISIBLE, scrolls the selected segment back to the container's left padding, which
 * setContainerMargin supplies.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;

/**
 * @title 更新选集分段UI
 * 
 * 
 */
public class VogueEpisodeSelectorView extends RelativeLayout {
    private static final String TAG = "EpisodeSelectorView";

    /**
     * Sizes are design pixels times Globals.gScreenScale, fixed when the class loads; at scale 1.5
     * the row is 160 px high and each segment is 408 px wide.
     */
    private static final int SCROLL_VIEW_HEIGHT = (int) (107 * Globals.gScreenScale);
    private static final int ITEM_WIDTH = (int) (272 * Globals.gScreenScale);
    private static final float TEXT_SIZE = 32 * Globals.gScreenScale;

    private HorizontalScrollView mScrollView = null;

    private TextView mCurrentView = null;

    private LinearLayout mContainer = null;

    private OnEpisodesSegmentChange mOnEpisodesSegmentChange = null;

    private int mTotalCount = 0;

    private int mItemCount = 0;

    /**
     * Index of the selected segment, not of an episode; it may be set before any segments exist,
     * and addItems then marks the matching child when it is created.
     */
    private int mSelectItem = 0;

    /**
     * Episodes per segment: segment n covers episodes n*10+1 to n*10+10.
     */
    private static final int NUMBER_IN_ITEM = 10;

    /**
     * Segments get ids 3100, 3101, ... in order, so initItemFocus can link D-pad neighbours by id
     * arithmetic.
     */
    private static final int ITEM_BASE_ID = 3100;

    /**
     * Kept because scrollToSelectPosition subtracts it from the child's left edge.
     */
    private int mLeftMargin = 0;

    private int mTopMargin = 0;

    public VogueEpisodeSelectorView(Context context) {
        super(context);
        initView();
    }

    public VogueEpisodeSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VogueEpisodeSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public VogueEpisodeSelectorView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView();
    }

    public void setOnEpisodesSegmentChange(OnEpisodesSegmentChange changeCallback) {
        mOnEpisodesSegmentChange = changeCallback;
    }

    /**
     * @title 设置影片总集数
     * @param count
     * 
     */
    public void setTotalEpisodesCount(int count) {
        mTotalCount = count;
        // Rounds up so that a partial last segment still gets a view: 25 episodes give ceil(2.5) =
        // 3 segments, and 0 episodes give none.
        mItemCount = (int) (Math.ceil((float) mTotalCount / NUMBER_IN_ITEM));
        Log.d(TAG, "setTotalEpisodesCount: mTotalCount=" + mTotalCount + ", mItemCount=" + mItemCount);
        if (mContainer != null) {
            // Rebuilds from scratch but keeps mSelectItem, so a selection past the new last
            // segment leaves no child marked.
            mContainer.removeAllViews();
            addItems();
        }
    }

    public void setContainerMargin(int left, int right, int topMargin) {
        mLeftMargin = left;
        if (mContainer != null) {
            mContainer.setPadding(left, 0, right, 0);
        }
        // configure top margin
        if (mTopMargin == 0) {
            // The top margin is applied only while mTopMargin is still 0, so later calls change
            // the padding but keep the first nonzero top margin; passing 0 leaves it open for a
            // later call. The right padding is not stored.
            if (mScrollView != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
                params.topMargin = topMargin;
                mScrollView.setLayoutParams(params);
            }
            mTopMargin = topMargin;
        }
    }

    public int setSelection(int position) {
        // Maps a zero-based episode position to its segment, for example 23 / 10 = 2; unlike a
        // focus change, this never calls the listener.
        int selectItem = position / NUMBER_IN_ITEM;
        setSelectItem(selectItem);
        return selectItem;
    }

    public int getCurrentPage() {
        return mSelectItem;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Scroll and focus are re-applied each time the row is shown, since the selection may have
        // changed while it was hidden.
        if (visibility == View.VISIBLE) {
            scrollToSelectPosition();
            setFocusToSelection();
        }
    }

    private void setFocusToSelection() {
        if (mContainer != null) {
            // Requesting focus also fires the segment's focus listener, which reports it to
            // OnEpisodesSegmentChange even though the selection is unchanged.
            View view = mContainer.getChildAt(mSelectItem);
            if (view != null) {
                view.requestFocus();
            }
        }
    }

    private void addItems() {
        if (mContainer != null) {
            Context context = mContainer.getContext();
            ColorStateList colorStateList = context.getResources().getColorStateList(
                    R.color.selector_details_episode_select_view_tv);
            for (int i = 0; i < mItemCount; i++) {
                TextView itemView = new TextView(context);
                itemView.setId(ITEM_BASE_ID + i);
                initItemFocus(itemView, i);
                itemView.setText(getText(i));
                itemView.setTextColor(colorStateList);
                itemView.setSingleLine();
                itemView.setGravity(Gravity.CENTER);
                itemView.setBackgroundResource(R.drawable.selector_details_episode_select_view_bg);
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
                itemView.setFocusable(true);
                itemView.setFocusableInTouchMode(true);
                itemView.setClickable(true);
                // The tag carries the segment index that the focus listener reads back.
                itemView.setTag(i);
                itemView.setOnFocusChangeListener(new OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            Object tag = v.getTag();
                            if (tag != null) {
                                // Focus itself is the trigger: each D-pad move onto a segment
                                // selects it and fires the callback, with no click needed.
                                onItemClick((Integer) tag);
                            }
                        }
                    }

                });
                if (mSelectItem == i) {
                    itemView.setSelected(true);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ITEM_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT);
                mContainer.addView(itemView, params);
            }
        }
    }

    /**
     * Links left and right focus to neighbouring ids, and the outer sides of the first and last
     * segment point to themselves so focus cannot leave the row sideways. With 3 segments, 3100
     * goes left to itself and right to 3101, and 3102 goes left to 3101 and right to itself; a
     * single segment points to itself both ways.
     */
    private void initItemFocus(View itemView, int position) {
        if (itemView != null) {
            if (position == 0) {
                itemView.setNextFocusLeftId(ITEM_BASE_ID);
                if (mItemCount == 1) {
                    itemView.setNextFocusRightId(ITEM_BASE_ID);
                } else {
                    itemView.setNextFocusRightId(ITEM_BASE_ID + 1);
                }
            } else {
                if (position == mItemCount - 1) {
                    itemView.setNextFocusLeftId(ITEM_BASE_ID + position - 1);
                    itemView.setNextFocusRightId(ITEM_BASE_ID + position);
                } else {
                    itemView.setNextFocusLeftId(ITEM_BASE_ID + position - 1);
                    itemView.setNextFocusRightId(ITEM_BASE_ID + position + 1);
                }
            }
        }
    }

    private void onItemClick(int position) {
        setSelectItem(position);
        if (mOnEpisodesSegmentChange != null) {
            mOnEpisodesSegmentChange.onSegmentChanged(position);
        }
    }

    private void setSelectItem(int position) {
        if (mContainer != null) {
            // Reselecting the current segment skips both the state change and the scroll.
            if (position == mSelectItem)
                return;

            // getChildAt returns null for an index with no child, so a missing old or new child is
            // skipped without error.
            View view = mContainer.getChildAt(position);
            View preView = mContainer.getChildAt(mSelectItem);
            if (preView != null) {
                preView.setSelected(false);
            }
            if (view != null) {
                view.setSelected(true);
            }

            mSelectItem = position;
            scrollToSelectPosition();
        }
    }

    private void scrollToSelectPosition() {
        // Child lefts include the container's left padding, so subtracting it puts the selected
        // segment at the padded start. At scale 1 with 40 px padding, segment 3 has left 40 + 3 ×
        // 272 = 856 and scrolls to 816.
        // The offset is taken when the posted scroll runs on the UI thread's queue, after any
        // pending layout.
        mScrollView.post(new Runnable() {

            @Override
            public void run() {
                int left = getSelectionLeft();
                int dx = left - mLeftMargin;
                Log.d(TAG, "scrollToSelectPosition: mSelectItem=" + mSelectItem + ", left=" + left + ", mLeftMargin=" + mLeftMargin);
                mScrollView.smoothScrollTo(dx, 0);
            }
        });
    }

    /**
     * Returns 0 when the selected index has no child.
     */
    private int getSelectionLeft() {
        if (mContainer != null) {
            View view = mContainer.getChildAt(mSelectItem);
            if (view != null) {
                return view.getLeft();
            }
        }
        return 0;
    }

    private String getText(int position) {
        // Builds a 1-based label and clips the end to the total. With 25 episodes, segment 2 gives
        // 21 to 30, clipped to "21 - 25"; with 21 episodes the end clips to 21, equals the start,
        // and only "21" is shown.
        int start = position * NUMBER_IN_ITEM + 1;
        int end = start + NUMBER_IN_ITEM - 1;
        if (end >= mTotalCount) {
            end = mTotalCount;
        }
        String ret = null;
        if (start < end) {
            ret = start + " - " + end;
        } else {
            ret = String.valueOf(start);
        }
        return ret;
    }

    private void initView() {
        // The guard builds the view tree once. The container wraps its content, so it can grow
        // wider than the scroll view and be scrolled.
        if (mScrollView == null) {
            final Context context = getContext();
            mScrollView = new HorizontalScrollView(context);
            mScrollView.setHorizontalScrollBarEnabled(false);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, SCROLL_VIEW_HEIGHT);
            addView(mScrollView, params);
            mContainer = new LinearLayout(context);
            mContainer.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams ctnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mScrollView.addView(mContainer, ctnParams);
        }
    }

    /**
     * Receives the index of the segment that just gained focus.
     */
    public interface OnEpisodesSegmentChange {
        /**
         * @title 分集列表切换
         * @param index
         * 
         */
        public void onSegmentChanged(int index);
    }

}
