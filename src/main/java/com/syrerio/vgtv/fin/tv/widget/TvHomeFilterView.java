/*
 * Builds a foldable filter panel for a TV home screen: a toggle button shows or hides a container
 * that stacks one VogueFilterListView row per filter group, each backed by a
 * VogueFilterListAdapter. setFilterList sizes and fills the rows from a JsonHomeNavInfo, reusing
 * the row views and adapters cached in two SparseArrays keyed by group index. Tag and title clicks
 * update the row's selection and are forwarded through OnFilterNavChangedListener.
 * dispatchKeyEvent intercepts up and down D-pad presses at the panel's edges, moving focus between
 * the button and the rows or reporting to OnFocusLostListener when focus should leave the panel.
 * The button's selected state and mIsFoldered always change together, with selected meaning
 * unfolded.
 */
package com.syrerio.vgtv.fin.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.util.UserBehaviorStatUtils;
import com.syrerio.vgtv.fin.tv.adapter.VogueFilterListAdapter;
import com.syrerio.vgtv.fin.tv.bean.JsonHomeNavInfo;
import com.syrerio.vgtv.fin.tv.bean.JsonNavItemInfo;

import java.util.ArrayList;
import java.util.List;

public class TvHomeFilterView extends RelativeLayout
{
    private static final String TAG = "TvHomeFilterView";
    /* data members */
    private static final int FILTER_BUTTON_HEIGHT = (int) (46.0f * Globals.gScreenScale);
    /**
     * Heights are scaled by Globals.gScreenScale at class load, so they are fixed for the process.
     */
    private static final int FILTER_CONTAINER_HEIGHT = (int) (219.0f * Globals.gScreenScale);
    /**
     * Each row gets this height, and the list container's height is this value times the group
     * count.
     */
    private static final int FILTER_ITEM_HEIGHT = (int) (73.0f * Globals.gScreenScale);

    private RelativeLayout mFilterContainer = null;
    private LinearLayout mFilterListsContainer = null;
    private ImageView mFilterButton = null;
    /**
     * Row views keyed by group index; rows removed from the container stay here and are reused if
     * the group count grows again.
     */
    private SparseArray<VogueFilterListView> mFilterItemLists = null;
    /**
     * Adapters keyed by group index; each is created once per group and refilled through setList
     * on later calls to setFilterList.
     */
    private SparseArray<VogueFilterListAdapter> mFilterItemListAdapters = null;

    private OnFocusLostListener mOnFocusLostListener = null;
    private OnFoldedListener mOnFoldedListener = null;
    private OnFilterNavChangedListener mOnFilterNavChangedListener = null;

    /**
     * Down time of the last press this view consumed on ACTION_DOWN; the ACTION_UP is handled only
     * when its down time matches, and 0 clears it.
     */
    private long mKeyDownTime = 0;

    /**
     * Group count used to size and fill the rows; stays 3 until setFilterList sets it, and 0 when
     * it was given null.
     */
    private int mFilterCounts = 3;  /*默认3种*/

    /**
     * True while the container is hidden; the button is selected exactly when this is false.
     */
    private boolean mIsFoldered = true;

    public TvHomeFilterView(Context context)
    {
        super(context);
        initView();
    }

    public TvHomeFilterView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public TvHomeFilterView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public TvHomeFilterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * 设置焦点监听器
     *
     * @param listener
     */
    public void setOnFocusLostListener(OnFocusLostListener listener)
    {
        mOnFocusLostListener = listener;
    }

    /**
     * 设置折叠监听器
     *
     * @param listener
     */
    public void setOnFoldedListener(OnFoldedListener listener)
    {
        mOnFoldedListener = listener;
    }

    public void setOnFilterNavChangedListener(OnFilterNavChangedListener listener)
    {
        mOnFilterNavChangedListener = listener;
    }

    /**
     * 更新筛选标签选中以及对应正在显示的标签
     *
     * @param indexs          list of index of tag gropu
     * @param filterItemCount use to make sure to clear older data
     */
    public void updateFilterTagSelection(List<Integer> indexs, int filterItemCount)
    {
        // A null list is treated as empty, so every group below filterItemCount is cleared.
        if (null == indexs)
        {
            indexs = new ArrayList<Integer>();
        }

        if (null != indexs)
        {
            int size = indexs.size();
            // Groups past the end of indexs get -1 so old selections are cleared; for example,
            // indexs [2] with filterItemCount 3 selects tag 2 in group 0 and passes -1 to groups 1
            // and 2.
            for (int i = 0; i < filterItemCount; i++)
            {
                int tagIndex = -1;
                if (i < size)
                {
                    tagIndex = indexs.get(i);
                }
                else
                {
                    tagIndex = -1;
                }

                setTagItemSelection(i, tagIndex);
            }
        }

    }

    /**
     * 设置焦点
     */
    public void setItemFocus(int direction)
    {
        if (mFilterButton != null)
        {
            // A selected button means the panel is unfolded; only then can focus go into the rows,
            // otherwise it always goes to the button.
            if (mFilterButton.isSelected())
            {
                // Direction 0 moves focus to the title of the bottom row; any other value goes to
                // the button.
                if (direction == 0)
                {
                    /*定位到筛选第一选择tag的最底部tag*/
                    if (mFilterListsContainer != null)
                    {
                        VogueFilterListView listView = getBottomFilter();
                        if (listView != null)
                        {
                            listView.setTitleFocus();
                        }
                    }
                }
                else
                {
                    /*直接定位到折叠按钮*/
                    mFilterButton.requestFocus();
                }
            }
            else
            {
                mFilterButton.requestFocus();
            }
        }
    }

    /**
     * Moves focus to the selected tag of the bottom row; does nothing when no rows exist.
     */
    public void setFilteTagFocus()
    {
        if (mFilterListsContainer != null)
        {
            VogueFilterListView listView = getBottomFilter();
            if (listView != null)
            {
                listView.setFocus2SelectedTag();
            }
        }
    }
    
    /**
     * Moves focus to the selected tag of the top row; used when the down key is released on the
     * unfolded button.
     */
    public void setTopFilteTagFocus()
    {
        if (mFilterListsContainer != null)
        {
            VogueFilterListView listView = getTopFilter();
            if (listView != null)
            {
                listView.setFocus2SelectedTag();
            }
        }
    }

    /**
     * 初始化筛选树
     */
    public void setFilterList(JsonHomeNavInfo jsonHomeNavInfo)
    {
        // A null argument sets the count to 0, which also keeps the later mFilterCounts > 0 block
        // from reading jsonHomeNavInfo.
        if(null != jsonHomeNavInfo)
        {
            mFilterCounts = jsonHomeNavInfo.getFilterCount();
        }
        else
        {
            mFilterCounts = 0;
        }

        // Adds or removes rows to match the new count before they are filled, so getCachedListView
        // below finds a cached view for every group.
        updateFilterList();

        if (mFilterCounts > 0)
        {
            /**
             * 构造数据源
             */
            List<JsonNavItemInfo> navItemList = jsonHomeNavInfo.getNavGroupList();
            if (null != navItemList)
            {
                // The nav group list is read by position, one entry per group index below
                // mFilterCounts.
                for (int tagGroup = 0; tagGroup < mFilterCounts; tagGroup++)
                {
                    VogueFilterListView filterListView = getCachedListView(tagGroup);
                    VogueFilterListAdapter adapter = getCachedAdapter(tagGroup);
                    /**
                     * 构造数据源
                     */
                    JsonNavItemInfo itemInfo = navItemList.get(tagGroup);

                    if (filterListView != null && itemInfo != null)
                    {
                        // Each row is reset before it gets its new title and tags, since the view
                        // is reused from the cache.
                        filterListView.reset();

                        /**
                         * 设置标题
                         */
                        String filterName = itemInfo.getName();
                        filterListView.setTitle(filterName);

                        List<JsonNavItemInfo> filterTagList = itemInfo.getNavigationList();

                        /**
                         * 构造数据源
                         */
                        final int idx = tagGroup;
                        // A cached adapter is already attached and already has its click listener,
                        // so only its data is replaced.
                        if (adapter != null)
                        {
                            adapter.setList(filterTagList);
                        }
                        else
                        {
                            adapter = new VogueFilterListAdapter(filterTagList);
                            filterListView.setAdapter(adapter);
                            /**
                             * 添加item点击监听器
                             */
                            adapter.setOnItemClickListener(
                                    new VogueFilterListAdapter.OnItemClickListener()
                                    {
                                        @Override
                                        public void onItemClick(int itemIndex)
                                        {
                                            onFilterTagItemClick(idx, itemIndex);
                                        }
                                    }
                            );
                            setCachedAdapter(tagGroup, adapter);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the fold state without notifying mOnFoldedListener, unlike a button click; it does
     * nothing when the state already matches.
     */
    public void setFilterFoldUnFold(boolean foldered)
    {
        if (mIsFoldered != foldered)
        {
            if (mFilterButton != null)
            {
                if (foldered)
                {
                    mFilterButton.setSelected(false);
                    mFilterContainer.setVisibility(View.GONE);
                    mIsFoldered = true;
                }
                else
                {
                    mFilterButton.setSelected(true);
                    mFilterContainer.setVisibility(View.VISIBLE);
                    mIsFoldered = false;
                }
            }
        }
    }

    public boolean isFoldered()
    {
        return mIsFoldered;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        Log.d(TAG, "dispatchKeyEvent: event=" + event);
        // Consumed events skip super.dispatchKeyEvent, so the default focus search does not move
        // focus; this class moves focus itself on the key release.
        if (isFocusLostEvent(event))
        {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns true when the event is handled here. ACTION_DOWN only records the press when up is
     * pressed on the button or first row, or down is pressed on the button or last row. The
     * matching ACTION_UP then acts: up on the button reports 1, up on the first row focuses the
     * button, down on the unfolded button focuses the top row's selected tag, and down on the
     * folded button or last row reports 3.
     */
    private boolean isFocusLostEvent(KeyEvent event)
    {
        boolean ret = false;
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Down time is the same for the ACTION_DOWN and ACTION_UP of one press; for example, a
        // press starting at 5000 stores 5000, and only a release carrying 5000 acts.
        long time = event.getDownTime();
        if (action == KeyEvent.ACTION_DOWN)
        {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
            {
                if (mFilterButton != null && mFilterButton.hasFocus())
                {
                    mKeyDownTime = time;
                    ret = true;
                }
                else if (itemHasFocus(0))
                {
                    mKeyDownTime = time;
                    ret = true;
                }
            }
            else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
            {
                Log.d(TAG, "isFocusLostEvent: down key down, filter button selected=" + mFilterButton.isSelected() + ", focus=" + mFilterButton.hasFocus());
                if (mFilterButton != null && mFilterButton.hasFocus())
                {
                    if(mFilterButton.isSelected())
                    {
                        Log.d(TAG, "isFocusLostEvent: down key down, filter button has focus!!!");
                    }
                    
                    mKeyDownTime = time;
                    ret = true;
                }
                else if (bottomItemHasFocus())
                {
                    mKeyDownTime = time;
                    ret = true;
                }
            }
        }
        else if (action == KeyEvent.ACTION_UP)
        {
            // A release whose press began elsewhere has a different down time, so it passes
            // through without moving focus.
            if (mKeyDownTime == time)
            {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
                {
                    if (mFilterButton != null && mFilterButton.hasFocus())
                    {
                        mKeyDownTime = 0;
                        if(mOnFocusLostListener != null)
                        {
                            mOnFocusLostListener.onFocusLost(1);
                        }
                        ret = true;
                    }
                    else if (itemHasFocus(0))
                    {
                        mFilterButton.requestFocus();
                        mKeyDownTime = 0;
                        ret = true;
                    }
                }
                else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
                {
                    if (mFilterButton != null && mFilterButton.hasFocus())
                    {
                        if(mFilterButton.isSelected())
                        {
                            Log.d(TAG, "isFocusLostEvent: down key up, change focus to selected item!!!");
                            setTopFilteTagFocus();
                            ret = true;
                        }
                        else
                        {
                            if(mOnFocusLostListener != null)
                            {
                                mOnFocusLostListener.onFocusLost(3);
                            }
                            ret = true;
                            
                        }
                    }
                    else if (bottomItemHasFocus())
                    {
                        mKeyDownTime = 0;
                        if(mOnFocusLostListener != null)
                        {
                            mOnFocusLostListener.onFocusLost(3);
                        }
                        ret = true;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * hasFocus is true when the child or any of its descendants holds focus; a missing child
     * counts as not focused.
     */
    private boolean itemHasFocus(int index)
    {
        boolean ret = false;
        if (mFilterListsContainer != null)
        {
            View view = mFilterListsContainer.getChildAt(index);
            if (view != null)
            {
                ret = view.hasFocus();
            }
        }

        return ret;
    }

    /**
     * Checks the last row, the one a down key leaves the panel from; false when there are no rows.
     */
    private boolean bottomItemHasFocus()
    {
        boolean ret = false;
        if (mFilterListsContainer != null)
        {
            int childCnt = mFilterListsContainer.getChildCount();
            if (childCnt > 0)
            {
                View view = mFilterListsContainer.getChildAt(childCnt - 1);
                if (view != null)
                {
                    ret = view.hasFocus();
                }
            }
        }

        return ret;
    }

    private void initView()
    {
        // All four constructors call this, and the check keeps the layout from being inflated and
        // added twice.
        if (mFilterButton == null && mFilterContainer == null)
        {
            /**
             * 构造view
             */
            View finterTreeView = View.inflate(getContext(), R.layout.layout_home_filter_view, null);

            RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(finterTreeView, params);

            /**
             * 锁定筛选button
             */
            mFilterButton = (ImageView) finterTreeView.findViewById(R.id.filter_unfold_button_id);
            RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) mFilterButton.getLayoutParams();
            btnParams.height = FILTER_BUTTON_HEIGHT;
            mFilterButton.setLayoutParams(btnParams);
            // Starts unselected, matching the initial folded state in mIsFoldered.
            mFilterButton.setSelected(false);
            mFilterButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Toggles first, so the statistics call receives the new fold state.
                    onFilterShowHide();
                    
                    UserBehaviorStatUtils.sendTvHomeFilterButtonClick(mIsFoldered);
                }
            });

            /**
             * 锁定筛选container
             */
            mFilterContainer = (RelativeLayout) finterTreeView.findViewById(R.id.filter_container_id);

            /**
             * 锁定筛选树容器
             */
            mFilterListsContainer = (LinearLayout) finterTreeView.findViewById(R.id.filter_list_container_id);
        }
    }

    /**
     * The cast relies on the container holding only rows added by addViewToFilterListContainer.
     */
    private VogueFilterListView getTopFilter()
    {
        VogueFilterListView listView = null;
        if (mFilterListsContainer != null)
        {
            if (mFilterListsContainer.getChildCount() > 0)
            {
                listView = (VogueFilterListView) mFilterListsContainer.getChildAt(0);
            }
        }

        return listView;
    }

    private VogueFilterListView getBottomFilter()
    {
        VogueFilterListView listView = null;
        if (mFilterListsContainer != null)
        {
            int childCnt = mFilterListsContainer.getChildCount();
            if (childCnt > 0)
            {
                listView = (VogueFilterListView) mFilterListsContainer.getChildAt(childCnt - 1);
            }
        }

        return listView;
    }

    /**
     * Returns null when there is no cache yet or the group is past its size, which makes
     * setFilterList create a new adapter.
     */
    private VogueFilterListAdapter getCachedAdapter(int group)
    {
        VogueFilterListAdapter adapter = null;
        if (mFilterItemListAdapters != null)
        {
            // Comparing with size() treats the keys as 0 to size-1, which holds while groups are
            // added in ascending order.
            if (group < mFilterItemListAdapters.size())
            {
                adapter = mFilterItemListAdapters.get(group);
            }
        }

        return adapter;
    }

    /**
     * A null adapter is ignored; the map is created on first use.
     */
    private void setCachedAdapter(int group, VogueFilterListAdapter adapter)
    {
        if (adapter != null)
        {
            if (mFilterItemListAdapters == null)
            {
                mFilterItemListAdapters = new SparseArray<VogueFilterListAdapter>();
            }

            mFilterItemListAdapters.put(group, adapter);
        }
    }

    private void updateFilterList()
    {
        if (mFilterListsContainer != null)
        {
            if (mFilterCounts > 0)
            {
                RelativeLayout.LayoutParams listContainerParams = (RelativeLayout.LayoutParams) mFilterListsContainer.getLayoutParams();
                // For example, 3 groups give a container 3 × 73 = 219 scaled pixels tall.
                int listContainerHeight = mFilterCounts * FILTER_ITEM_HEIGHT;
                listContainerParams.height = listContainerHeight;
                mFilterListsContainer.setLayoutParams(listContainerParams);

                int realCounts = mFilterListsContainer.getChildCount();
                if (mFilterItemLists == null)
                {
                    mFilterItemLists = new SparseArray<VogueFilterListView>();
                }
                int casheCounts = mFilterItemLists.size();
                // The loop covers the larger of the current and wanted row counts, so it can both
                // add rows and remove extra ones.
                int limitCount = Math.max(realCounts, mFilterCounts);
                int removeStart = 1;
                for (int i = 0; i < limitCount; i++)
                {
                    if (i < mFilterCounts)
                    {
                        // Missing rows are appended from the cache, which creates a view when none
                        // exists for that index.
                        if (i >= realCounts)
                        {
                            addViewToFilterListContainer(i, getCachedListView(i));
                        }
                        else if (i >= casheCounts)
                        {
                            // The row is already shown, but the cache has no entry for this index,
                            // so one is created to keep the cache indexes contiguous.
                            getCachedListView(i);
                        }
                    }
                    else
                    {
                        if (i < realCounts)
                        {
                            // Extra rows are removed from the end so the remaining indexes stay
                            // valid; for example, 5 rows and a count of 3 remove index 4 and then
                            // index 3.
                            mFilterListsContainer.removeViewAt(realCounts - removeStart);
                            removeStart++;
                        }
                    }
                }

            }
            else
            {
                // With no groups, every row is removed, but cached views and adapters are kept.
                mFilterListsContainer.removeAllViews();
            }
        }
    }

    private void addViewToFilterListContainer(int index, VogueFilterListView itemView)
    {
        if (mFilterListsContainer != null && itemView != null)
        {
            /*为item设置布局参数和标题点击监听器*/
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, FILTER_ITEM_HEIGHT);
            itemView.setIndexOfList(index);
            itemView.setOnTitleClickListener(new VogueFilterListView.OnTitleClickListener()
            {
                @Override
                public void onTitleClick(int index)
                {
                    // A title click passes -1 as the tag index, the same value
                    // updateFilterTagSelection uses for groups with no selection.
                    onFilterTagItemClick(index, -1);
                }

            });
            mFilterListsContainer.addView(itemView, params);
        }
    }

    /**
     * Returns the cached view for index, or creates and caches a new one; callers request indexes
     * in ascending order from 0, so the size check finds every earlier entry.
     */
    private VogueFilterListView getCachedListView(int index)
    {
        VogueFilterListView view = null;
        if (mFilterItemLists == null)
        {
            mFilterItemLists = new SparseArray<VogueFilterListView>();
        }

        if (index < mFilterItemLists.size())
        {
            view = mFilterItemLists.get(index);
        }
        else
        {
            view = new VogueFilterListView(getContext());
            mFilterItemLists.put(index, view);
        }

        return view;
    }

    /**
     * 显示或隐藏筛选
     */
    private void onFilterShowHide()
    {
        // Flips the button's selection and the container's visibility together, then reports the
        // new folded state; unlike setFilterFoldUnFold, this always notifies the listener.
        if (mFilterButton != null && mFilterContainer != null)
        {
            if (mFilterButton.isSelected())
            {
                mFilterButton.setSelected(false);
                mFilterContainer.setVisibility(View.GONE);
                mIsFoldered = true;
                if (mOnFoldedListener != null)
                {
                    mOnFoldedListener.onFolded(mIsFoldered);
                }
            }
            else
            {
                mFilterButton.setSelected(true);
                mFilterContainer.setVisibility(View.VISIBLE);
                mIsFoldered = false;
                if (mOnFoldedListener != null)
                {
                    mOnFoldedListener.onFolded(mIsFoldered);
                }
            }
        }
    }

    /**
     * Updates the row's selection before notifying the listener, so the row already shows the new
     * choice when the listener runs.
     */
    private void onFilterTagItemClick(int tagGroup, int tagIndex)
    {
        Log.d(TAG, "onFilterTagItemClick: group=" + tagGroup + ", position=" + tagIndex);

        /**
         * 选择标签
         */
        setTagItemSelection(tagGroup, tagIndex);

        /**
         * 监听标签点击事件
         */
        if (null != mOnFilterNavChangedListener)
        {
            mOnFilterNavChangedListener.onNavChanged(tagGroup, tagIndex);
        }


    }

    /**
     * 根据分组和Item索引选择一个Tag
     *
     * @param tagGroup 分组
     * @param tagIndex Item索引
     */
    private void setTagItemSelection(int tagGroup, int tagIndex)
    {
        Log.d(TAG, "setTagItemSelection: group=" + tagGroup + ", position=" + tagIndex);
        VogueFilterListView itemList = null;
        if (mFilterItemLists != null)
        {
            // Groups with no cached row are ignored, so out-of-range indexes do nothing.
            if (tagGroup < mFilterItemLists.size())
            {
                itemList = mFilterItemLists.get(tagGroup);
            }
        }

        if (itemList != null)
        {
            itemList.setItemSelection(tagIndex);
        }
    }


    private List<String> getFateData(int index)
    {
        List<String> data = new ArrayList<String>();

        if (index == 0)
        {
            data.add("Alexander Wang");
            data.add("Jason Wu");
            data.add("Prada");
            data.add("Versace");
            data.add("Rag & Bone");

            data.add("LOUIS VUITTON");
            data.add("GUCCI");
            data.add("celius");
        }
        else if (index == 1)
        {
            data.add("法国");
            data.add("德国");
            data.add("英国");
            data.add("米兰");
            data.add("澳大利亚");

            data.add("美国");
            data.add("奥地利");
            data.add("芬兰");
        }
        else if (index == 2)
        {
            data.add("1950");
            data.add("1980");
            data.add("1920");
            data.add("1820");
            data.add("2002");

            data.add("2014");
            data.add("1920");
            data.add("1820");
            data.add("2002");
        }
        return data;
    }

    /**
     * 焦点将移出筛选，外部截获焦点
     */
    public interface OnFocusLostListener
    {
        /**
         * This class passes 1 when focus leaves upward from the button and 3 when it leaves
         * downward from the folded button or the last row.
         */
        void onFocusLost(int direction);
    }

    public interface OnFoldedListener
    {
        /**
         * Called only after a button click, with true when the panel has just been hidden.
         */
        void onFolded(boolean isFolded);
    }

    public interface OnFilterNavChangedListener
    {
        /**
         * 筛选标签变化
         *
         * @param tagGroupIndex
         * @param tagItemIndex
         */
        void onNavChanged(int tagGroupIndex, int tagItemIndex);
    }
}
