/*
 * Shows a TV screen with two tabs: a favorites grid loaded from a server, and a playback-history
 * list read through PlaybackRecordManager. Moving focus onto a tab button switches to that tab.
 * Favorites JSON arrives on mHandler, is grouped by video id on a worker thread, and is posted
 * back to mHandler to fill the grid adapter. Clicking an item in either list stores the chosen
 * video id, episode index and position, then shows an externally supplied play-mode selector. The
 * selector's choice launches a player or details activity through implicit intents built from that
 * stored state. getInstance hands out one static instance, which recycleView and destroyFragment
 * clear.
 */
package com.syrerio.vgtv.fin.tv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.VogueInterfaceManager;
import com.syrerio.vgtv.fin.common.bean.json.JsonCollectList;
import com.syrerio.vgtv.fin.common.bean.json.JsonVideoEpisodeList;
import com.syrerio.vgtv.fin.common.bean.json.PlaybackRecord;
import com.syrerio.vgtv.fin.common.database.PlaybackRecordManager;
import com.syrerio.vgtv.fin.common.util.DialogUtils;
import com.syrerio.vgtv.fin.common.util.UserBehaviorStatUtils;
import com.syrerio.vgtv.fin.tv.adapter.VogueFavoritiesListAdapter;
import com.syrerio.vgtv.fin.tv.adapter.VoguePlaybackRecordListAdapter;
import com.syrerio.vgtv.fin.tv.structure.VogueFavorityItem;
import com.syrerio.vgtv.fin.tv.widget.FavoritiesGridView;
import com.syrerio.vgtv.fin.tv.widget.VoguePlayModeChoiceView;
import com.syrerio.vgtv.fin.tv.widget.VogueRecordsListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Clicking a list item only records state and shows the selector, so setPlayModeSelector must be
 * called before clicks can start playback or open details.
 */
public class RecordsFragment extends Fragment {

    private static final String TAG = "RecordsFragment";

    /**
     * Created lazily by getInstance and reset to null by destroyFragment and by recycleView, so
     * the next getInstance call builds a fresh fragment.
     */
    private static RecordsFragment mInstance = null;

    /**
     * All sizes are design pixels times Globals.gScreenScale, truncated to int, and are computed
     * once when the class is initialized, so gScreenScale must already be set by then; with a
     * scale of 1.5, 207 becomes 310.
     */
    private static final int BUTTON_WIDTH = (int)(207 * Globals.gScreenScale);
    private static final int BUTTON_HEIGHT = (int)(45 * Globals.gScreenScale);

    private static final int FAVORITY_LEFT_MARGIN = (int)(117 * Globals.gScreenScale);
    private static final int FAVORITY_TOP_MARGIN = (int)(88 * Globals.gScreenScale);

    private static final int PLAYBACKS_LEFT_MARGIN = (int)(60 * Globals.gScreenScale);

    private static final int CLEARALL_TOP_MARGIN = (int)(92 * Globals.gScreenScale);
    private static final int CLEARALL_RIGHT_MARGIN = (int)(54 * Globals.gScreenScale);

    private static final int DIVIDER_WIDTH = (int)(1410 * Globals.gScreenScale);
    private static final int DIVIDER_HEIGHT = (int)(18 * Globals.gScreenScale);
    private static final int DIVIDER_LEFT_MARGIN = (int)(98 * Globals.gScreenScale);

    private static final int EMPTY_ICON_WIDTH = (int)(352 * Globals.gScreenScale);
    private static final int EMPTY_ICON_HEIGHT = (int)(260 * Globals.gScreenScale);
    private static final int EMPTY_ICON_LEFT_MARGIN = (int)(646 * Globals.gScreenScale);
    private static final int EMPTY_ICON_TOP_MARGIN = (int)(242 * Globals.gScreenScale);

    // 收藏列表的布局参数
    private static final int GRID_WIDTH = (int)(1402 * Globals.gScreenScale);
    private static final int GRID_HEIGHT = (int)(830 * Globals.gScreenScale);
    private static final int GRID_TOP_MARGIN = (int)(56 * Globals.gScreenScale);
    private static final int GRID_LEFT_MARGIN = (int)(98 * Globals.gScreenScale);

    // 播放记录列表的布局参数
    private static final int RECORDS_LIST_WIDTH = (int)(1432 * Globals.gScreenScale);
    private static final int RECORDS_LIST_LEFT_MARGIN = (int)(87 * Globals.gScreenScale);
    private static final int RECORDS_LIST_TOP_MARGIN = (int)(26 * Globals.gScreenScale);

    private RelativeLayout mFavorityContainer = null;
    private RelativeLayout mRecordsListContainer = null;

    private VoguePlayModeChoiceView mPlayModeSelector = null;

    private ImageView mFavorityButton = null;
    private ImageView mRecordsButton = null;

    private ImageView mDivider = null;

    // 收藏列表
    private FavoritiesGridView mFavorityGrid = null;

    // 播放记录列表
    private VogueRecordsListView mRecordsListView = null;

    // 收藏列表Adapter
    private VogueFavoritiesListAdapter mFavoritiesAdapter = null;
    private VoguePlaybackRecordListAdapter mRecordsListAdapter = null;

    // 准备播放的剧集列表
    private ArrayList<JsonVideoEpisodeList> mFavoritiesList = null;

    /**
     * Set in showPlayModeSelector and sent as the "vid" and "vidx" extras by startPlayer and
     * startDetails; the selector's cancel resets both to 0.
     */
    private long mVideoId = 0;
    private int mVideoIdx = 0;

    /**
     * Records which list the last click came from, so getPlayerEpisodeList knows whether to hand
     * the player the favorites episodes or a list rebuilt from playback records; CLICK_TAG_NONE
     * yields a null list.
     */
    private int mClickTag = CLICK_TAG_NONE;
    private static final int CLICK_TAG_FAVORITIES = 0;
    private static final int CLICK_TAG_RECORDS = 1;
    private static final int CLICK_TAG_NONE = -1;

    // 如果点击的是“收藏列表”，则 mPosition 为所点击的媒资在播放列表中的位置；
    // 如果点击的是“播放记录列表”，则 mPosition 为所点击的条目在播放记录列表中的位置；
    private int mPosition = -1;

    // 临时保存当前位置，用来恢复聚焦位置
    private int mFocusedPosition = -1;

    // 默认显示“收藏列表”
    private boolean mIsFavoritiesShown = true;

    /**
     * True from onCreateView until the end of onResume, so onHiddenChanged skips its reload in
     * that window and the first load happens only once, in onResume.
     */
    private boolean mIsCreate = false;

    /**
     * Set to true just before each focus request this fragment makes on a tab button itself.
     */
    private boolean mIsUserFocusChanged = false;

    /**
     * Passed to VogueInterfaceManager.requestJsonFromUrl as the message code for each request, so
     * mHandler can tell a favorites fetch reply from a clear-all reply.
     */
    private static final int MESSAGE_GET_FAVORITIES = 1;
    private static final int MESSAGE_CLEAR_FAVORITIES = 2;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the fragment. In a reply message, arg1 is the result code, and onFavoritiesRequestResult
     * treats 1 as success; obj carries the response body.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_GET_FAVORITIES:
                    onFavoritiesRequestResult(msg.arg1, msg.obj);
                    break;
                // Drops the cached episode list and passes a null body. That fails the success
                // check in onFavoritiesRequestResult, so the grid is emptied whatever the server
                // replied.
                case MESSAGE_CLEAR_FAVORITIES:
                    mFavoritiesList = null;
                    onFavoritiesRequestResult(1, null);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns the same instance until destroyFragment or recycleView sets mInstance back to null.
     */
    public static RecordsFragment getInstance() {
        if (mInstance == null) {
            mInstance = new RecordsFragment();
        }
        return mInstance;
    }

    /**
     * Recycles the views before dropping the reference, so pending favorites messages are removed
     * and the grid's destroyView runs.
     */
    public static void destroyFragment() {
        if (mInstance != null) {
            mInstance.recycleView();
            mInstance = null;
        }
    }

    /**
     * Sets mIsCreate before initView, so the onResume that follows does the first load and
     * onHiddenChanged does not repeat it.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d(TAG, "onCreateView...");
        mIsCreate = true;
        View v = inflater.inflate(R.layout.layout_fragment_records_tv, null);
        initView((RelativeLayout)v);
        return v;
    }

    /**
     * Reloads whichever tab was shown last. Favorites are cleared and refetched from the server;
     * records are reread from the record manager.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume...");
        MobclickAgent.onPageStart("FavorityAndRecordPage");
        if (mIsFavoritiesShown) {
            showFavoritiesList(mIsFavoritiesShown);
            requestFavorities();
        } else {
            onPlaybacks();
        }
        mIsCreate = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Handles show and hide without a lifecycle restart. Hiding ends the analytics page; showing
     * reloads the current tab, unless the view was just created and onResume is handling it.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged: hidden=" + hidden);
        if (hidden) {
            MobclickAgent.onPageEnd("FavorityAndRecordPage");
        } else if (!mIsCreate) {
            MobclickAgent.onPageStart("FavorityAndRecordPage");
            if (mIsFavoritiesShown) {
                showFavoritiesList(mIsFavoritiesShown);
                requestFavorities();
            } else {
                onPlaybacks();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView...");
        recycleView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy...");
    }

    /**
     * Asks the visible list whether its focus sits on its right edge; returns false once the views
     * have been recycled.
     */
    public boolean isFocusRightEdge() {
        if (mIsFavoritiesShown) {
            if (mFavorityGrid != null) {
                return mFavorityGrid.isRightEdge();
            }
        } else {
            if (mRecordsListView != null) {
                return mRecordsListView.isRightEdge();
            }
        }
        return false;
    }

    /**
     * Wires the selector's choice. "Play" sends a play statistic for the current tab and starts
     * the player. "Details" starts the details activity, with a statistic sent only on the
     * favorites tab. The selector is hidden in both cases. Cancel clears the chosen ids and gives
     * focus back to the clicked item.
     */
    public void setPlayModeSelector(VoguePlayModeChoiceView selector) {
        mPlayModeSelector = selector;
        if (mPlayModeSelector != null) {
            Log.d(TAG, "setPlayModeSelector: mPlayModeSelector=" + mPlayModeSelector);
            mPlayModeSelector.setOnPlayModeChoiceListener
                    (new VoguePlayModeChoiceView.OnPlayModeChoiceListener() {
                @Override
                public void onClick(boolean isPlay) {
                    if (isPlay) {
                        if (mIsFavoritiesShown) {
                            UserBehaviorStatUtils.sendTvFavorityPlayStat(mVideoId, mVideoIdx);
                        } else {
                            UserBehaviorStatUtils.sendTvRecordsPlayStat(mVideoId, mVideoIdx);
                        }
                        startPlayer();
                    } else {
                        if (mIsFavoritiesShown) {
                            UserBehaviorStatUtils.sendTvFavorityDetailsStat(mVideoId, mVideoIdx);
                        }
                        startDetails();
                    }
                    // Hidden after the activity is started; cancel does not hide it here.
                    mPlayModeSelector.setVisibility(View.GONE);
                }

                @Override
                public void onCancel() {
                    // Only the id and episode index are reset; mPosition and mClickTag keep their
                    // last values until the next click overwrites them.
                    mVideoId = 0;
                    mVideoIdx = 0;
                    resumeFocus();
                }
            });
        }
    }

    /**
     * Does nothing until an item has been clicked, because mFocusedPosition starts at -1. The grid
     * gets the saved index back, while the records list restores focus through its own state.
     */
    private void resumeFocus() {
        if (mFocusedPosition >= 0) {
            if (mIsFavoritiesShown) {
                mFavorityGrid.resumeFocus(mFocusedPosition);
            } else {
                mRecordsListView.resumeFocus();
            }
        }
    }

    /**
     * Resizes each view from the inflated layout with the scaled constants and attaches the focus
     * and key listeners. Every looked-up view must exist and carry RelativeLayout.LayoutParams, or
     * the casts and setters fail.
     */
    private void initView(ViewGroup container) {
        if (container == null) {
            return;
        }

        mFavorityButton = (ImageView)container.findViewById(R.id.records_favority_button_id);
        RelativeLayout.LayoutParams favorityParams = (RelativeLayout.LayoutParams)
                mFavorityButton.getLayoutParams();
        favorityParams.width = BUTTON_WIDTH;
        favorityParams.height = BUTTON_HEIGHT;
        favorityParams.leftMargin = FAVORITY_LEFT_MARGIN;
        favorityParams.topMargin = FAVORITY_TOP_MARGIN;
        mFavorityButton.setLayoutParams(favorityParams);
        // Switching happens on focus, not on click, so moving the D-pad across the tab buttons
        // swaps the visible list at once.
        mFavorityButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (!mIsFavoritiesShown) {
                        onFavority();
                    }
                }
            }
        });
        // Consumes the Down key while there are no favorites, so focus cannot move into an empty
        // grid; other keys fall through to default handling.
        mFavorityButton.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (isFavoritiesEmpty()) {
                        return true;
                    }
                }
                return false;
            }
        });

        mRecordsButton = (ImageView)container.findViewById(R.id.records_playbacks_button_id);
        RelativeLayout.LayoutParams recordsParams = (RelativeLayout.LayoutParams)
                mRecordsButton.getLayoutParams();
        recordsParams.width = BUTTON_WIDTH;
        recordsParams.height = BUTTON_HEIGHT;
        recordsParams.leftMargin = PLAYBACKS_LEFT_MARGIN;
        mRecordsButton.setLayoutParams(recordsParams);
        mRecordsButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mIsFavoritiesShown) {
                        onPlaybacks();
                    }
                }
            }
        });
        // Down is always consumed. On key release, focus goes explicitly to the first record,
        // instead of wherever default focus search would send it.
        mRecordsButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                int action = event.getAction();
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (action == KeyEvent.ACTION_DOWN) {
                        return true;
                    }
                    if (action == KeyEvent.ACTION_UP) {
                        setRecordsFirstFocus();
                        return true;
                    }
                }
                return false;
            }
        });

        ImageView clearAllButton = (ImageView)container.findViewById(R.id.records_clearall_id);
        RelativeLayout.LayoutParams clearAllParams = (RelativeLayout.LayoutParams)
                clearAllButton.getLayoutParams();
        clearAllParams.width = BUTTON_WIDTH;
        clearAllParams.height = BUTTON_HEIGHT;
        clearAllParams.rightMargin = CLEARALL_RIGHT_MARGIN;
        clearAllParams.topMargin = CLEARALL_TOP_MARGIN;
        clearAllButton.setLayoutParams(clearAllParams);
        clearAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClearAll();
            }
        });
        // Focusing the clear-all button unselects both tab buttons but leaves mIsFavoritiesShown
        // unchanged, so onClearAll still clears the tab that was shown.
        clearAllButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mRecordsButton != null) {
                        mRecordsButton.setSelected(false);
                    }
                    if (mFavorityButton != null) {
                        mFavorityButton.setSelected(false);
                    }
                }
            }
        });

        mDivider = (ImageView)container.findViewById(R.id.records_divider_id);
        RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams)
                mDivider.getLayoutParams();
        dividerParams.width = DIVIDER_WIDTH;
        dividerParams.height = DIVIDER_HEIGHT;
        dividerParams.leftMargin = DIVIDER_LEFT_MARGIN;
        mDivider.setLayoutParams(dividerParams);

        mFavorityContainer =
                (RelativeLayout)container.findViewById(R.id.favority_list_container_id);

        ImageView favorityEmptyView =
                (ImageView)container.findViewById(R.id.favorities_grid_empty_id);
        RelativeLayout.LayoutParams emptyParams = (RelativeLayout.LayoutParams)
                favorityEmptyView.getLayoutParams();
        emptyParams.width = EMPTY_ICON_WIDTH;
        emptyParams.height = EMPTY_ICON_HEIGHT;
        emptyParams.leftMargin = EMPTY_ICON_LEFT_MARGIN;
        emptyParams.topMargin = EMPTY_ICON_TOP_MARGIN;
        favorityEmptyView.setLayoutParams(emptyParams);

        mFavorityGrid = (FavoritiesGridView)container.findViewById(R.id.favorities_grid_id);
        mFavorityGrid.setEmptyView(favorityEmptyView);
        RelativeLayout.LayoutParams gridParams = (RelativeLayout.LayoutParams)
                mFavorityGrid.getLayoutParams();
        gridParams.width = GRID_WIDTH;
        gridParams.height = GRID_HEIGHT;
        gridParams.leftMargin = GRID_LEFT_MARGIN;
        gridParams.topMargin = GRID_TOP_MARGIN;
        mFavorityGrid.setLayoutParams(gridParams);
        // When the grid reports type 1, focus is sent back to the favorites tab button.
        mFavorityGrid.setOnFocusChangedListener(new FavoritiesGridView.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(int type) {
                if (type == 1) {
                    if (mFavorityButton != null) {
                        mIsUserFocusChanged = true;
                        mFavorityButton.requestFocus();
                    }
                }
            }
        });

        // 播放记录列表
        mRecordsListContainer =
                (RelativeLayout)container.findViewById(R.id.records_list_container_id);

        // Only the width and margins are overridden; the list keeps the height given in the
        // layout.
        mRecordsListView = (VogueRecordsListView)container.findViewById(R.id.playbacks_list_id);
        RelativeLayout.LayoutParams recordsListParams = (RelativeLayout.LayoutParams)
                mRecordsListView.getLayoutParams();
        recordsListParams.width = RECORDS_LIST_WIDTH;
        recordsListParams.leftMargin = RECORDS_LIST_LEFT_MARGIN;
        recordsListParams.topMargin = RECORDS_LIST_TOP_MARGIN;
        mRecordsListView.setLayoutParams(recordsListParams);

        ImageView recordsEmptyView =
                (ImageView)container.findViewById(R.id.records_list_empty_id);
        RelativeLayout.LayoutParams recordsEmptyParams = (RelativeLayout.LayoutParams)
                recordsEmptyView.getLayoutParams();
        recordsEmptyParams.width = EMPTY_ICON_WIDTH;
        recordsEmptyParams.height = EMPTY_ICON_HEIGHT;
        recordsEmptyParams.leftMargin = EMPTY_ICON_LEFT_MARGIN;
        recordsEmptyParams.topMargin = EMPTY_ICON_TOP_MARGIN;
        recordsEmptyView.setLayoutParams(recordsEmptyParams);

        mRecordsListView.setEmptyView(recordsEmptyView);

        // Mirrors the grid: when the records list reports type 1, focus returns to the records tab
        // button.
        mRecordsListView.setOnFocusChangedListener(new VogueRecordsListView.OnFocusChangedListener() {
            @Override
            public void onFocusChanged(int type) {
                if (type == 1) {
                    if (mRecordsButton != null) {
                        mIsUserFocusChanged = true;
                        mRecordsButton.requestFocus();
                    }
                }
            }
        });
    }

    /**
     * Null before any favorites reply has been applied and after a clear-all reply, so either case
     * counts as empty.
     */
    private boolean isFavoritiesEmpty() {
        return (mFavoritiesList == null) ||
                (mFavoritiesList != null && mFavoritiesList.size() <= 0);
    }

    /**
     * Makes one container visible and hides the other, marks the matching tab button as selected,
     * and sets the divider image level (0 for favorites, 1 for records). It also moves the
     * analytics page from one tab to the other. Showing favorites also empties the grid adapter,
     * so old items are not shown while a new request is pending. mIsFavoritiesShown is updated
     * last.
     */
    private void showFavoritiesList(boolean show) {
        Log.d(TAG, "showFavoritiesList: shown=" + show);
        if (show) {
            if (mFavorityContainer != null) {
                mFavorityContainer.setVisibility(View.VISIBLE);
            }
            if (mRecordsListContainer != null) {
                mRecordsListContainer.setVisibility(View.GONE);
            }
            if (mFavorityButton != null) {
                mFavorityButton.setSelected(true);
            }
            if (mRecordsButton != null) {
                mRecordsButton.setSelected(false);
            }
            mDivider.setImageLevel(0);
            MobclickAgent.onPageEnd("RecordsPage");
            MobclickAgent.onPageStart("FavorityPage");
            UserBehaviorStatUtils.sendTvFavorityPageStat();
            clearFavorities();
        } else {
            if (mRecordsListContainer != null) {
                mRecordsListContainer.setVisibility(View.VISIBLE);
            }
            if (mFavorityContainer != null) {
                mFavorityContainer.setVisibility(View.GONE);
            }
            if (mRecordsButton != null) {
                mRecordsButton.setSelected(true);
            }
            if (mFavorityButton != null) {
                mFavorityButton.setSelected(false);
            }
            mDivider.setImageLevel(1);
            MobclickAgent.onPageEnd("FavorityPage");
            MobclickAgent.onPageStart("RecordsPage");
            UserBehaviorStatUtils.sendTvRecordsPageStat();
        }
        mIsFavoritiesShown = show;
    }

    /**
     * Used when Down is released on the records tab button.
     */
    private void setRecordsFirstFocus() {
        if (mRecordsListView != null) {
            mRecordsListView.setFirstItemFocus();
        }
    }

    private void clearFavorities() {
        if (mFavoritiesAdapter != null) {
            mFavoritiesAdapter.setList(null);
        }
    }

    private void clearRecords() {
        if (mRecordsListAdapter != null) {
            mRecordsListAdapter.setList(null);
        }
    }

    /**
     * If the collection URL is empty, no request is made and the grid stays as it was cleared.
     * Otherwise the reply reaches mHandler under MESSAGE_GET_FAVORITIES, with the token from
     * Globals.
     */
    private void requestFavorities() {
        String url = VogueInterfaceManager.getCollectionListUrl();
        if (!TextUtils.isEmpty(url)) {
            Log.d(TAG, "requestFavorities: url=" + url);
            VogueInterfaceManager.requestJsonFromUrl(url, Globals.gToken, mHandler, MESSAGE_GET_FAVORITIES);
        }
    }

    /**
     * createFavoritiesList always returns false, so on success the grid is first emptied through
     * showFavorityGridView(null) below. The grouped list arrives later from the worker thread,
     * posted to mHandler together with the list it groups. Only error == 1 with a non-null body is parsed, and
     * obj.toString() must be the JSON text.
     */
    private void onFavoritiesRequestResult(int error, Object obj) {
        boolean ret = false;
        if (error == 1 && obj != null) {
            Gson gson = new Gson();
            JsonCollectList list = gson.fromJson(obj.toString(), JsonCollectList.class);
            if (list != null) {
                ret = createFavoritiesList(list);
            }
        }
        if (!ret) {
            Log.e(TAG, "onFavoritiesRequestResult, error: " + obj);
            showFavorityGridView(null);
        }
    }

    private boolean createFavoritiesList(JsonCollectList rsp) {
        createFavoritiesListThread(rsp);
        return false;
    }

    /**
     * Groups the flat episode list by video id. Keys are 0 to n-1 in first-seen order. Each album
     * takes its names, description and lastIdx from its first episode; idx is overwritten by every
     * later episode, and every episode adds one image. For [A idx1, B idx1, A idx2], key 0 is A
     * with lastIdx 1, idx 2 and two images, and key 1 is B with one image. Only plain data is
     * touched here; views and fields are updated in the posted Runnable.
     */
    private void createFavoritiesListThread(final JsonCollectList rsp) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<JsonVideoEpisodeList> episodes = rsp.getList();
                SparseArray<VogueFavorityItem> list = null;
                if (episodes != null) {
                    int count = episodes.size();
                    list = new SparseArray<VogueFavorityItem>();
                    Log.d(TAG, "createFavoritiesList: count=" + count);
                    for (int i = 0; i < count; i++) {
                        JsonVideoEpisodeList item = episodes.get(i);
                        Log.d(TAG, "createFavoritiesList: index=" + i + ", item=" + item);
                        if (item != null) {
                            long videoId = item.getVideoId();
                            VogueFavorityItem info = findAlbumFromList(list, videoId);
                            if (info == null) {
                                info = new VogueFavorityItem();
                                info.setLastIdx(item.getIdx());
                                info.setVideoName(item.getVideoName());
                                info.setAlbumName(item.getVideoName());
                                info.setDescription(item.getDescription());
                                info.setVideoId(item.getVideoId());
                                // Using the current size as the key keeps the keys dense from 0,
                                // which findAlbumFromList depends on when it calls get(index).
                                list.append(list.size(), info);
                            }
                            info.setIdx(item.getIdx());
                            info.addImage(item.getImg());
                        }
                    }
                }

                if (mHandler != null) {
                    // list为null表示服务器没有返回收藏列表
                    final SparseArray<VogueFavorityItem> result = list;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Keeps the raw, ungrouped episodes. They are later used to find a
                            // clicked album's position and to build the player's episode list, and
                            // are set on the handler thread together with the grid.
                            mFavoritiesList = episodes;
                            showFavorityGridView(result);
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * A linear scan that reads entries by key 0 to size-1, so grouping n episodes takes up to n²/2
     * comparisons. Returns null when no album has this id yet or the list is null.
     */
    private VogueFavorityItem findAlbumFromList(SparseArray<VogueFavorityItem> list, long id) {
        if (list != null) {
            int count = list.size();
            for (int index = 0; index < count; index++) {
                VogueFavorityItem item = list.get(index);
                if (item.getVideoId() == id) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * For a non-null list, the first call creates the adapter and hooks item clicks to
     * onFavoritiesItemClick; later calls only swap the data. A null list empties any existing
     * adapter. Each path moves focus to the favorites tab button if it does not already hold it.
     * An empty non-null list requests that focus before the adapter is touched.
     */
    private void showFavorityGridView(SparseArray<VogueFavorityItem> list) {
        if (list != null) {
            int count = list.size();
            if (count <= 0 && mFavorityButton != null) {
                mIsUserFocusChanged = true;
                mFavorityButton.requestFocus();
            }
            if (mFavorityGrid != null) {
                Log.d(TAG, "showFavorityGridView: list=" + list);
                if (mFavoritiesAdapter == null) {
                    Log.d(TAG, "showFavorityGridView: size=" + count);
                    mFavoritiesAdapter =
                            new VogueFavoritiesListAdapter(list);
                    mFavoritiesAdapter.setOnItemClickListener
                            (new VogueFavoritiesListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            onFavoritiesItemClick(position);
                        }
                    });
                    mFavorityGrid.setAdapter(mFavoritiesAdapter);
                    if (mFavorityButton != null) {
                        if (!mFavorityButton.hasFocus()) {
                            mIsUserFocusChanged = true;
                            mFavorityButton.requestFocus();
                        }
                    }
                } else {
                    mFavoritiesAdapter.setList(list);
                    if (mFavorityButton != null) {
                        if (!mFavorityButton.hasFocus()) {
                            mIsUserFocusChanged = true;
                            mFavorityButton.requestFocus();
                        }
                    }
                }
            }
        } else {
            if (mFavoritiesAdapter != null) {
                mFavoritiesAdapter.setList(null);
            }
            if (mFavorityButton != null) {
                if (!mFavorityButton.hasFocus()) {
                    mIsUserFocusChanged = true;
                    mFavorityButton.requestFocus();
                }
            }
        }
    }

    /**
     * Switches to favorites, which empties the grid, then fetches a fresh list.
     */
    private void onFavority() {
        showFavoritiesList(true);
        requestFavorities();
    }

    /**
     * Empties the records adapter and asks PlaybackRecordManager for records. The tab switch below
     * runs as soon as the request is made, and the listener fills the list whenever onReady fires.
     */
    private void onPlaybacks() {
        clearRecords();
        PlaybackRecordManager.getInstance().getPlaybackRecords
                (new PlaybackRecordManager.OnPlaybackRecordsListener() {
            @Override
            public void onReady(List<PlaybackRecord> list) {
                // The first result creates the adapter and attaches it to the view. In that
                // branch, focus moves to the records button only if the list is empty.
                if (mRecordsListAdapter == null) {
                    mRecordsListAdapter = new VoguePlaybackRecordListAdapter(list);
                    mRecordsListAdapter.setOnItemClickListener
                            (new VoguePlaybackRecordListAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, long videoId, int idx) {
                            // For records, the saved focus index and the player position are both
                            // the item's index in the records list, since getPlayerEpisodeList
                            // rebuilds the list in the same order.
                            mFocusedPosition = position;
                            showPlayModeSelector(CLICK_TAG_RECORDS, position, videoId, idx);
                        }
                    });
                    if (mRecordsListView != null) {
                        mRecordsListView.setAdapter(mRecordsListAdapter);
                    }
                } else {
                    mRecordsListAdapter.setList(list);
                    if (mRecordsButton != null) {
                        if (!mRecordsButton.hasFocus()) {
                            mIsUserFocusChanged = true;
                            mRecordsButton.requestFocus();
                        }
                    }
                }
                // With no records there is nothing in the list to focus, so focus is kept on the
                // records tab button.
                if (list == null || (list != null && list.size() <= 0)) {
                    if (mRecordsButton != null) {
                        if (!mRecordsButton.hasFocus()) {
                            mIsUserFocusChanged = true;
                            mRecordsButton.requestFocus();
                        }
                    }
                }
            }
        });
        showFavoritiesList(false);
    }

    /**
     * The grid index is saved for restoring focus. The position sent to the player is the index,
     * in the raw episode list, of the album's first-seen episode. With raw [A1, B1, A2], clicking
     * grid item 1 (B, lastIdx 1) gives position 1; clicking item 0 (A, lastIdx 1) gives 0.
     */
    private void onFavoritiesItemClick(final int position) {
        if (mFavoritiesAdapter != null) {
            VogueFavorityItem item = (VogueFavorityItem)mFavoritiesAdapter.getItem(position);
            if (item != null) {
                Log.d(TAG, "onFavoritiesItemClick: position=" + position);
                long videoId = item.getVideoId();
                int idx = item.getLastIdx();
                mFocusedPosition = position;
                int newPosition = gePositionOfFavoritiesList(videoId, idx);
                showPlayModeSelector(CLICK_TAG_FAVORITIES, newPosition,
                        item.getVideoId(), item.getLastIdx());
            }
        }
    }

    /**
     * Returns the index of the first raw episode that matches both video id and index, or -1 when
     * nothing matches or the list is null.
     */
    private int gePositionOfFavoritiesList(long videoId, int idx) {
        if (mFavoritiesList != null) {
            int count = mFavoritiesList.size();
            for (int i = 0; i < count; i++) {
                JsonVideoEpisodeList item = mFavoritiesList.get(i);
                if (item != null && item.getVideoId() == videoId && item.getIdx() == idx) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Stores the click state that the selector's listener reads later through startPlayer and
     * startDetails, then shows the selector if one was supplied.
     */
    private void showPlayModeSelector(int clickTag, int position,
            long videoId, int videoIdx) {
        mClickTag = clickTag;
        mPosition = position;
        mVideoId = videoId;
        mVideoIdx = videoIdx;
        Log.d(TAG, "showPlayModeSelector: mClickTag=" + mClickTag
                + ", mPosition=" + mPosition + ", mVideoId=" + mVideoId + ", mVideoIdx=" + mVideoIdx);
        if (mPlayModeSelector != null) {
            mPlayModeSelector.setVisibility(View.VISIBLE);
        }
    }

    private void playFavoritiesItem(boolean isPlay) {
    }

    private void playRecordsItem(boolean isPlay) {
        if (isPlay) {
            startPlayer();
        }
    }

    /**
     * Picks the confirmation message for the tab currently shown. Only the positive button clears
     * anything. getActivity() is used directly, so the fragment must be attached.
     */
    private void onClearAll() {
        String title = "";
        if (mIsFavoritiesShown) {
            title = getActivity().getResources().getString(R.string.string_clear_favorities_message);
        } else {
            title = getActivity().getResources().getString(R.string.string_clear_records_message);
        }
        DialogUtils.showTvChoiceDialog(getActivity(), title,
                getActivity().getResources().getString(R.string.string_quit_app_confirm),
                getActivity().getResources().getString(R.string.string_quit_app_cancel),
                new DialogUtils.OnDialogListener() {
            @Override
            public void onPositiveListener() {
                clearAllDatas();
            }

            @Override
            public void onNegativeListener() {

            }
        });
    }

    /**
     * Favorites are cleared by a server request whose reply goes to mHandler as
     * MESSAGE_CLEAR_FAVORITIES; the grid is emptied only when that reply arrives. Records are
     * cleared locally, and their adapter is emptied at once.
     */
    private void clearAllDatas() {
        if (mIsFavoritiesShown) {
            UserBehaviorStatUtils.sendTvFavorityClearAllStat();
            String url = VogueInterfaceManager.getCollectUrl(0, 0, 3);
            VogueInterfaceManager.requestJsonFromUrl
                    (url, Globals.gToken, mHandler, MESSAGE_CLEAR_FAVORITIES);
        } else {
            UserBehaviorStatUtils.sendTvRecordsClearAllStat();
            PlaybackRecordManager.getInstance().clearAll();
            if (mRecordsListAdapter != null) {
                mRecordsListAdapter.setList(null);
            }
        }
    }

    /**
     * Called from onDestroyView and from destroyFragment. Only pending MESSAGE_GET_FAVORITIES
     * messages are removed. The view references and adapters are dropped, the tab resets to
     * favorites for the next creation, and the static instance is cleared.
     */
    private void recycleView() {
        Log.d(TAG, "recycleView...");
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_GET_FAVORITIES);
        }
        if (mFavorityContainer != null) {
            mFavorityContainer.removeAllViews();
            mFavorityContainer = null;
        }

        mFavorityButton = null;
        mRecordsButton = null;
        mDivider = null;
        if (mFavorityGrid != null) {
            mFavorityGrid.destroyView();
            mFavorityGrid = null;
        }
        mRecordsListView = null;
        mFavoritiesAdapter = null;
        mRecordsListAdapter = null;
        mIsFavoritiesShown = true;
        mInstance = null;
    }

    /**
     * For favorites, returns the raw episode list whose indices match mPosition. For records,
     * copies each PlaybackRecord in adapter order into a new JsonVideoEpisodeList, with the
     * episode name as its name, so the list again lines up with mPosition. Returns null when no
     * click has set a tag.
     */
    private ArrayList<JsonVideoEpisodeList> getPlayerEpisodeList() {
        ArrayList<JsonVideoEpisodeList> list = null;
        if (mClickTag == CLICK_TAG_FAVORITIES) {
            list = mFavoritiesList;
        } else if (mClickTag == CLICK_TAG_RECORDS) {
            if (mRecordsListAdapter != null) {
                int count = mRecordsListAdapter.getCount();
                list = new ArrayList<JsonVideoEpisodeList>();
                for (int i = 0; i < count; i++) {
                    PlaybackRecord info = (PlaybackRecord)mRecordsListAdapter.getItem(i);
                    if (info != null) {
                        JsonVideoEpisodeList temp = new JsonVideoEpisodeList();
                        temp.setDesc(info.getDesc());
                        temp.setImg(info.getImg());
                        temp.setIdx(info.getIdx());
                        temp.setVideoId(info.getVideoId());
                        temp.setName(info.getEpisodeName());
                        list.add(temp);
                    }
                }
            }
        }
        return list;
    }

    /**
     * The action string ends with Globals.gDeviceType, so the intent resolves to the player
     * registered for that device type. The extras carry the stored id, index, position and the
     * episode list built for the last clicked tab.
     */
    private void startPlayer() {
        Log.d(TAG, "startPlayer: mVideoId=" + mVideoId + ", mVideoIdx=" + mVideoIdx
                + ", mPosition=" + mPosition);
        Intent intent = new Intent("com.syrerio.vgtv.fin.intent.action.player."
                + Globals.gDeviceType);

        intent.putExtra("vid", mVideoId);
        intent.putExtra("vidx", mVideoIdx);
        intent.putExtra("position", mPosition);

        intent.putParcelableArrayListExtra("videoList", getPlayerEpisodeList());
        getActivity().startActivity(intent);
    }

    /**
     * Uses the same device-type suffix as startPlayer but sends only the video id and episode
     * index, with no position or list.
     */
    private void startDetails() {
        Intent intent = new Intent("com.syrerio.vgtv.fin.intent.action.details."
                + Globals.gDeviceType);

        intent.putExtra("vid", mVideoId);
        intent.putExtra("vidx", mVideoIdx);
        getActivity().startActivity(intent);
    }

}
