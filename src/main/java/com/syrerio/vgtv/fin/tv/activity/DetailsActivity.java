/*
 * Shows one video's details page on a TV and plays it, either in a framed player beside the
 * details or across the whole screen, and moves between the album's episodes and related videos.
 * onCreate reads the launch intent, then getVideoInfo asks the server for details, related videos
 * and episodes. Each reply comes back through mHandler as a message, and a successful details
 * reply starts the player: first the pre-roll advert when adverts are on, then the video-file
 * query, then startVideoPlay. Playback, advert, scroll and network state live in shared fields
 * that key handling, network changes and player callbacks all read and change, so every pause and
 * resume step checks the same flags. D-pad input goes through dispatchKeyEvent, which runs a chain
 * of helper checks before the default focus search, and a consumed key-down records its down time
 * so that the matching key-up is swallowed too. Every view size is a design value multiplied by
 * Globals.gScreenScale.
 */
package com.syrerio.vgtv.fin.tv.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.activity.VogueBaseActivity;
import com.syrerio.vgtv.fin.common.adv.OnSyrerioAdvListener;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.VogueInterfaceManager;
import com.syrerio.vgtv.fin.common.bean.json.JsonCollectStatus;
import com.syrerio.vgtv.fin.common.bean.json.JsonGetVideoDetail;
import com.syrerio.vgtv.fin.common.bean.json.JsonGetVideoEpisodeList;
import com.syrerio.vgtv.fin.common.bean.json.JsonQueryVideoFiles;
import com.syrerio.vgtv.fin.common.bean.json.JsonRecommendList;
import com.syrerio.vgtv.fin.common.bean.json.JsonVideoDetail;
import com.syrerio.vgtv.fin.common.bean.json.JsonVideoEpisodeList;
import com.syrerio.vgtv.fin.common.bean.json.JsonVideoEpisodeListDatas;
import com.syrerio.vgtv.fin.common.bean.json.PlaybackRecord;
import com.syrerio.vgtv.fin.common.database.PlaybackRecordManager;
import com.syrerio.vgtv.fin.common.media.PlayerTimerManager;
import com.syrerio.vgtv.fin.common.media.widget.SyrerioPlayerView;
import com.syrerio.vgtv.fin.common.util.DialogUtils;
import com.syrerio.vgtv.fin.common.util.TvUserInfoManager;
import com.syrerio.vgtv.fin.common.util.UserBehaviorStatUtils;
import com.syrerio.vgtv.fin.common.util.Utils;
import com.syrerio.vgtv.fin.common.xutils.SyrerioHttpManager;
import com.syrerio.vgtv.fin.tv.adapter.CircledListAdapter;
import com.syrerio.vgtv.fin.tv.adapter.VogueEpisodeListAdapter;
import com.syrerio.vgtv.fin.tv.adapter.VogueGridListAdapter;
import com.syrerio.vgtv.fin.tv.adv.VogueAdvManagerTv;
import com.syrerio.vgtv.fin.tv.bean.JsonTvQueryVideoFile;
import com.syrerio.vgtv.fin.tv.bean.VogueInterfaceManagerTv;
import com.syrerio.vgtv.fin.tv.widget.PlayerAnimationView;
import com.syrerio.vgtv.fin.tv.widget.VogueBufferingDialog;
import com.syrerio.vgtv.fin.tv.widget.VogueCircleListView;
import com.syrerio.vgtv.fin.tv.widget.VogueEpisodeSelectorView;
import com.syrerio.vgtv.fin.tv.widget.VogueFavoriteButton;
import com.syrerio.vgtv.fin.tv.widget.VogueGridView;
import com.syrerio.vgtv.fin.tv.widget.VogueToastImageView;
import com.syrerio.vgtv.fin.tv.widget.VogueTvListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds all state for one details screen. Picking another episode or a related video does not open
 * a new activity: it stops the current play and calls startToPlayVideo again on this same
 * instance, so every field must be valid for whichever video was loaded last.
 */
public class DetailsActivity extends VogueBaseActivity {
    private final static String TAG = "DetailsActivity";

    /**
     * Obtained in initAdv, and only when Globals.gHasAdv is set, so it stays null while adverts
     * are off and most uses check for null first.
     */
    private VogueAdvManagerTv mAdvManager = null;
    /**
     * Shared timer singleton fetched in initOtherView. It supplies the current time for
     * MESSAGE_UPDATE_PLAYER_TIME and the played time, buffered time and buffering count that are
     * reported when play stops.
     */
    private PlayerTimerManager mTimerManager = null;

    /**
     * Hint overlay on the framed player. It follows the container's focus outside full screen, and
     * it is hidden for one second whenever a video is prepared or a pre-roll advert starts.
     */
    private PlayerAnimationView mNotifyView = null;
    private RelativeLayout mDetailsContainer = null;
    private RelativeLayout mPlayerContainer = null;
    private RelativeLayout mPlayerTitleBar = null;
    private RelativeLayout mPlayerControlBar = null;
    private RelativeLayout mRightContainer = null;
    private RelativeLayout mRootView = null;
    private RelativeLayout mEpisodeListContainer = null;
    private RelativeLayout mPlayerEpisodeListContainer = null;
    private RelativeLayout mRelativesContainer = null;

    /**
     * Scroller around the related-videos grid. It is reset to its start whenever the page scrolls
     * back left, the player container's focus changes, or the grid receives a new list.
     */
    private HorizontalScrollView mGridScroller = null;
    private VogueToastImageView mImageToast = null;
    private VogueBufferingDialog mBufferingDialog = null;
    private SyrerioPlayerView mVideoView = null;
    private VogueGridView mGridLayout = null;
    private VogueTvListView mEpisodeList = null;
    private VogueFavoriteButton mDetailsFavorityButton = null;
    private VogueEpisodeSelectorView mEpisodeSelectView = null;
    /**
     * Outer horizontal scroller of the page. Scrolling it to mRightContainer's left edge shows the
     * second page, the related grid or the theme web view, and scrollPageRight pauses playback
     * when that happens.
     */
    private HorizontalScrollView mScrollView = null;
    private ImageView mPlayerFavorityButton = null;
    private ImageView mPlayButton = null;
    private ImageView mEpisodeButton = null;
    private ImageView mNextButton = null;
    private ImageView mEpisodeSelector = null;
    private ImageView mFullScreenBtn = null;
    private ImageView mThemeImageView = null;

    private TextView mDetailsTitle = null;
    private TextView mPlayerTitle = null;
    private TextView mBrief = null;
    private TextView mUpdateDate = null;
    private TextView mShowCount = null;
    private TextView mCurrentIssue = null;
    private TextView mLatestIssue = null;
    private TextView mPlayerTime = null;
    private TextView mSeekBarHints = null;
    private TextView mPlayerFullScreenTime = null;

    private VogueCircleListView mPlayerEpisodeList = null;

    private SeekBar mSeekBar = null;
    private WebView mThemeWebView = null;

    /**
     * True while the player fills the screen. It selects the layout in updatePlayerLayoutParams
     * and decides which key paths are active: the video view's seek listener in full screen, the
     * container and grid handlers otherwise.
     */
    private boolean mIsFullScreenMode = false;
    /**
     * Set when the activity is launched with a player action. Such a launch cannot leave full
     * screen, so Back leaves the activity, and the episode list carried by the intent is used
     * instead of being fetched.
     */
    private boolean mStartWithPlayerMode = false;
    /**
     * Set when a right key-down on the framed player is consumed, so that the matching key-up
     * moves focus into the details episode list.
     */
    private boolean mIsPlayerContainerKeyEvent = false;
    /**
     * Set as soon as a pre-roll advert is requested in startPlayer and cleared when it completes.
     * While it is set, buffering events are ignored, the player bars stay hidden and no playback
     * record is saved.
     */
    private boolean mIsPreAdvShown = false;
    /**
     * Remembers whether the pre-roll advert closed the full-screen episode list, so
     * onPreAdvCompletion can open it again.
     */
    private boolean mPreAdvHidePlayerEpisodeList = false;
    /**
     * Last buffering state reported by the player. It is kept even while the buffering dialog is
     * hidden, so the dialog can come back when the seek-time overlay goes away.
     */
    private boolean mIsBuffering = false;
    /**
     * Set when the page scrolls right past the player. onPrepared and onPreAdvShown check it, so
     * content that starts while hidden is paused at once.
     */
    private boolean mPlayerScrollOutOfScreen = false;
    /**
     * Set only when scrolling right actually paused something. scrollPageLeft resumes the advert
     * or video only when it is set.
     */
    private boolean mPlayerPausedAfterScrollOutOfScreen = false;
    /**
     * When true, getVideoInfo keeps the current episode list instead of requesting it again.
     * Episode choices set it; picking a related video clears it, because that video may belong to
     * another album.
     */
    private boolean mIsCurrentEpisodeList = false;
    private boolean mIsPlayerSeek = true;
    /**
     * Last known connectivity. changePlayerStateAfterNetworkStateChanged acts only when a new
     * check differs from it.
     */
    private boolean mIsNetworkAvailable = false;
    /**
     * These three flags record work skipped while offline, so it can be redone on reconnect:
     * resuming a player paused by the loss, starting a player whose file URL arrived offline, and
     * the whole load when the activity started without a network.
     */
    private boolean mIsPlayerPausedAfterNetworkInavailable = false;
    private boolean mNetworkInavailableCausePlayerNotStart = false;
    private boolean mPlayerStartWithoutNetwork = false;
    /**
     * Theme mode comes from the details intent. It swaps the related grid for a web view that
     * loads the video's topic URL, and it shows the album image.
     */
    private boolean mIsThemeMode = false;
    /**
     * Whether the details episode list is shown, which happens only for albums of more than one
     * episode. onPlayerContainerKey uses it to decide whether right moves focus into that list.
     */
    private boolean mIsDetailsEpisodeListVisible = false;

    private long mVideoId = 0;
    /**
     * Down time of a key whose key-down one of the routing helpers consumed. dispatchKeyEvent
     * swallows the key-up with the same down time and resets this to zero. The full-screen seek
     * listener also reuses it to recognise a short press.
     */
    private long mKeyDownTime = 0;
    /**
     * Same idea for the play button: the down time of a consumed edge key, so that its key-up is
     * consumed as well.
     */
    private long mPlayKeyDownTime = 0;

    private int mVideoIdx = 0;
    /**
     * Index of the current video in mVideoEpisodeList, or -1 before it is known. The details list
     * shows pages of ten, so index 23 is item 3 of page 2.
     */
    private int mEpisodeListPosition = -1;
    /**
     * Holds FAVOURITIES_ALREADY or FAVOURITIES_NOT and doubles as the image level of both
     * favourite buttons.
     */
    private int mFavorities = FAVOURITIES_NOT;
    /**
     * State requested by the last favourite click. It is applied only after the server confirms
     * it.
     */
    private int mFavoritiesPendding = 0;
    /**
     * Duration and current position in the player's time units. They are mirrored into the time
     * label and the seek bar, and both are reset to zero when play stops.
     */
    private int mDuration = 0;
    private int mCurrentTime = 0;
    /**
     * Repeat count of the latest seek key-down. A non-zero value means the key was held, so its
     * release adds no fixed jump.
     */
    private int mKeyEventRepeatCount = 0;
    /**
     * Seek target built up by the seek keys. Each first key-down seeds it from mCurrentTime, and
     * each step then moves it and clamps it to 0..mDuration.
     */
    private int mPlayerSeekTime = 0;
    /**
     * Selector page that the details list currently shows. It is compared with the selector's
     * current page to decide whether the list must be rebuilt before focus moves into it.
     */
    private int mDetailsEpisodeSelectorPage = 0;
    /**
     * Index of the current episode within the page that is shown. It lies outside 0..9 when the
     * current episode belongs to another page.
     */
    private int mDetailsEpisodeListCurrentIndex = 0;
    /**
     * Page id and name from the intent. They are only passed along with the preparing and stop
     * statistics.
     */
    private int mHomePageId = 0;

    private String mHomePageName = "";

    private String mVideoUrl = null;
    private String mAlbumTitle = null;
    private String mAlbumImg = null;

    /**
     * Full episode list of the album, taken from the player intent or from the episode-list reply.
     * The full-screen circular list uses all of it, while the details list shows a slice of ten.
     */
    private List<JsonVideoEpisodeList> mVideoEpisodeList = null;
    /**
     * Slice of mVideoEpisodeList for one selector page. It is made with subList, so it is a view
     * backed by the full list.
     */
    private List<JsonVideoEpisodeList> mSubVideoEpisodeList = null;
    private CircledListAdapter mPlayerEpisodeListAdapter = null;
    private VogueGridListAdapter mRelativesListAdapter = null;
    private VogueEpisodeListAdapter mSubEpisodeListAdapter = null;
    /**
     * Details of the current video from the last successful reply. Playback records take the
     * episode name from it.
     */
    private JsonVideoDetail mVideoDetails = null;

    /**
     * Message ids. Request helpers are given mHandler and one of these ids, and their replies are
     * read with arg1 as a result code and obj as the payload. The remaining ids are timers and
     * advert callbacks that this class sends to itself.
     */
    private static final int MESSAGE_GET_VIDEO_DETAIL                       = 0;
    private static final int MESSAGE_QUERY_VIDEO_FILE                       = 1;
    private static final int MESSAGE_SET_FAVOURITIES                        = 3;
    private static final int MESSAGE_UPDATE_PLAYER_TIME                     = 4;
    private static final int MESSAGE_GET_VIDEO_EPISODE_LIST                 = 5;
    private static final int MESSAGE_GET_VIDEO_RECOMMEND_LIST               = 6;
    private static final int MESSAGE_PAUSE_ADV_COMPLETED                    = 11;
    private static final int MESSAGE_PRE_ADV_SHOW                           = 12;
    private static final int MESSAGE_HIDE_BARS_DELAY                        = 13;
    private static final int MESSAGE_HIDE_SEEKBAR_HINTS_DELAY               = 14;
    private static final int MESSAGE_HIDE_PLAYER_TIME_PROGRESS              = 15;

    /**
     * Favourite states. Because they are 1 and 2, three minus one state gives the other.
     */
    private static final int FAVOURITIES_ALREADY                            = 1;
    private static final int FAVOURITIES_NOT                                = 2;

    private static final int THEME_WEB_WIDTH                                = 2200;
    private static final int THEME_WEB_HEIGHT                               = 1000;

    /**
     * Delays in milliseconds for sendEmptyMessageDelayed: the bars hide after 7 s, the seek hint
     * after 2 s and the full-screen time overlay after 3 s.
     */
    private static final int HIDE_BARS_DELAY_TIME                           = 7000;
    private static final int HIDE_SEEKBAR_HINTS_DELAY                       = 2000;
    /**
     * Size of the jump for a short left or right press in full screen. Held keys step by 1000
     * instead.
     */
    private static final int SEEK_THRESHOLD                                 = 15000;
    private static final int PLAYER_TIME_PROGRESS_DELAY                     = 3000;
    /**
     * Design sizes. Every use multiplies them by Globals.gScreenScale and truncates to int, so
     * 1221 at a scale of 0.5 becomes 610.
     */
    private static final int INFO_CONTAINER_WIDTH                           = 1221;
    private static final int DETAILS_CONTAINER_HORIZONTAL_MARGIN            = 16;
    private static final int DETAILS_INFO_SUBCONTAINER_HEIGHT               = 255;
    private static final int DETAILS_INFO_SUBCONTAINER_WIDTH                = 1036;
    private static final int DETAILS_INFO_SUBCONTAINER_LEFT_MARGIN          = 186;
    private static final int DETAILS_INFO_SUBCONTAINER_BOTTOM_MARGIN        = 75;
    private static final int DETAILS_INFO_VERTICAL_MARGIN                   = 17;
    private static final int DETAILS_SUBINFO_HORIZONTAL_PADDING             = 32;
    private static final int DETAILS_ISSUE_LABEL_TOP_MARGIN                 = 104;
    private static final int DETAILS_COUNT_INFO_LEFT_MARGIN                 = 265;
    private static final int DETAILS_TITLE_TOP_MARGIN                       = 80;
    private static final int DETAILS_TITLE_LEFT_MARGIN                      = 185;
    private static final float DETAILS_TITLE_SIZE                           = 50;
    private static final float DETAILS_LABEL_SIZE                           = 35;
    private static final float DETAILS_SUB_INFO_SIZE                        = 25;
    private static final float DETAILS_ISSUE_SIZE                           = 38;
    private static final int DETAILS_FAVORITY_BUTTON_WIDTH_HEIGHT           = 113;
    private static final int DETAILS_FAVORITY_BUTTON_TOP_MARGIN             = 150;
    private static final int DETAILS_FAVORITY_BUTTON_LEFT_MARGIN            = 60;
    private static final int DETAILS_FULLSCREEN_BUTTON_WIDTH_HEIGHT         = 90;
    private static final int DETAILS_FULLSCREEN_BUTTON_RIGHT_MARGIN         = 6;
    private static final int DETAILS_FULLSCREEN_BUTTON_TOP_MARGIN           = 692;
    private static final int DETAILS_LIST_WIDTH                             = 272;
    private static final int DETAILS_LIST_HEIGHT                            = 740;
    private static final int DETAILS_EPISODE_SELECTOR_HEIGHT                = 107;
    private static final int DETAILS_GRID_LIST_HEIGHT                       = 835;
    private static final int DETAILS_GRID_TOP_MARGIN                        = 28;
    private static final int DETAILS_TOAST_IMAGE_WIDTH                      = 474;
    private static final int DETAILS_TOAST_IMAGE_HEIGHT                     = 245;
    private static final int DETAILS_BUFFERING_DIALOG_WIDTH                 = 612;
    private static final int DETAILS_BUFFERING_DIALOG_HEIGHT                = 312;
    private static final int DETAILS_BUFFERING_DIALOG_TOP_MARGIN            = 370;
    private static final int DETAILS_TOAST_IMAGE_TOP_MARGIN                 = 437;

    /**
     * Player sizes, scaled the same way. The framed player is 1036 by 582 design units, with a
     * left margin of 186.
     */
    private static final int PLAYER_CONTROL_BAR_CONTAINER_HEIGHT            = 220;
    private static final int PLAYER_CONTROL_BAR_HEIGHT                      = 189;
    private static final int PLAYER_TITLE_HEIGHT                            = 82;
    private static final int PLAYER_TITLE_BAR_HEIGHT                        = 134;
    private static final int PLAYER_TIME_LEFT_MARGIN                        = 32;
    private static final int PLAYER_FAVORITY_WIDTH_HEIGHT                   = 102;
    private static final int PLAYER_FAVORITY_RIGHT_MARGIN                   = 181;
    private static final int PLAYER_FAVORITY_BOTTOM_MARGIN                  = 8;
    private static final int PLAYER_SEEKBAR_THUMB_OFFSET                    = 6;
    private static final int PLAYER_SEEKBAR_THUMB_WIDTH_HEIGHT              = 60;
    private static final int PLAYER_BUTTON_WIDTH_HEIGHT                     = 95;
    private static final int PLAYER_PLAY_BUTTON_WIDTH_HEIGHT                = 117;
    private static final int PLAYER_BUTTON_HORIZONTAL_MARGIN                = 66;
    private static final int PLAYER_EPISODE_LIST_WIDTH                      = 462;
    private static final int PLAYER_EPISODE_LIST_CONTAINER_WIDTH            = 520;
    private static final int PLAYER_CIRCLE_LIST_HEADER_HEIGHT               = 375;
    private static final int PLAYER_CIRCLE_LIST_DIVIDER_HEIGHT              = 32;
    private static final int PLAYER_CIRCLE_LIST_PADDING_LEFT                = 58;
    private static final int PLAYER_WIDTH                                   = 1036;
    private static final int PLAYER_HEIGHT                                  = 582;
    private static final int PLAYER_LEFT_MARGIN                             = 186;
    private static final int PLAYER_SEEKBAR_HINTS_WIDTH                     = 136;
    private static final int PLAYER_SEEKBAR_HINTS_HEIGHT                    = 70;
    private static final float PLAYER_TITLE_SIZE                            = 34;
    private static final float PLAYER_HINTS_SIZE                            = 30;
    private static final float PLAYER_TIME_SIZE                             = 36;
    private static final float PLAYER_FULLSCREEN_TIME_SIZE                  = 66;

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper. Request
     * replies, timer ticks and advert callbacks sent to it therefore run their UI work there, in
     * order of arrival.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_GET_VIDEO_DETAIL:
                onVideoDetails(msg.arg1, msg.obj);
                break;
            case MESSAGE_QUERY_VIDEO_FILE:
                onQueryVideoFile(msg.arg1, msg.obj);
                break;
            case MESSAGE_SET_FAVOURITIES:
                onFavouritiesResult(msg.arg1, msg.obj);
                break;
            // Timer ticks from startVideoPlay arrive here. Reading the time from the shared timer
            // refreshes the label and the seek bar.
            case MESSAGE_UPDATE_PLAYER_TIME:
                if (mTimerManager != null) {
                    int currentTime = mTimerManager.getCurrentTime();
                    setCurrentTime(currentTime);
                }
                break;
            case MESSAGE_GET_VIDEO_EPISODE_LIST:
                onEpisodeListResult(msg.arg1, msg.obj);
                break;
            case MESSAGE_GET_VIDEO_RECOMMEND_LIST:
                onRelativeList(msg.arg1, msg.obj);
                break;
            // A pause advert has finished, and onPlayPause resumes the player if it is paused.
            case MESSAGE_PAUSE_ADV_COMPLETED:
                onPlayPause();
                break;
            case MESSAGE_HIDE_BARS_DELAY:
                showPlayerBars(false);
                break;
            case MESSAGE_HIDE_SEEKBAR_HINTS_DELAY:
                showSeekbarHints(false);
                break;
            // When the time overlay times out, the buffering dialog that showPlayerTimeProgress
            // hid comes back if buffering is still going on.
            case MESSAGE_HIDE_PLAYER_TIME_PROGRESS:
                showPlayerTimeProgress(false);
                if (mIsBuffering) {
                    showBufferingView(true);
                }
                break;
            default:
                break;
            }

            super.handleMessage(msg);
        }
    };

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_tv);

        // Read before any view or request, so that the first load below can tell whether to start
        // playing now or wait for connectivity.
        mIsNetworkAvailable = Utils.isNetworkConnected(this);

        // The views must exist before getIntentInfo runs, because a player intent carries an
        // episode list that is applied straight to the buttons and lists.
        initContentView();

        getIntentInfo();

        // Needs the web view and the relatives container found by initContentView.
        setThemeMode();

        // The details-start statistic is sent only for launches from the details action.
        if (!mStartWithPlayerMode) {
            UserBehaviorStatUtils.sendTvHomeStartDetailsStat(mVideoId, mVideoIdx);
        }

        // Applies the full-screen or framed layout chosen by the intent, and sets the matching
        // focus.
        updatePlayerLayoutParams();

        // Offline, only the information requests are sent. mPlayerStartWithoutNetwork makes the
        // reconnect handler run startToPlayVideo from the beginning.
        if (mIsNetworkAvailable) {
            startToPlayVideo(mVideoId, mVideoIdx);
        } else {
            mPlayerStartWithoutNetwork = true;
            getVideoInfo();
            Log.d(TAG, "onCreate: start without network, just try to load infos.");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Teardown runs here rather than in onDestroy, so playback and adverts stop as soon as the
        // activity starts finishing. stopCurrentPlay must run before the player view is destroyed,
        // because the playback record reads the player's position.
        if (isFinishing()) {
            Log.d(TAG, "onPause: finishing...");

            stopCurrentPlay();

            if (mVideoView != null) {
                // The field is cleared after destruction so that later null checks skip the
                // destroyed view.
                mVideoView.onDestory();
                mVideoView = null;
            }

            stopAdvManager();

            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs the base handling first, then adjusts playback and adverts for the new connectivity.
     */
    protected void notifyNetworkStateChanged() {
        super.notifyNetworkStateChanged();

        changePlayerStateAfterNetworkStateChanged();
    }

    @Override
    public void onBackPressed() {
        // Each hide call returns true only if it closed something, and || stops at the first that
        // does. One Back press therefore closes one layer, in order: the full-screen episode list,
        // the episode selector, then full screen.
        if (hidePlayerEpisodeList() || hideEpisodeSelectView() || quitFullScreen()) {
            return;
        }

        // Next comes the corner advert's web view, if it is shown. It is closed before Back can
        // leave the page.
        if (mAdvManager != null && mAdvManager.isCornerWebViewVisible()) {
            mAdvManager.hideCornerWebView();
            return;
        }

        // Only a Back that reaches this point is reported, and the default handling then leaves
        // the activity.
        UserBehaviorStatUtils.sendTvDetailsBackClick(mIsThemeMode);

        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Losing focus needs nothing. On regaining focus, the focus target is set again for the
        // current mode.
        if (!hasFocus) {
            return;
        }

        if (mIsFullScreenMode) {
            if (mPlayButton != null) {
                mPlayButton.requestFocus();
            }
        } else {
            // In details mode the right page is widened to the screen width first, then focus goes
            // to the framed player.
            updateDetailsWidth();

            if (mPlayerContainer != null) {
                mPlayerContainer.requestFocus();

                // The video view must not take focus in framed mode, or D-pad keys would bypass
                // the player container's handling.
                if (mVideoView != null && mVideoView.isFocusable()) {
                    Log.d(TAG, "onWindowFocusChanged: mVideoView focusable, clear!!!");
                    mVideoView.setFocusable(false);
                    mVideoView.setFocusableInTouchMode(false);
                }

                Log.d(TAG, "onWindowFocusChanged: mPlayerContainer requestfocus");
            }
        }

        // Focus links are set again after every focus change, because the views they reference may
        // have changed.
        initFocusOrder();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean res = false;

        Log.d(TAG, "dispatchKeyEvent: res=" + res + ", event=" + event);

        // Back is left to the default path so that onBackPressed handles it. Every other key
        // passes through the helpers below.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // In full screen with neither the bars nor the episode list shown, the video
                // view's key listener does the seeking, so focus is pulled back to it if it
                // drifted.
                if (mIsFullScreenMode
                        && !isPlayerControlBarVisible()
                        && !isPlayerEpisodeVisible()
                        && mVideoView != null
                        && !mVideoView.hasFocus()) {
                    Log.w(TAG, "dispatchKeyEvent: mVideoView not focused!!!");
                    mVideoView.requestFocus();
                }
            }

            // The framed player's right-key handling runs first and ends routing when it consumes
            // the key.
            if (onPlayerContainerKey(event.getKeyCode(), event)) {
                return true;
            }

            // Plain | rather than || makes every helper see every event, so each can update its
            // own state, for example hiding the selector after it lost focus, even when an earlier
            // helper consumed the key.
            res = isPlayButtonKeyEvent(event) | isEpisodeSelectorKeyEvent(event) |
                    isRelativeGridKeyEvent(event) | isDetailsEpisodeListKeyEvent(event);
            // Checked after the others. It handles right from the framed player only when the
            // album has exactly one episode.
            res |= isNextFocusRelativeGrid(event);

            // When the video view has focus, its own key listener uses mKeyDownTime, so the key-up
            // is not swallowed here.
            if (mVideoView != null && mVideoView.hasFocus()) {
                Log.d(TAG, "dispatchKeyEvent: mVideoView, event=" + event);
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                // A key-up whose down time matches a consumed key-down is consumed too, so the
                // view that just received focus does not see a stray release.
                if (mKeyDownTime == event.getDownTime()) {
                    mKeyDownTime = 0;
                    res = true;
                }
            }
        }

        // Anything no helper consumed goes to the default dispatch and focus search.
        if (!res) {
            res = super.dispatchKeyEvent(event);
        }

        return res;
    }

    /**
     * When the play button has focus and left or right has no neighbour to move to, the key shows
     * the bars again and restarts their hide timer. Left counts as an edge only when the episode
     * button is gone; right counts when the next button is gone or disabled. Returns true for that
     * key-down and for the key-up with the same down time.
     */
    private boolean isPlayButtonKeyEvent(KeyEvent event) {
        boolean res = false;
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        if (action == KeyEvent.ACTION_DOWN) {
            if (mPlayButton.hasFocus()) {
                Log.d(TAG, "isPlayButtonKeyEvent: event=" + event);

                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                        && mEpisodeButton.getVisibility() == View.GONE) {
                    // Recorded so the matching release is consumed as well; the field is not
                    // cleared afterwards.
                    mPlayKeyDownTime = event.getDownTime();
                    showPlayerBars(true);
                    res = true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                        && (mNextButton.getVisibility() == View.GONE || !mNextButton.isEnabled())) {
                    mPlayKeyDownTime = event.getDownTime();
                    showPlayerBars(true);
                    res = true;
                }
            }
        } else if (action == KeyEvent.ACTION_UP) {
            if (mPlayKeyDownTime == event.getDownTime()) {
                res = true;
            }
        }

        Log.d(TAG, "isPlayButtonKeyEvent: res=" + res);

        return res;
    }

    /**
     * Acts only on a change from the stored state, so repeated notices with the same connectivity
     * do nothing. On reconnect it resumes what the loss paused, starts a player whose file URL
     * arrived offline, resumes a pre-roll advert and restarts a load that began offline. On loss
     * it pauses a playing video and a pre-roll advert, and marks the video so it can be resumed.
     */
    private void changePlayerStateAfterNetworkStateChanged() {
        if (Utils.isNetworkConnected(this)) {
            if (!mIsNetworkAvailable) {
                mIsNetworkAvailable = true;

                if (mIsPlayerPausedAfterNetworkInavailable) {
                    Log.d(TAG, "network connection resume, start player that paused by network inavailable.");

                    // onPlayPause resumes here because the player is in its paused state.
                    onPlayPause();
                    mIsPlayerPausedAfterNetworkInavailable = false;
                }

                // Set by onQueryVideoFile when the file URL arrived offline; loading is started
                // again now.
                if (mNetworkInavailableCausePlayerNotStart) {
                    Log.d(TAG, "network connection resume, start player that has not started yet.");

                    mNetworkInavailableCausePlayerNotStart = false;
                    startVideoPlay();
                }

                if (mIsPreAdvShown && mAdvManager != null) {
                    Log.d(TAG, "network connection resume, continue pre adv.");

                    mAdvManager.preAdvResume(false);
                }

                // A start made offline sent only the information requests, so the whole start is
                // repeated.
                if (mPlayerStartWithoutNetwork) {
                    mPlayerStartWithoutNetwork = false;
                    Log.d(TAG, "network connection resume, start from beggining...");

                    startToPlayVideo(mVideoId, mVideoIdx);
                }
            }
        } else {
            if (mIsNetworkAvailable) {
                mIsNetworkAvailable = false;

                // Only a player that is actually playing is marked, so a video the user paused
                // stays paused after reconnecting.
                if (mVideoView != null && mVideoView.isPlaying()) {
                    mIsPlayerPausedAfterNetworkInavailable = true;

                    Log.d(TAG, "network connection down, pause player if playing.");

                    onPlayPause();
                }

                if (mIsPreAdvShown && mAdvManager != null) {
                    Log.d(TAG, "network connection down, pause pre adv.");

                    mAdvManager.preAdvPause(false);
                }
            }
        }
    }

    /**
     * With a single-episode album there is no details episode list to the right of the framed
     * player, so a right key-down moves focus straight to the second page. In theme mode the web
     * view takes focus and the page scrolls, but false is returned so the normal dispatch also
     * runs. Otherwise the grid takes focus, and the key and its release are consumed.
     */
    private boolean isNextFocusRelativeGrid(KeyEvent event) {
        boolean res = false;

        if (!mIsFullScreenMode
                && mVideoEpisodeList != null && mVideoEpisodeList.size() == 1
                && mPlayerContainer != null && mPlayerContainer.hasFocus()) {

            int action = event.getAction();
            int keyCode = event.getKeyCode();

            if (action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (mIsThemeMode) {
                        if (mThemeWebView != null) {
                            mThemeWebView.requestFocus();

                            scrollPageRight();
                        }

                        res = false;
                    } else {
                        if (mGridLayout != null) {
                            mGridLayout.requestFocus();

                            // Stored so dispatchKeyEvent also consumes the release of this key.
                            mKeyDownTime = event.getDownTime();
                            res = true;
                        }
                    }
                }
            }
        }

        Log.d(TAG, "isNextFocusRelativeGrid: res=" + res + ", mIsThemeMode=" + mIsThemeMode);

        return res;
    }

    /**
     * While the selector overlay is shown and focused, up moves focus to the last item of the
     * details list and is consumed along with its release. If the overlay is visible without
     * focus, it is hidden on the next key event of any kind.
     */
    private boolean isEpisodeSelectorKeyEvent(KeyEvent event) {
        boolean res = false;

        int action = event.getAction();

        if (mEpisodeSelectView != null && mEpisodeSelectView.getVisibility() == View.VISIBLE) {
            if (mEpisodeSelectView.hasFocus()) {
                if (action == KeyEvent.ACTION_DOWN) {
                    int keyCode = event.getKeyCode();

                    if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        if (mEpisodeList != null) {
                            mEpisodeList.setChildFocus(mEpisodeList.getLastChildPosition());
                        }

                        mKeyDownTime = event.getDownTime();
                        res = true;
                    }
                }
            } else {
                // Focus has left the overlay, for example through a click or a focus search, so it
                // is closed.
                mEpisodeSelectView.setVisibility(View.GONE);
            }
        }

        Log.d(TAG, "isEpisodeSelectorKeyEvent: res=" + res);

        return res;
    }

    /**
     * Left in the details list scrolls the page back but is not consumed, so focus still moves
     * normally. Down on the last item moves focus to the selector button, whose focus listener
     * then opens the selector overlay; that key and its release are consumed.
     */
    private boolean isDetailsEpisodeListKeyEvent(KeyEvent event) {
        boolean res = false;

        int action = event.getAction();

        if (mEpisodeList != null && mEpisodeList.hasFocus()) {
            int keyCode = event.getKeyCode();

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (action == KeyEvent.ACTION_DOWN) {
                    scrollPageLeft();
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (action == KeyEvent.ACTION_DOWN) {
                    if (mEpisodeList.reatchDetailsEpisodeListBottom()) {
                        Log.d(TAG, "isDetailsEpisodeListKeyEvent!!!!!!!");

                        mKeyDownTime = event.getDownTime();

                        if (mEpisodeSelector != null) {
                            mEpisodeSelector.requestFocus();
                        }

                        res = true;
                    }
                }
            }
        }

        Log.d(TAG, "isDetailsEpisodeListKeyEvent: res=" + res);

        return res;
    }

    /**
     * Returns true for any left key event, down or up, while the full-screen episode list has
     * focus.
     */
    private boolean isPlayerEpisodeKeyEvent(KeyEvent event) {
        boolean res = false;

        if (mPlayerEpisodeList != null && mPlayerEpisodeList.hasFocus()) {
            Log.d(TAG, "isPlayerEpisodeKeyEvent: event=" + event);
            int keyCode = event.getKeyCode();

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                res = true;
            }
        }

        Log.d(TAG, "isPlayerEpisodeKeyEvent: res=" + res);

        return res;
    }

    /**
     * Handles keys inside the related grid. Right on an unscrolled page scrolls to the second page
     * and pauses playback. Left at the grid's left edge scrolls back and moves focus: to the
     * framed player for albums of at most one episode, otherwise to the current item of the
     * details episode list. Up on the top row and down on the bottom row are consumed, both down
     * and up, so focus cannot leave the grid vertically.
     */
    private boolean isRelativeGridKeyEvent(KeyEvent event) {
        boolean res = false;

        if (mGridLayout != null && mGridLayout.hasFocus() && mScrollView != null) {
            int scrollX = mScrollView.getScrollX();

            int action = event.getAction();
            int keyCode = event.getKeyCode();

            // A scroll offset of 0 means the second page is not yet in view.
            if (scrollX == 0 && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && action == KeyEvent.ACTION_DOWN) {
                scrollPageRight();
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (action == KeyEvent.ACTION_DOWN) {
                    if (mGridLayout != null) {
                        if (mGridLayout.reatchLeftFocus()) {
                            if (scrollX > 0) {
                                scrollPageLeft();
                            }

                            if (mVideoEpisodeList != null) {
                                // No details episode list is shown for such albums, so the framed
                                // player is the left neighbour.
                                if (mVideoEpisodeList.size() <= 1) {
                                    if (mPlayerContainer != null) {
                                        mPlayerContainer.requestFocus();

                                        mKeyDownTime = event.getDownTime();
                                        res = true;
                                    }
                                } else {
                                    if (mEpisodeSelectView != null) {
                                        int currentPage = mEpisodeSelectView.getCurrentPage();

                                        Log.d(TAG, "onPlayerContainerKey: select=" + currentPage
                                                + ", mDetailsEpisodeSelectorPage=" + mDetailsEpisodeSelectorPage);

                                        // If the selector was paged away from the page that is
                                        // shown, the details list is rebuilt around the current
                                        // episode before it takes focus.
                                        if (currentPage != mDetailsEpisodeSelectorPage) {
                                            updateDetailsEpisodeList();

                                            if (mEpisodeList != null) {
                                                mEpisodeList.setChildFocus(mDetailsEpisodeListCurrentIndex);
                                            }

                                            res = true;
                                        } else {
                                            // Same page: the list only scrolls so the current item
                                            // is visible, then focuses it.
                                            if (mEpisodeList != null) {
                                                mEpisodeList.scrollToItemIfNeed(mDetailsEpisodeListCurrentIndex);
                                                mEpisodeList.setChildFocus(mDetailsEpisodeListCurrentIndex);

                                                res = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // These two return before logging and without checking the action, so the key-up
                // is consumed as well.
                if (mGridLayout != null && mGridLayout.isFocusOnTopItem()) {
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (mGridLayout != null && mGridLayout.isFocusOnBottomItem()) {
                    return true;
                }
            }
        }

        Log.d(TAG, "isRelativeGridKeyEvent: res=" + res);

        return res;
    }

    /**
     * Returns both scrollers to their start, posted so the scroll runs after pending layout. It
     * resumes the pre-roll advert or the video only if scrollPageRight had paused one.
     */
    private void scrollPageLeft() {
        if (mScrollView != null) {
            mScrollView.post(new Runnable() {
                public void run() {
                    mScrollView.smoothScrollTo(0, 0);
                }
            });
        }

        if (mGridScroller != null) {
            mGridScroller.post(new Runnable() {
                public void run() {
                    mGridScroller.scrollTo(0, 0);
                }
            });
        }

        if (mPlayerPausedAfterScrollOutOfScreen) {
            Log.d(TAG, "scrollPageLeft...");

            if (mIsPreAdvShown) {
                mAdvManager.preAdvResume(false);
            } else {
                if (mVideoView != null) {
                    mVideoView.start();
                }
            }

            // Both flags are cleared so a second scroll left does not resume again.
            mPlayerPausedAfterScrollOutOfScreen = false;
        }

        mPlayerScrollOutOfScreen = false;
    }

    /**
     * Scrolls the outer scroller to the left edge of the right container, so the second page fills
     * the screen, then pauses the pre-roll advert or a playing video. mPlayerScrollOutOfScreen is
     * set either way, so content that starts later is paused by onPrepared or onPreAdvShown.
     */
    private void scrollPageRight() {
        if (mRightContainer != null) {
            // Captured in a final local so the posted runnable can use it.
            final int scrollX = mRightContainer.getLeft();
            if (mScrollView != null) {
                mScrollView.post(new Runnable() {
                    public void run() {
                        mScrollView.smoothScrollTo(scrollX, 0);
                    }
                });
            }
        }

        Log.d(TAG, "scrollPageRight...");

        if (mIsPreAdvShown) {
            mAdvManager.preAdvPause(false);

            mPlayerPausedAfterScrollOutOfScreen = true;
        } else {
            // A video that is already paused is not marked, so scrolling back does not start it.
            if (mVideoView != null && mVideoView.isPlaying()) {
                mVideoView.pause();

                mPlayerPausedAfterScrollOutOfScreen = true;
            }
        }

        mPlayerScrollOutOfScreen = true;
    }

    /**
     * Widens the right container to at least the screen width, so scrolling to its left edge shows
     * a whole page. For example, a measured 1500 on a 1920-wide screen becomes 1920, while 2400 is
     * left alone.
     */
    private void updateDetailsWidth() {
        if (mRightContainer != null) {
            int width = mRightContainer.getMeasuredWidth();

            if (width < Globals.gScreenWidth) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mRightContainer.getLayoutParams();
                params.width = Globals.gScreenWidth;

                mRightContainer.setLayoutParams(params);
            }
        }
    }

    /**
     * In framed mode, right from the favourite button and left from the details episode list both
     * lead to the player container.
     */
    private void initFocusOrder() {
        if (!mIsFullScreenMode) {
            if (mDetailsFavorityButton != null) {
                mDetailsFavorityButton.setNextFocusRightId(R.id.details_player_container_id);
            }

            if (mEpisodeList != null) {
                mEpisodeList.setNextFocusLeftId(R.id.details_player_container_id);
            }
        }
    }

    /**
     * Finds and sizes every view. All later methods, and getIntentInfo in onCreate, assume these
     * fields are set.
     */
    private void initContentView() {
        initInfoView();

        initRelatives();

        initEpisodeLayout();

        initPlayerView();

        initOtherView();
    }

    /**
     * Finds the page containers and the info panel, scales their sizes, and connects the favourite
     * and full-screen buttons to onFavority and onFullScreen.
     */
    private void initInfoView() {
        mRootView = (RelativeLayout) findViewById(R.id.details_root_view_id);
        mScrollView = (HorizontalScrollView) findViewById(R.id.details_scroll_id);
        mRightContainer = (RelativeLayout) findViewById(R.id.details_right_container_id);
        mDetailsContainer = (RelativeLayout) findViewById(R.id.details_container_id);
        mThemeImageView = (ImageView) findViewById(R.id.details_theme_image_id);

        RelativeLayout infoContainer = (RelativeLayout) findViewById(R.id.details_info_container_id);
        RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams)infoContainer.getLayoutParams();
        // For example, 1221 at a scale of 1.5 gives 1831 after truncation.
        infoParams.width = (int)(INFO_CONTAINER_WIDTH * Globals.gScreenScale);
        infoContainer.setLayoutParams(infoParams);

        // The info panel is kept out of focus so D-pad moves skip over it.
        infoContainer.setFocusable(false);
        infoContainer.setFocusableInTouchMode(false);

        RelativeLayout infoSubConteiner = (RelativeLayout) findViewById(R.id.details_info_subcontainer_id);
        RelativeLayout.LayoutParams subcontainerParams = (RelativeLayout.LayoutParams)infoSubConteiner.getLayoutParams();
        subcontainerParams.width = (int)(DETAILS_INFO_SUBCONTAINER_WIDTH * Globals.gScreenScale);
        subcontainerParams.height = (int)(DETAILS_INFO_SUBCONTAINER_HEIGHT * Globals.gScreenScale);
        subcontainerParams.leftMargin = (int)(DETAILS_INFO_SUBCONTAINER_LEFT_MARGIN * Globals.gScreenScale);
        subcontainerParams.bottomMargin = (int)(DETAILS_INFO_SUBCONTAINER_BOTTOM_MARGIN * Globals.gScreenScale);

        infoSubConteiner.setLayoutParams(subcontainerParams);

        mDetailsTitle = (TextView) findViewById(R.id.details_title_id);
        // COMPLEX_UNIT_PX applies the scaled design size as exact pixels, so 50 at a scale of 1.5
        // gives 75 px.
        mDetailsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DETAILS_TITLE_SIZE * Globals.gScreenScale);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mDetailsTitle.getLayoutParams();
        params.topMargin = (int)(DETAILS_TITLE_TOP_MARGIN * Globals.gScreenScale);
        params.leftMargin = (int)(DETAILS_TITLE_LEFT_MARGIN * Globals.gScreenScale);

        mDetailsTitle.setLayoutParams(params);

        // Used for both width and height, which keeps the button square.
        int width = (int)(DETAILS_FAVORITY_BUTTON_WIDTH_HEIGHT * Globals.gScreenScale);

        mDetailsFavorityButton = (VogueFavoriteButton) findViewById(R.id.details_favorite_button_id);
        params = (RelativeLayout.LayoutParams)mDetailsFavorityButton.getLayoutParams();
        params.leftMargin = (int)(DETAILS_FAVORITY_BUTTON_LEFT_MARGIN * Globals.gScreenScale);
        params.topMargin = (int)(DETAILS_FAVORITY_BUTTON_TOP_MARGIN * Globals.gScreenScale);
        params.width = width;
        params.height = width;

        mDetailsFavorityButton.setLayoutParams(params);
        mDetailsFavorityButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onFavority();
            }
        });

        // One scaled padding value is shared by the issue label, update date and brief, so their
        // left edges line up.
        int margin = (int)(DETAILS_SUBINFO_HORIZONTAL_PADDING * Globals.gScreenScale);

        mCurrentIssue = (TextView) findViewById(R.id.details_issue_id);
        mCurrentIssue.setTextSize(TypedValue.COMPLEX_UNIT_PX, DETAILS_ISSUE_SIZE * Globals.gScreenScale);

        params = (RelativeLayout.LayoutParams)mCurrentIssue.getLayoutParams();
        params.leftMargin = margin;
        mCurrentIssue.setLayoutParams(params);

        int verticalMargin = (int)(DETAILS_INFO_VERTICAL_MARGIN * Globals.gScreenScale);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.details_stat_info_id);
        params = (RelativeLayout.LayoutParams)layout.getLayoutParams();
        params.topMargin = verticalMargin;

        layout.setLayoutParams(params);

        mUpdateDate = (TextView) findViewById(R.id.details_update_info_id);
        mUpdateDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, DETAILS_SUB_INFO_SIZE * Globals.gScreenScale);

        params = (RelativeLayout.LayoutParams)mUpdateDate.getLayoutParams();
        params.leftMargin = margin;
        mUpdateDate.setLayoutParams(params);
        // The update icon is scaled like the text that follows it.
        setCompoundDrawableLeft(mUpdateDate, R.drawable.details_update_icon_tv);

        mShowCount = (TextView) findViewById(R.id.details_count_info_id);

        mBrief = (TextView) findViewById(R.id.details_brief_id);
        mBrief.setTextSize(TypedValue.COMPLEX_UNIT_PX, DETAILS_SUB_INFO_SIZE * Globals.gScreenScale);

        params = (RelativeLayout.LayoutParams)mBrief.getLayoutParams();
        params.leftMargin = margin;
        params.rightMargin = margin;
        params.topMargin = verticalMargin;
        mBrief.setLayoutParams(params);

        int fullSceenBtnWidth = (int)(DETAILS_FULLSCREEN_BUTTON_WIDTH_HEIGHT * Globals.gScreenScale);

        mFullScreenBtn = (ImageView) findViewById(R.id.details_fullscreen_button_id);
        params = (RelativeLayout.LayoutParams)mFullScreenBtn.getLayoutParams();
        params.width = fullSceenBtnWidth;
        params.height = fullSceenBtnWidth;
        params.rightMargin = (int)(DETAILS_FULLSCREEN_BUTTON_RIGHT_MARGIN * Globals.gScreenScale);
        params.topMargin = (int)(DETAILS_FULLSCREEN_BUTTON_TOP_MARGIN * Globals.gScreenScale);

        mFullScreenBtn.setLayoutParams(params);
        mFullScreenBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onFullScreen();
            }
        });

        mNotifyView = (PlayerAnimationView)findViewById(R.id.player_fullscreen_notify_id);
    }

    /**
     * Finds the framed player and its bars, scales them, and connects the play, next, episode and
     * favourite buttons and the seek bar.
     */
    private void initPlayerView() {
        mPlayerContainer = (RelativeLayout) findViewById(R.id.details_player_container_id);
        // Clicking the framed player turns its hint off and enters full screen.
        mPlayerContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mNotifyView != null) {
                    mNotifyView.disableNotification();
                }

                onFullScreen();
            }
        });
        // Runs on both gaining and losing focus. The hint follows focus outside full screen, and
        // both scrollers return to the start with the scroll flags cleared.
        mPlayerContainer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (mNotifyView != null) {
                    mNotifyView.showNotification(!mIsFullScreenMode && hasFocus);
                }

                if (!mIsFullScreenMode && mScrollView != null && mGridScroller != null) {
                    mPlayerPausedAfterScrollOutOfScreen = false;
                    mPlayerScrollOutOfScreen = false;
                    mScrollView.post(new Runnable() {
                        public void run() {
                            mScrollView.smoothScrollTo(0, 0);
                        }
                    });

                    mGridScroller.post(new Runnable() {
                        public void run() {
                            mGridScroller.scrollTo(0, 0);
                        }
                    });
                }
            }
        });

        // The video view is used both for the feature and, through initAdv, as the advert layout's
        // host.
        mVideoView = (SyrerioPlayerView) findViewById(R.id.player_video_view_id);

        mPlayerTitleBar = (RelativeLayout) findViewById(R.id.player_titlebar_id);
        RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams)mPlayerTitleBar.getLayoutParams();
        barParams.height = (int)(PLAYER_TITLE_BAR_HEIGHT * Globals.gScreenScale);

        mPlayerTitleBar.setLayoutParams(barParams);

        mPlayerTitle = (TextView) findViewById(R.id.player_title_id);
        mPlayerTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, PLAYER_TITLE_SIZE * Globals.gScreenScale);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mPlayerTitle.getLayoutParams();
        params.height = (int)(PLAYER_TITLE_HEIGHT * Globals.gScreenScale);

        mPlayerTitle.setLayoutParams(params);

        int width = (int)(PLAYER_FAVORITY_WIDTH_HEIGHT * Globals.gScreenScale);

        mPlayerFavorityButton = (ImageView) findViewById(R.id.player_favority_button_id);
        params = (RelativeLayout.LayoutParams)mPlayerFavorityButton.getLayoutParams();
        params.width = width;
        params.height = width;
        params.rightMargin = (int)(PLAYER_FAVORITY_RIGHT_MARGIN * Globals.gScreenScale);
        params.bottomMargin = (int)(PLAYER_FAVORITY_BOTTOM_MARGIN * Globals.gScreenScale);

        mPlayerFavorityButton.setLayoutParams(params);
        mPlayerFavorityButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onFavority();
            }
        });

        mPlayerControlBar = (RelativeLayout) findViewById(R.id.player_controlbar_container_id);
        RelativeLayout.LayoutParams controlParams = (RelativeLayout.LayoutParams)mPlayerControlBar.getLayoutParams();
        controlParams.height = (int)(PLAYER_CONTROL_BAR_CONTAINER_HEIGHT * Globals.gScreenScale);

        mPlayerControlBar.setLayoutParams(controlParams);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.player_controlbar_id);
        params = (RelativeLayout.LayoutParams)layout.getLayoutParams();
        params.height = (int)(PLAYER_CONTROL_BAR_HEIGHT * Globals.gScreenScale);

        layout.setLayoutParams(params);

        mPlayerTime = (TextView) findViewById(R.id.player_time_id);
        mPlayerTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, PLAYER_TIME_SIZE * Globals.gScreenScale);

        params = (RelativeLayout.LayoutParams)mPlayerTime.getLayoutParams();
        params.leftMargin = (int)(PLAYER_TIME_LEFT_MARGIN * Globals.gScreenScale);
        mPlayerTime.setLayoutParams(params);

        // The play button is larger than the next and episode buttons, which share the smaller
        // size and a horizontal margin.
        width = (int)(PLAYER_PLAY_BUTTON_WIDTH_HEIGHT * Globals.gScreenScale);

        mPlayButton = (ImageView) findViewById(R.id.player_play_button_id);
        params = (RelativeLayout.LayoutParams)mPlayButton.getLayoutParams();
        params.width = width;
        params.height = width;

        mPlayButton.setLayoutParams(params);
        mPlayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onPlayPause();
            }
        });

        width = (int)(PLAYER_BUTTON_WIDTH_HEIGHT * Globals.gScreenScale);
        int leftMargin = (int)(PLAYER_BUTTON_HORIZONTAL_MARGIN * Globals.gScreenScale);

        mNextButton = (ImageView) findViewById(R.id.player_next_button_id);
        params = (RelativeLayout.LayoutParams)mNextButton.getLayoutParams();
        params.width = width;
        params.height = width;
        params.leftMargin = leftMargin;

        mNextButton.setLayoutParams(params);

        mNextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onPlayNext();
            }
        });

        mEpisodeButton = (ImageView) findViewById(R.id.player_episode_button_id);
        params = (RelativeLayout.LayoutParams)mEpisodeButton.getLayoutParams();
        params.width = width;
        params.height = width;
        params.rightMargin = leftMargin;

        mEpisodeButton.setLayoutParams(params);
        mEpisodeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onEpisode();
            }
        });

        mSeekBar = (SeekBar)findViewById(R.id.player_seekbar_id);
        // The thumb drawable is rebuilt from its bitmap at the scaled size before the bar's height
        // is set to the scaled thumb height.
        setSeekbarThumb();

        params = (RelativeLayout.LayoutParams)mSeekBar.getLayoutParams();
        params.height = (int)(PLAYER_SEEKBAR_THUMB_WIDTH_HEIGHT * Globals.gScreenScale);

        mSeekBar.setLayoutParams(params);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "onStopTrackingTouch...");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "onStartTrackingTouch...");
            }

            // Only changes made by the user seek. updatePlayerTime sets progress from code, which
            // arrives with fromUser false and so does not seek back.
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                Log.d(TAG, "onProgressChanged: progress=" + progress + ", fromUser=" + fromUser);

                if (fromUser) {
                    // Showing the bars here restarts their 7 s hide timer while the user drags.
                    showPlayerBars(true);

                    if (mVideoView != null) {
                        mVideoView.seekTo(progress);
                    }

                    showSeekbarHints(true);
                }
            }
        });

        // Hint label that showSeekbarHints moves above the thumb.
        mSeekBarHints = (TextView)findViewById(R.id.player_seek_hints_id);
        mSeekBarHints.setTextSize(TypedValue.COMPLEX_UNIT_PX, PLAYER_HINTS_SIZE * Globals.gScreenScale);

        params = (RelativeLayout.LayoutParams)mSeekBarHints.getLayoutParams();
        params.width = (int)(PLAYER_SEEKBAR_HINTS_WIDTH * Globals.gScreenScale);
        params.height = (int)(PLAYER_SEEKBAR_HINTS_HEIGHT * Globals.gScreenScale);;

        mSeekBarHints.setLayoutParams(params);


        // Large full-screen label for the seek target during key seeking.
        mPlayerFullScreenTime = (TextView)findViewById(R.id.player_fullscreen_time_id);
        mPlayerFullScreenTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, PLAYER_FULLSCREEN_TIME_SIZE * Globals.gScreenScale);


        // The container is wider than the circular list inside it, which leaves a margin around
        // the list.
        mPlayerEpisodeListContainer = (RelativeLayout) findViewById(R.id.player_episode_list_container_id);
        RelativeLayout.LayoutParams listContainerParams = (RelativeLayout.LayoutParams)mPlayerEpisodeListContainer.getLayoutParams();

        listContainerParams.width = (int)(PLAYER_EPISODE_LIST_CONTAINER_WIDTH * Globals.gScreenScale);

        mPlayerEpisodeListContainer.setLayoutParams(listContainerParams);

        mPlayerEpisodeList = (VogueCircleListView) findViewById(R.id.player_episode_list_id);
        RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams)mPlayerEpisodeList.getLayoutParams();

        listParams.width = (int)(PLAYER_EPISODE_LIST_WIDTH * Globals.gScreenScale);

        mPlayerEpisodeList.setLayoutParams(listParams);
    }

    /**
     * Sizes the related-videos area and configures the theme web view, which runs JavaScript, uses
     * a wide viewport with zoom controls, and loads without cache.
     */
    private void initRelatives() {
        int margin = (int) (DETAILS_CONTAINER_HORIZONTAL_MARGIN * Globals.gScreenScale);

        mRelativesContainer = (RelativeLayout) findViewById(R.id.details_relatives_container_id);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mRelativesContainer.getLayoutParams();
        params.leftMargin = margin;
        params.rightMargin = margin;

        mRelativesContainer.setLayoutParams(params);

        TextView tv = (TextView) findViewById(R.id.details_relatives_label_id);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DETAILS_LABEL_SIZE * Globals.gScreenScale);

        params = (RelativeLayout.LayoutParams)tv.getLayoutParams();
        params.topMargin = (int)(DETAILS_ISSUE_LABEL_TOP_MARGIN * Globals.gScreenScale);
        tv.setLayoutParams(params);

        mGridScroller = (HorizontalScrollView) findViewById(R.id.relatives_grid_scroller_id);
        params = (RelativeLayout.LayoutParams)mGridScroller.getLayoutParams();
        // The grid shares its top and bottom margins with the framed player and the info panel, so
        // the pages line up.
        params.topMargin = (int)(DETAILS_FAVORITY_BUTTON_TOP_MARGIN * Globals.gScreenScale);
        params.bottomMargin = (int)(DETAILS_INFO_SUBCONTAINER_BOTTOM_MARGIN * Globals.gScreenScale);

        mGridScroller.setLayoutParams(params);

        mGridLayout = (VogueGridView) findViewById(R.id.details_relatives_grid_id);

        mThemeWebView = (WebView)findViewById(R.id.details_theme_webview_id);
        RelativeLayout.LayoutParams webParams = (RelativeLayout.LayoutParams)mThemeWebView.getLayoutParams();

        WebSettings webSettings = mThemeWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);

        // The client keeps page navigation inside this web view; its finished callback only calls
        // the base.
        mThemeWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        mThemeWebView.setWebChromeClient(new WebChromeClient());
        mThemeWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // When the web view loses focus, the page scrolls back and playback paused by the scroll
        // resumes.
        mThemeWebView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d(TAG, "mThemeWebView, onFocusChange, hasFocus=" + hasFocus);

                if (!hasFocus) {
                    scrollPageLeft();
                }
            }
        });
    }

    /**
     * Sizes the details episode list and its selector button, and connects the selector overlay so
     * that choosing a page rebuilds the list for that page.
     */
    private void initEpisodeLayout() {
        mEpisodeListContainer = (RelativeLayout) findViewById(R.id.details_episode_container_id);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mEpisodeListContainer.getLayoutParams();
        params.leftMargin = (int)(DETAILS_CONTAINER_HORIZONTAL_MARGIN * Globals.gScreenScale);
        params.bottomMargin = (int)(DETAILS_INFO_SUBCONTAINER_BOTTOM_MARGIN * Globals.gScreenScale);
        mEpisodeListContainer.setLayoutParams(params);

        mLatestIssue = (TextView) findViewById(R.id.details_latest_issue_id);
        mLatestIssue.setTextSize(TypedValue.COMPLEX_UNIT_PX, DETAILS_LABEL_SIZE * Globals.gScreenScale);

        params = (RelativeLayout.LayoutParams)mLatestIssue.getLayoutParams();
        params.topMargin = (int)(DETAILS_ISSUE_LABEL_TOP_MARGIN * Globals.gScreenScale);
        mLatestIssue.setLayoutParams(params);

        // The selector button below the list uses the same scaled width.
        int width = (int)(DETAILS_LIST_WIDTH * Globals.gScreenScale);

        mEpisodeList = (VogueTvListView) findViewById(R.id.details_episode_list_id);

        params = (RelativeLayout.LayoutParams)mEpisodeList.getLayoutParams();
        params.width = width;
        params.height = (int)(DETAILS_LIST_HEIGHT * Globals.gScreenScale);

        mEpisodeList.setLayoutParams(params);

        mEpisodeSelector = (ImageView)findViewById(R.id.details_episode_selector_id);
        mEpisodeSelector.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View arg0, boolean hasFocus) {
                // This runs, and sends its statistic, only when the button gains focus while the
                // overlay is closed, so focus coming back from the overlay does not reopen it.
                if (hasFocus && mEpisodeSelectView.getVisibility() != View.VISIBLE) {
                    // Focus landing on the button, for example after down at the bottom of the
                    // list, reports the press and opens the overlay beneath it.
                    UserBehaviorStatUtils.sendDetailsEpisodeButtonStat(mVideoId, mVideoIdx);
                    onEpisodeSelector();
                }
            }
        });

        params = (RelativeLayout.LayoutParams)mEpisodeSelector.getLayoutParams();
        params.width = width;
        params.height = (int)(DETAILS_EPISODE_SELECTOR_HEIGHT * Globals.gScreenScale);

        mEpisodeSelector.setLayoutParams(params);

        mEpisodeSelectView = (VogueEpisodeSelectorView)findViewById(R.id.details_episode_list_select_view_id);
        // A page change in the overlay shows that page, while mEpisodeListPosition stays on the
        // playing episode.
        mEpisodeSelectView.setOnEpisodesSegmentChange(new VogueEpisodeSelectorView.OnEpisodesSegmentChange() {
            @Override
            public void onSegmentChanged(int segment) {
                setDetailsEpisodeList(segment);
            }
        });
    }

    /**
     * Sizes the buffering dialog and the favourite toast, and fetches the shared timer.
     */
    private void initOtherView() {
        mBufferingDialog = (VogueBufferingDialog)findViewById(R.id.details_buffering_dialog_id);
        RelativeLayout.LayoutParams bufferingDialogParams = (RelativeLayout.LayoutParams)mBufferingDialog.getLayoutParams();
        bufferingDialogParams.width = (int)(DETAILS_BUFFERING_DIALOG_WIDTH * Globals.gScreenScale);
        bufferingDialogParams.height = (int)(DETAILS_BUFFERING_DIALOG_HEIGHT * Globals.gScreenScale);
        bufferingDialogParams.topMargin = (int)(DETAILS_BUFFERING_DIALOG_TOP_MARGIN * Globals.gScreenScale);

        mBufferingDialog.setLayoutParams(bufferingDialogParams);

        mImageToast = (VogueToastImageView) findViewById(R.id.details_favority_notify_id);
        RelativeLayout.LayoutParams toastImageParams = (RelativeLayout.LayoutParams)mImageToast.getLayoutParams();
        toastImageParams.width = (int)(DETAILS_TOAST_IMAGE_WIDTH * Globals.gScreenScale);
        toastImageParams.height = (int)(DETAILS_TOAST_IMAGE_HEIGHT * Globals.gScreenScale);

        mImageToast.setLayoutParams(toastImageParams);

        // Must be set before playback starts; the handler's tick message and stopCurrentPlay read
        // it.
        mTimerManager = PlayerTimerManager.getInstance();
    }

    /**
     * Does nothing unless Globals.gHasAdv is set. The manager is created once per activity and
     * given the video view, but the listener is set again on every call, which happens for each
     * video started through startToPlayVideo.
     */
    private void initAdv() {
        if (Globals.gHasAdv) {
            if (mAdvManager == null) {
                mAdvManager = VogueAdvManagerTv.getInstance();
                mAdvManager.initAdvLayout(mVideoView);
            }

            mAdvManager.setOnAdvListener(new OnSyrerioAdvListener() {
                // While the pre-roll advert shows, the bars are hidden, the full-screen episode
                // list is closed with a note to reopen it, and the advert is paused at once if the
                // page is scrolled away from the player.
                public void onPreAdvShown() {
                    if (mNotifyView != null) {
                        mNotifyView.showNotification(false);
                        // The hint is hidden and comes back a second later, but only outside full
                        // screen.
                        mNotifyView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mNotifyView.showNotification(!mIsFullScreenMode);
                            }
                        }, 1000);
                    }

                    showPlayerBars(false);

                    mPreAdvHidePlayerEpisodeList = hidePlayerEpisodeList();

                    if (mPlayerScrollOutOfScreen) {
                        mAdvManager.preAdvPause(false);

                        mPlayerPausedAfterScrollOutOfScreen = true;
                    }
                }

                // The end of the pre-roll advert is what requests the real video file, so with
                // adverts on the feature's loading begins only from here.
                public void onPreAdvCompletion() {
                    mIsPreAdvShown = false;

                    queryVideoFile(mVideoId, mVideoIdx);

                    if (mPreAdvHidePlayerEpisodeList) {
                        showPlayerEpisodeList();

                        mPreAdvHidePlayerEpisodeList = false;
                    }

                    // In full screen the bars are shown again because onPreAdvShown hid them.
                    if (mIsFullScreenMode) {
                        showPlayerBars(true);
                    }
                }

                public void onPauseAdvShown() {

                }

                // Sent through mHandler, so onPlayPause runs on the handler's thread after any
                // messages already queued.
                public void onPauseAdvCompletion() {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MESSAGE_PAUSE_ADV_COMPLETED);
                    }
                }

                public void onCornerAdvShown() {

                }

                public void onCornerAdvCompletion() {

                }

                public void showPlayerBanner(int bannerType, String imgUrl) {

                }

                public void onCornerAdvAction(boolean playNow) {

                }
            });

            // Lays the adverts out for the current framed or full-screen mode.
            mAdvManager.updateLayout(mIsFullScreenMode);
        }
    }

    /**
     * Stops whatever is playing. With adverts on it requests the pre-roll advert and marks it
     * shown at once, and the file query then waits for onPreAdvCompletion. Without adverts the
     * file is queried directly.
     */
    private void startPlayer() {
        if (mVideoView != null) {
            mVideoView.stopPlayback();
        }

        if (Globals.gHasAdv) {
            if (mAdvManager != null) {
                mAdvManager.setPreVoguePlayerListener();
                mAdvManager.queryPreAdv(this, mVideoId, mVideoIdx);

                mIsPreAdvShown = true;
            }
        } else {
            queryVideoFile(mVideoId, mVideoIdx);
        }
    }

    /**
     * The reply arrives as MESSAGE_QUERY_VIDEO_FILE and is handled by onQueryVideoFile.
     */
    protected void queryVideoFile(long vid, int idx) {
        VogueInterfaceManagerTv.queryVideoFileTv(vid, idx, Globals.gToken, mHandler, MESSAGE_QUERY_VIDEO_FILE);
    }

    /**
     * Takes the high-rate URL from the reply, starts loading it and starts the corner advert. Any
     * failure, whether a null reply, a missing data block or a wrong payload type caught below,
     * ends in an info dialog with the server's message, or an empty one if parsing failed before
     * the message was read.
     */
    private void onQueryVideoFile(int result, Object value) {
        boolean res = false;
        String msg = "";

        if (value != null) {
            try {
                JsonTvQueryVideoFile json = (JsonTvQueryVideoFile)value;

                json.getStatus();
                msg = json.getMsg();

                JsonQueryVideoFiles files = json.getDatas();
                if (files != null) {
                    mVideoUrl = files.getHighRateUrl();

                    Log.d(TAG, "onQueryVideoFile: url=" + mVideoUrl);

                    // Offline, the flag makes the reconnect handler call startVideoPlay again once
                    // the network returns; loading is still tried now.
                    if (!mIsNetworkAvailable) {
                        mNetworkInavailableCausePlayerNotStart = true;
                    }

                    startVideoPlay();

                    if (mAdvManager != null) {
                        mAdvManager.startCornerAdv(this, mVideoId, mVideoIdx);
                    }

                    res = true;
                } else {
                    Log.e(TAG, "onQueryVideoFile error: queryVideoFiles null!!!");
                }
            } catch (Exception e) {
                Log.e(TAG, "onQueryVideoFile e:" + e);
            }
        }

        if (!res) {
            Log.e(TAG, "onQueryVideoFile error, value: " + value);

            DialogUtils.showTvInfoDialog(this, msg, null, new DialogUtils.OnDialogListener() {
                @Override
                public void onPositiveListener() {

                }

                @Override
                public void onNegativeListener() {

                }
            });
        }
    }

    /**
     * Attaches the timer and player listeners, then hands mVideoUrl to the player. The listeners
     * are replaced on every call, so each load reports against the current ids.
     */
    private void startVideoPlay() {
        if (mVideoView != null) {
            // Each tick is sent to mHandler so the time display is updated on the handler's
            // thread.
            mVideoView.setPlayerTimer(new PlayerTimerManager.OnPlayerTimerListener() {
                public void onTimer() {
                    mHandler.sendEmptyMessage(MESSAGE_UPDATE_PLAYER_TIME);
                }
            });
            mVideoView.setOnPlayerListener(new SyrerioPlayerView.OnPlayerListener() {

                public void onPlayerStart() {

                }

                // Once the video is prepared, the watch is reported, the hint flashes, the buttons
                // and duration are updated, the video is paused if the page is scrolled away, and
                // the preparing time is reported.
                public void onPrepared() {
                    sendUserWatchVideo();

                    if (mNotifyView != null) {
                        mNotifyView.showNotification(false);
                        mNotifyView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mNotifyView.showNotification(!mIsFullScreenMode);
                            }
                        }, 1000);
                    }

                    if (mVideoView != null) {
                        mVideoView.invalidate();
                    }

                    // The next button follows the current position, which may have changed since
                    // the list was built.
                    updatePlayPauseButton(true);
                    updateNextButton();

                    if (mVideoView != null) {
                        int duration = mVideoView.getDuration();

                        Log.i(TAG, "VogueVideoView duration=" + duration);

                        setDurationTime(duration);
                    }

                    // The page was scrolled right before the video was ready, so it is paused and
                    // marked for scrollPageLeft to resume.
                    if (mPlayerScrollOutOfScreen) {
                        if (mVideoView != null) {
                            mVideoView.pause();
                        }

                        mPlayerPausedAfterScrollOutOfScreen = true;
                    }

                    sendPreparingTimeOut();
                }

                // Buffering events are ignored during the pre-roll advert. The buffering flag is
                // set before the visibility check, so a start event while the video view is hidden
                // is still remembered for later.
                public void onInfo(int what, int extra) {
                    Log.d(TAG, "onInfo: what=" + what + ", extra=" + extra);

                    if (!mIsPreAdvShown) {
                        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                            mIsBuffering = true;
                            if (mVideoView == null || mVideoView.getVisibility() != View.VISIBLE) {
                                return;
                            }

                            // The favourite toast is cancelled so it does not overlap the
                            // buffering dialog.
                            cancelFaovoritiesToast();

                            showBufferingView(true);
                        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                            // Ending buffering always hides the dialog, in either mode.
                            mIsBuffering = false;
                            showBufferingView(false);
                        }
                    }
                }

                public boolean onError(int what, int extra) {
                    UserBehaviorStatUtils.sendPlayerErrorStatData(mVideoId, mVideoIdx, what, extra);

                    return false;
                }

                // A finished video moves on to the next episode, wrapping to the first after the
                // last.
                public void onCompletion() {
                    startToPlayEpisodeNext();
                }

                public void onPlayerPaused() {

                }

                public void onScreenShot(Bitmap bmap) {

                }

                // Reports the URL and its host address when the player gives up waiting for
                // preparation.
                public void onPreparingTimeOut() {
                    UserBehaviorStatUtils.sendPlayerStartTimeoutStatData(mVideoId, mVideoIdx, mVideoUrl,
                            Utils.getHostIpAdds(mVideoUrl));
                }
            });

            // Setting the path begins loading; onPrepared follows when the player is ready.
            mVideoView.setVideoPath(mVideoUrl);
        }
    }

    /**
     * Disables next on the last episode. With 5 episodes, position 4 disables it and position 3
     * enables it.
     */
    private void updateNextButton() {
        if (mVideoEpisodeList != null) {
            int count = mVideoEpisodeList.size();

            if (mNextButton != null) {
                mNextButton.setEnabled(!(mEpisodeListPosition == count - 1));
            }
        }
    }

    /**
     * Reports the preparing time of each prepared video, together with the home page id and name.
     */
    private void sendPreparingTimeOut() {
        long time = mVideoView.getPreparingTime();

        UserBehaviorStatUtils.sendPlayerPreparingStatData(mVideoId, mVideoIdx, time,
                mHomePageId, mHomePageName);
    }

    /**
     * Removes the advert layout; called only when the activity finishes.
     */
    private void stopAdvManager() {
        if (mAdvManager != null) {
            mAdvManager.destroyAdvLayout();
        }
    }

    /**
     * Ends the current video before another starts or the activity finishes. Adverts are stopped,
     * the full-screen episode list is closed and the bars are shown, stop statistics are sent from
     * the shared timer, the position is saved, and the time fields are reset so the bar reads
     * zero.
     */
    private void stopCurrentPlay() {
        if (mAdvManager != null) {
            // The pre-roll advert is reset only if one was requested for this video.
            if (mIsPreAdvShown) {
                mAdvManager.resetPreAdv();
            }

            mAdvManager.stopPauseAdv();
            mAdvManager.stopCornerAdv();
        }

        if (mVideoView != null) {
            if (mIsFullScreenMode) {
                if (mPlayerEpisodeListContainer != null) {
                    mPlayerEpisodeListContainer.setVisibility(View.GONE);
                }

                showPlayerBars(true);
            }

            updatePlayPauseButton(false);

            Log.d(TAG, "stopCurrentPlay...");

            UserBehaviorStatUtils.sendPlayerStopStatData(mVideoId, mVideoIdx,
                    mTimerManager.getTimePlayed(),
                    mTimerManager.getTimeBuffered(),
                    mTimerManager.getBufferingCount(),
                    mHomePageId, mHomePageName);

            // Skipped while the pre-roll advert flag is set, so an interrupted advert leaves no
            // record.
            if (!mIsPreAdvShown) {
                savePlaybackRecord();
            }

            mVideoView.stopPlayback();
        }

        // Cleared after the record is saved, because savePlaybackRecord falls back to these
        // fields.
        mCurrentTime = 0;
        mDuration = 0;
        mVideoUrl = null;

        updatePlayerTime();
    }

    /**
     * Builds a record from the player's live position and duration, falling back to the cached
     * fields only when the view is gone. The image comes from the episode list when the item at
     * the current position is this video, and the name and user id are added once details have
     * loaded.
     */
    private void savePlaybackRecord() {
        int current = mCurrentTime;
        int duration = mDuration;

        if (mVideoView != null) {
            current = mVideoView.getCurrentPosition();
            duration = mVideoView.getDuration();
        }

        Log.d(TAG, "savePlaybackRecord: current=" + current + ", duration=" + duration
                + ", mCurrentTime=" + mCurrentTime + ", mDuration=" + mDuration);

        PlaybackRecord record = new PlaybackRecord(mVideoId, mVideoIdx, current, duration);
        if (record != null && mVideoDetails != null) {
            String historyImage = getImageFromEpisodeList();

            record.setImg(historyImage);
            record.setEpisodeName(mVideoDetails.getVideoName());
            record.setUserId(TvUserInfoManager.gUserId);
        }

        // Stored through the shared record manager.
        PlaybackRecordManager.getInstance().setPlaybackRecord(record);
    }

    /**
     * Starts a video from scratch: closes the episode list, requests details, related videos and
     * episodes (a successful details reply then calls startPlayer), refreshes the advert listener
     * and focuses the player. getVideoInfo reads mVideoId and mVideoIdx, so callers set those
     * fields first.
     */
    private void startToPlayVideo(long vid, int idx) {
        hidePlayerEpisodeList();

        getVideoInfo();

        initAdv();

        setFocus2PlayerContainer();
    }

    /**
     * Leaves focus where it is while the selector overlay is open, so a new video does not pull
     * focus out of it.
     */
    private void setFocus2PlayerContainer() {
        if (mEpisodeSelectView != null && mEpisodeSelectView.getVisibility() == View.VISIBLE) {
            Log.d(TAG, "setFocus2PlayerContainer: where's the focus!!!!!! " + getWindow().getDecorView().findFocus());
            return;
        }

        if (mPlayerContainer != null) {
            mPlayerContainer.requestFocus();
        }
    }

    /**
     * In full screen, attaches a key listener to the video view that drives seeking and shows the
     * bars. In framed mode it clears the view's touch listener.
     */
    private  void registerPlayerOnTouchListener() {
        if (mVideoView != null) {
            Log.d(TAG, "registerPlayerOnTouchListener: mIsFullScreenMode=" + mIsFullScreenMode);

            if (mIsFullScreenMode) {
                mVideoView.setOnKeyListener(new View.OnKeyListener() {

                    @Override
                    public boolean onKey(View v, int event, KeyEvent keyEvent) {
                        boolean res = false;

                        // During the pre-roll advert no key is handled here.
                        if (mIsPreAdvShown) {
                            return res;
                        }

                        Log.d(TAG, "onKey: v=" + v + ", event=" + keyEvent);
                        if (mPlayerEpisodeList != null) {
                            int vis = mPlayerEpisodeListContainer.getVisibility();

                            if (vis == View.GONE) {
                                int action = keyEvent.getAction();
                                if (action == KeyEvent.ACTION_DOWN) {

                                    // Centre, up and down bring the bars back, and showPlayerBars
                                    // then moves focus to the play button.
                                    if (event == KeyEvent.KEYCODE_DPAD_CENTER
                                            || event == KeyEvent.KEYCODE_DPAD_UP
                                            || event == KeyEvent.KEYCODE_DPAD_DOWN) {
                                        hidePlayerEpisodeList();

                                        showPlayerBars(true);
                                    } else if (event == KeyEvent.KEYCODE_DPAD_LEFT
                                            || event == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                        // Left and right key-downs, including repeats, go to
                                        // onSeekKeyEvent.
                                        mIsPlayerSeek = true;
                                        onSeekKeyEvent(keyEvent);
                                    }
                                } else if (action == KeyEvent.ACTION_UP) {
                                    if (event == KeyEvent.KEYCODE_DPAD_LEFT
                                            || event == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                        mIsPlayerSeek = false;
                                        // A release counts as a short press only if its down time
                                        // matches the first key-down and no repeats came in. For
                                        // example, from 60000 a tap right jumps to 75000, while
                                        // holding right for four repeats ends at 64000 with no
                                        // extra jump.
                                        if (mKeyDownTime == keyEvent.getDownTime() && mKeyEventRepeatCount == 0) {
                                            playerSeek(event == KeyEvent.KEYCODE_DPAD_RIGHT);
                                            mKeyDownTime = 0;
                                        }
                                    }
                                }
                            } else if (mPlayerEpisodeListContainer.getVisibility() == View.VISIBLE) {
                                // Keys that reach the video view while the episode list is open
                                // are consumed.
                                Log.w(TAG, "I'm wondering know why focus changed to VideView!!!!!!");
                                res = true;
                            }
                        }

                        return res;
                    }
                });
            } else {
                mVideoView.setOnTouchListener(null);
            }
        }
    }

    /**
     * The first key-down, with repeat count 0, seeds the seek target from the current time and
     * shows the overlay. Each repeat of a held key steps the target by one second through
     * playerSeekLongPressed.
     */
    private void onSeekKeyEvent(KeyEvent keyEvent) {
        long downTime = keyEvent.getDownTime();

        int keyRepeat = keyEvent.getRepeatCount();
        if (keyRepeat > 0) {
            Log.d(TAG, "onSeekKeyEvent...");

            mKeyEventRepeatCount = keyRepeat;
            playerSeekLongPressed(keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT);
        } else {
            mKeyDownTime = downTime;
            mKeyEventRepeatCount = 0;

            mPlayerSeekTime = mCurrentTime;

            showPlayerTimeProgress(true);
        }
    }

    /**
     * Shows the seek target over the duration in the full-screen overlay. The text is posted to
     * the view, while visibility changes at once.
     */
    private void updatePlayerTimeProgress() {
        if (mVideoView != null && mPlayerFullScreenTime != null) {
            String time = Utils.formatTimeString(mPlayerSeekTime)
                    + "/" + Utils.formatTimeString(mDuration);
            final String strTime  = time;

            Log.d(TAG, "updatePlayerTimeProgress: strTime=" + strTime);

            mPlayerFullScreenTime.post(new Runnable() {
                public void run() {
                    mPlayerFullScreenTime.setText(strTime);
                }
            });

            mPlayerFullScreenTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every call cancels the pending hide. Showing works only in full screen: it hides the
     * favourite toast and the buffering dialog and schedules a hide after 3 s, after which the
     * handler restores the buffering dialog if buffering is still going on.
     */
    private void showPlayerTimeProgress(boolean show) {
        mHandler.removeMessages(MESSAGE_HIDE_PLAYER_TIME_PROGRESS);

        Log.d(TAG, "showPlayerTimeProgress: shown=" + show);

        if (mPlayerFullScreenTime != null) {
            if (show) {
                if (mIsFullScreenMode) {
                    cancelFaovoritiesToast();
                    showBufferingView(false);

                    updatePlayerTimeProgress();
                    mHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_PLAYER_TIME_PROGRESS,
                            PLAYER_TIME_PROGRESS_DELAY);
                }
            } else {
                mPlayerFullScreenTime.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Steps one second and clamps. With a duration of 100000, a target of 99500 goes to 100000,
     * and stepping back from 800 gives 0. The player seeks at each step.
     */
    private void playerSeekLongPressed(boolean nextSeek) {
        if (nextSeek) {
            if (mDuration - 1000 > mPlayerSeekTime) {
                mPlayerSeekTime += 1000;
            } else {
                mPlayerSeekTime = mDuration;
            }
        } else {
            if (mPlayerSeekTime > 1000) {
                mPlayerSeekTime -= 1000;
            } else {
                mPlayerSeekTime = 0;
            }
        }

        if (mVideoView != null) {
            mVideoView.seekTo(mPlayerSeekTime);
        }

        showPlayerTimeProgress(true);
    }

    /**
     * Jumps by SEEK_THRESHOLD and clamps. With a duration of 600000, forward from 590000 lands on
     * 600000 because 585000 is not above 590000; back from 10000 lands on 0.
     */
    private void playerSeek(boolean nextSeek) {
        if (nextSeek) {
            if (mDuration - SEEK_THRESHOLD > mPlayerSeekTime) {
                mPlayerSeekTime += SEEK_THRESHOLD;
            } else {
                mPlayerSeekTime = mDuration;
            }
        } else {
            if (mPlayerSeekTime > SEEK_THRESHOLD) {
                mPlayerSeekTime -= SEEK_THRESHOLD;
            } else {
                mPlayerSeekTime = 0;
            }
        }

        if (mVideoView != null) {
            mVideoView.seekTo(mPlayerSeekTime);
        }

        // The time overlay stays up after a jump in either direction.
        showPlayerTimeProgress(true);
    }

    /**
     * Applies the layout for mIsFullScreenMode. In full screen the player takes the screen width
     * and full height, the right page is hidden, the video view takes focus rights and the play
     * button is focused. In framed mode the player is 1036 by 582 scaled at margins 186 and 150
     * with 2 px padding, the right page shows, and the container is focusable and focused.
     */
    private void updatePlayerLayoutParams() {
        int width = Globals.gScreenWidth;
        // Both branches below set the height, so this starting value is always replaced.
        int height = Globals.gScreenWidth;
        int left = 0;
        int top = 0;
        int padding = 0;
        int detailsWidth = Globals.gScreenWidth;
        boolean focusable = false;
        boolean isFullScreenMode = mIsFullScreenMode;

        // The bars are shown in full screen and hidden in framed mode; showing also starts the 7 s
        // auto-hide.
        showPlayerBars(mIsFullScreenMode);

        registerPlayerOnTouchListener();

        cancelFaovoritiesToast();

        if (isFullScreenMode) {
            if (mPlayButton != null) {
                mPlayButton.requestFocus();
            }

            if (mPlayerFavorityButton != null) {
                mPlayerFavorityButton.setImageLevel(mFavorities);
            }

            // -1 equals MATCH_PARENT, so the player fills the height.
            height = -1;

            // On entering full screen the buffering dialog reflects the player's current state,
            // except during the pre-roll advert.
            if (!mIsPreAdvShown) {
                if (mVideoView != null) {
                    mIsBuffering = mVideoView.isBuffering();
                }

                Log.d(TAG, "updatePlayerLayoutParams: mIsBuffering=" + mIsBuffering);

                showBufferingView(mIsBuffering);
            }
        } else {
            // In framed mode the full-screen overlays are closed and the details favourite button
            // is brought up to date.
            showPlayerTimeProgress(false);
            if (mDetailsFavorityButton != null) {
                mDetailsFavorityButton.setFavorities(mFavorities);
            }

            hidePlayerEpisodeList();

            showBufferingView(false);

            height = (int)(PLAYER_HEIGHT * Globals.gScreenScale);
            width = (int)(PLAYER_WIDTH * Globals.gScreenScale);
            left = (int)(PLAYER_LEFT_MARGIN * Globals.gScreenScale);
            top = (int)(DETAILS_FAVORITY_BUTTON_TOP_MARGIN * Globals.gScreenScale);
            padding = 2;
            focusable = true;
            // The details container wraps its content in framed mode and is held to the screen
            // width in full screen.
            detailsWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
        }

        if (mDetailsContainer != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mDetailsContainer.getLayoutParams();
            params.width = detailsWidth;

            mDetailsContainer.setLayoutParams(params);

            Log.d(TAG, "onPlayPause, set details width!!! detailsWidth=" + detailsWidth);
        }

        if (mPlayerContainer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mPlayerContainer.getLayoutParams();
            params.width = width;
            params.height = height;
            params.leftMargin = left;
            params.topMargin = top;

            mPlayerContainer.setLayoutParams(params);
            mPlayerContainer.setPadding(padding, padding, padding, padding);

            mPlayerContainer.setFocusable(focusable);
            mPlayerContainer.setFocusableInTouchMode(focusable);
            mPlayerContainer.setClickable(focusable);

            if (focusable) {
                mPlayerContainer.requestFocus();
            }

            Log.d(TAG, "updatePlayerLayoutParams: canUserActive=" + focusable);
        }

        if (mRightContainer != null) {
            mRightContainer.setVisibility(focusable ? View.VISIBLE : View.GONE);
        }

        // The video view is focusable exactly when the container is not, so in each mode only one
        // of them receives D-pad keys.
        if (mVideoView != null) {
            mVideoView.setFocusable(!focusable);
            mVideoView.setFocusableInTouchMode(!focusable);
        }
    }

    /**
     * The dialog is only ever shown in full screen; hiding works in both modes.
     */
    private void showBufferingView(boolean show) {
        if (show) {
            if (mBufferingDialog != null && mIsFullScreenMode) {
                mBufferingDialog.setVisibility(View.VISIBLE);
            }
        } else {
            if (mBufferingDialog != null) {
                mBufferingDialog.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Always cancels the pending auto-hide first. Showing is refused during the pre-roll advert;
     * otherwise both bars appear for 7 s and focus moves from the video view to the play button.
     * Hiding in full screen returns focus to the video view so its key listener receives the keys.
     */
    private void showPlayerBars(boolean show) {
        Log.d(TAG, "showPlayerBars: shown=" + show);

        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_HIDE_BARS_DELAY);
        }

        if (show) {
            if (!mIsPreAdvShown) {
                if (mPlayerTitleBar != null) {
                    mPlayerTitleBar.setVisibility(View.VISIBLE);
                }

                if (mPlayerControlBar != null) {
                    mPlayerControlBar.setVisibility(View.VISIBLE);
                }

                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_BARS_DELAY, HIDE_BARS_DELAY_TIME);
                }

                if (mVideoView != null && mVideoView.hasFocus() && mPlayButton != null) {
                    mPlayButton.requestFocus();
                }
            }
        } else {
            if (mPlayerTitleBar != null) {
                mPlayerTitleBar.setVisibility(View.GONE);
            }

            if (mPlayerControlBar != null) {
                mPlayerControlBar.setVisibility(View.GONE);
            }

            if (mIsFullScreenMode) {
                if (mVideoView != null) {
                    mVideoView.requestFocus();
                }
            }
        }
    }

    private boolean isPlayerControlBarVisible() {
        return mPlayerControlBar != null && mPlayerControlBar.getVisibility() == View.VISIBLE;
    }

    private boolean isPlayerEpisodeVisible() {
        return mPlayerEpisodeListContainer != null
                && mPlayerEpisodeListContainer.getVisibility() == View.VISIBLE;
    }


    /**
     * The action decides the mode. A details action opens the framed layout with optional theme
     * mode; a player action opens full screen with the episode list and position from the extras.
     */
    private void getIntentInfo() {
        Intent intent = getIntent();

        String action = intent.getAction();

        if (action.contains("com.syrerio.vgtv.fin.intent.action.details.")) {
            mIsFullScreenMode = false;
            mStartWithPlayerMode = false;
            mIsThemeMode = intent.getBooleanExtra("themeMode", false);
        } else if (action.contains("com.syrerio.vgtv.fin.intent.action.player.")) {
            mIsFullScreenMode = true;
            mStartWithPlayerMode = true;

            mEpisodeListPosition = intent.getIntExtra("position", 0);

            // getEpisodeList may take mVideoId and mVideoIdx from this list, but they are read
            // again from the extras just below.
            ArrayList<?> list = intent.getParcelableArrayListExtra("videoList");
            getEpisodeList(list);
        }

        // Read after the list, so these extras replace any values taken from it, with fixed
        // defaults when they are absent.
        mVideoId = intent.getLongExtra("vid", 134995);
        mVideoIdx = intent.getIntExtra("vidx", 1);

        mHomePageId = intent.getIntExtra("pageId", 0);
        // getStringExtra gives null when the extra is missing, replacing the empty default.
        mHomePageName = intent.getStringExtra("pageName");
    }

    /**
     * Sends the details and related-list requests, then either reuses the episode list already
     * held or requests it. Every reply comes back through mHandler.
     */
    private void getVideoInfo() {
        String url = VogueInterfaceManager.getVideoDetailsUrl(mVideoId, mVideoIdx);

        Log.d(TAG, "getVideoInfo: details url=" + url);

        VogueInterfaceManager.requestAdvJsonFromUrlWithHeader(url, JsonGetVideoDetail.class,
                Globals.gToken, mHandler, MESSAGE_GET_VIDEO_DETAIL);

        url = VogueInterfaceManager.getRecommendListUrl(mVideoId, mVideoIdx);

        VogueInterfaceManager.requestJsonFromUrl(url, Globals.gToken, mHandler,
                MESSAGE_GET_VIDEO_RECOMMEND_LIST);

        Log.d(TAG, "getVideoInfo: relatives url=" + url);

        // A player launch or an episode choice already holds the album's list, so only the details
        // list is re-synced.
        if (mStartWithPlayerMode || mIsCurrentEpisodeList) {
            updateDetailsEpisodeList();
        } else {
            url = VogueInterfaceManager.getVideoEpisodeListUrl(mVideoId);

            Log.d(TAG, "getEpisodeList: url=" + url);

            VogueInterfaceManager.requestAdvJsonFromUrlWithHeader(url, JsonGetVideoEpisodeList.class,
                    Globals.gToken, mHandler, MESSAGE_GET_VIDEO_EPISODE_LIST);
        }
    }

    /**
     * Theme mode shows the web view in place of the related grid.
     */
    private void setThemeMode() {
        if (mIsThemeMode) {
            mThemeWebView.setVisibility(View.VISIBLE);
            mRelativesContainer.setVisibility(View.GONE);
        } else {
            mThemeWebView.setVisibility(View.GONE);
            mRelativesContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-syncs the details list with mEpisodeListPosition. The selector jumps to the page holding
     * it, that page is rebuilt, next is enabled unless on the last episode, and the full-screen
     * list marks the episode as playing. For example, position 23 selects page 2 and item 3.
     */
    private void updateDetailsEpisodeList() {
        if (mEpisodeSelectView != null) {
            mDetailsEpisodeSelectorPage = mEpisodeSelectView.setSelection(mEpisodeListPosition);
        }

        if (mVideoEpisodeList != null) {
            int count = mVideoEpisodeList.size();
            Log.d(TAG, "setDetailsEpisodeList: count=" + count
                    + ", mEpisodeListPosition=" + mEpisodeListPosition);

            // -1 divided by 10 is 0 in Java, so an unknown position still shows the first page.
            if (count > mEpisodeListPosition) {
                setDetailsEpisodeList(mEpisodeListPosition / 10);
            }

            if (mNextButton != null) {
                mNextButton.setEnabled(!(mEpisodeListPosition == count - 1));
            }
        }

        if (mPlayerEpisodeListAdapter != null) {
            mPlayerEpisodeListAdapter.setCurrentPlaying(mEpisodeListPosition, true);
        }
    }

    /**
     * Only result 1 with status 1 counts. The player is started before the fields are read, then
     * the title, brief, date and favourite state are shown, and in theme mode the topic page is
     * loaded. Status 10009 shows the not-available dialog; other failures are only logged, and
     * exceptions are printed.
     */
    private void onVideoDetails(int result, Object value) {
        try {
            if (result == 1 && value != null) {
                JsonGetVideoDetail json = (JsonGetVideoDetail)value;
                int code = json.getStatus();
                if (code == 1) {
                    startPlayer();
                    mVideoDetails = json.getDatas();
                    if (mVideoDetails != null) {
                        String title = mVideoDetails.getVideoName();
                        String brief = mVideoDetails.getDesc();
                        String publishDate = mVideoDetails.getOnlineTime();

                        Log.d(TAG, "onVideoDetails, 标题：" + title
                                + ", 上线时间：" + publishDate
                                + ", 观看次数：" + mVideoDetails.getWatchNum()
                                + ", 简介："+ brief);

                        // An empty title leaves both labels as they were.
                        if (!TextUtils.isEmpty(title)) {
                            if (mDetailsTitle != null) {
                                mDetailsTitle.setText(title);
                            }

                            if (mPlayerTitle != null) {
                                mPlayerTitle.setText(title);
                            }
                        }

                        if (mBrief != null) {
                            if (!TextUtils.isEmpty(brief)) {
                                mBrief.setText(brief);
                            } else {
                                // An empty brief clears the text, so a previous video's brief does
                                // not remain.
                                mBrief.setText("");
                            }
                        }

                        if (!TextUtils.isEmpty(publishDate)) {
                            if (mUpdateDate != null) {
                                mUpdateDate.setText(publishDate);
                            }
                        }

                        // The server's collected flag is applied with the same values as the
                        // favourite states.
                        updateFavorities(mVideoDetails.getCollected());

                        if (mIsThemeMode) {
                            if (mThemeWebView != null) {
                                String topicUrl = mVideoDetails.getTopicUrl();
                                if (!TextUtils.isEmpty(topicUrl)) {
                                    Log.d(TAG, "topicUrl=" + topicUrl);

                                    mThemeWebView.loadUrl(topicUrl);
                                }
                            }
                        }
                    } else {
                        Log.e(TAG, "get JsonVideoDetail error: vid=" + mVideoId
                                + ", idx=" + mVideoIdx);
                    }
                } else {
                    Log.e(TAG, "getVideoDetails: interface return status=" + json.getStatus()
                            + ", msg=" + json.getMsg());

                    if (10009 == code) {
                        DialogUtils.showTvInfoDialog(this,
                                getResources().getString(R.string.string_video_is_not_available), null,
                                new DialogUtils.OnDialogListener() {
                                    @Override
                                    public void onPositiveListener() {

                                    }

                                    @Override
                                    public void onNegativeListener() {

                                    }
                        });
                    }
                }
            } else {
                Log.e(TAG, "get video details error: vid=" + mVideoId + ", idx=" + mVideoIdx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the raw JSON reply as a list of recommendations with Gson. The grid adapter is
     * created once and afterwards only has its list swapped, then the grid scrolls back to its
     * start.
     */
    private void onRelativeList(int result, Object value) {
        try {
            if (result == 1 && value != null) {
                Gson gson = new Gson();
                List<JsonRecommendList> list = gson.fromJson(value.toString(),
                        new TypeToken<List<JsonRecommendList>>(){}.getType());

                if (list != null) {
                    if (mRelativesListAdapter == null) {
                        mRelativesListAdapter = new VogueGridListAdapter(list);
                        mRelativesListAdapter.setOnItemClickListener(new VogueGridListAdapter.OnItemClickListener() {

                            public void onItemClick(int position, Object item) {
                                onRelativeItemClick(position, item);
                            }
                        });

                        if (mGridLayout != null) {
                            mGridLayout.setAdapter(mRelativesListAdapter);
                        }
                    } else {
                        mRelativesListAdapter.setList(list);
                    }

                    updateGridViewLayout();
                } else {
                    Log.e(TAG, "onRelativeList JsonRecommendList error: vid=" + mVideoId
                            + ", idx=" + mVideoIdx);
                }
            } else {
                Log.e(TAG, "onRelativeList error: vid=" + mVideoId
                        + ", idx=" + mVideoIdx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateGridViewLayout() {
        if (mGridScroller != null) {
            mGridScroller.post(new Runnable() {
                public void run() {
                    mGridScroller.scrollTo(0, 0);
                }
            });
        }
    }

    /**
     * Status 10009 hides every episode control and returns before the album title and image are
     * stored. Otherwise the list is applied, the album title and image are kept, and the theme
     * image is refreshed.
     */
    private void onEpisodeListResult(int result, Object value) {
        if (value != null) {
            try {
                JsonGetVideoEpisodeList json = (JsonGetVideoEpisodeList) value;
                if (json != null) {
                    if (json.getStatus() == 10009) {
                        Log.w(TAG, "this episode is not available, vid=" + mVideoId);

                        showEpisodeList(false);

                        return;
                    }

                    JsonVideoEpisodeListDatas datas = json.getDatas();
                    if (datas != null) {
                        List<JsonVideoEpisodeList> list = datas.getEpisodeList();
                        if (list != null) {
                            onVideoEpisodeList(list);
                        }

                        mAlbumTitle = datas.getVideoName();
                        mAlbumImg = datas.getVideoImg();

                        setThemeImage();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Visible only in theme mode; Glide loads the album image when a URL is present.
     */
    private void setThemeImage() {
        if (mThemeImageView != null) {
            if (mIsThemeMode) {
                mThemeImageView.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(mAlbumImg)) {
                    Glide.with(this).load(mAlbumImg)
                            .into(mThemeImageView);
                }
            } else {
                mThemeImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hiding also closes the selector overlay and the player's episode button. The flag records
     * the state for onPlayerContainerKey.
     */
    private void showEpisodeList(boolean show) {
        if (show) {
            if (mEpisodeListContainer != null) {
                mEpisodeListContainer.setVisibility(View.VISIBLE);
            }

            if (mEpisodeButton != null) {
                mEpisodeButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (mEpisodeListContainer != null) {
                mEpisodeListContainer.setVisibility(View.GONE);
            }

            if (mEpisodeSelectView != null) {
                mEpisodeSelectView.setVisibility(View.GONE);
            }

            if (mEpisodeButton != null) {
                mEpisodeButton.setVisibility(View.GONE);
            }
        }

        mIsDetailsEpisodeListVisible = show;
    }

    /**
     * Reports the watch to the server with a plain request; no reply is read here.
     */
    private void sendUserWatchVideo() {
        String url = VogueInterfaceManager.getUserWatchedVideoUrl(mVideoId, mVideoIdx);

        if (!TextUtils.isEmpty(url)) {
            Log.d(TAG, "sendUserWatchVideo: url=" + url);

            SyrerioHttpManager manager = new SyrerioHttpManager(url);
            manager.connect();
        }
    }

    /**
     * Accepts the intent list only if its first element is an episode and the position lies inside
     * the list. The current ids then come from that element and the list is applied; otherwise
     * nothing changes.
     */
    private void getEpisodeList(ArrayList<?> list) {
        Log.d(TAG, "getEpisodeList");

        if (list != null && list.size() > 0) {
            Object o = list.get(0);
            if (o != null && o instanceof JsonVideoEpisodeList) {
                if (mEpisodeListPosition > -1 && mEpisodeListPosition < list.size()) {
                    @SuppressWarnings("unchecked")
                    ArrayList<JsonVideoEpisodeList> episodeList = (ArrayList<JsonVideoEpisodeList>)list;
                    JsonVideoEpisodeList item = episodeList.get(mEpisodeListPosition);
                    mVideoId = item.getVideoId();
                    mVideoIdx = item.getIdx();

                    Log.w(TAG, "getEpisodeList: mListPosition=" + mEpisodeListPosition
                            + ", vid=" + mVideoId + ", vidx=" + mVideoIdx);

                    onVideoEpisodeList(list);
                } else {
                    Log.e(TAG, "getEpisodeList with error: mListPosition="
                            + mEpisodeListPosition);
                }
            }
        }
    }

    /**
     * Stores the list and finds the current video in it before building both lists, so each list
     * highlights the right item.
     */
    private void onVideoEpisodeList(Object value) {
        mVideoEpisodeList = (List<JsonVideoEpisodeList>)value;
        updatePositionOfEpisodeList();

        setPlayerEpisodeList();

        setDetailsEpisodeList();
    }

    /**
     * Shows the details list only for more than one episode, and the selector button only for more
     * than ten, the size of one page. The selector is then told the total and jumps to the current
     * page, and that page is built.
     */
    private void setDetailsEpisodeList() {
        int count = mVideoEpisodeList.size();

        showEpisodeList(count > 1);

        if (mEpisodeSelectView != null) {
            if (count > 10) {
                mEpisodeSelector.setVisibility(View.VISIBLE);
            } else {
                mEpisodeSelector.setVisibility(View.GONE);
            }

            mEpisodeSelectView.setTotalEpisodesCount(count);

            mDetailsEpisodeSelectorPage = mEpisodeSelectView.setSelection(mEpisodeListPosition);
        }

        if (mVideoEpisodeList != null) {
            Log.d(TAG, "setDetailsEpisodeList: count=" + count
                    + ", mEpisodeListPosition=" + mEpisodeListPosition);

            if (count > mEpisodeListPosition) {
                setDetailsEpisodeList(mEpisodeListPosition / 10);
            }
        }
    }

    /**
     * Builds one page of the details list from the full list. With 23 episodes, page 2 spans 20 to
     * 23 and current index 23 gives position 3. If the current episode is on another page, the
     * position falls outside 0..9, for instance -15 for episode 5 when page 2 is shown.
     */
    private void setDetailsEpisodeList(int seg) {
        if (mVideoEpisodeList != null) {
            int count = mVideoEpisodeList.size();
            // segments hold 10 episodes each
            int start = seg * 10;
            int end = start + 10;
            // The last page may be short, so end is clamped to the count.
            if (end >= count) {
                end = count;
            }

            int position = mEpisodeListPosition - start;

            Log.d(TAG, "setDetailsEpisodeList: count=" + count
                    + ", start=" + start + ", end=" + end + ", currentIndex=" + position);

            mSubVideoEpisodeList = mVideoEpisodeList.subList(start, end);

            // The adapter is created once, attached to the details list, and afterwards only given
            // each new page.
            if (mSubEpisodeListAdapter == null) {
                mSubEpisodeListAdapter
                        = new VogueEpisodeListAdapter(mSubVideoEpisodeList, position, count > 1);
                mSubEpisodeListAdapter.setOnListItemClickListener(new VogueEpisodeListAdapter.OnListItemClickListener() {
                    public void onItemClick(int position, Object item) {
                        onSubEpisodeListItemClick(position, item);
                    }
                });

                mEpisodeList.setAdapter(mSubEpisodeListAdapter);
            } else {
                mSubEpisodeListAdapter.setList(mSubVideoEpisodeList, position, count > 1);
            }

            // Kept so the key handlers can focus the current item when focus moves into the list.
            mDetailsEpisodeListCurrentIndex = position;

            if (mEpisodeList != null) {
                mEpisodeList.scrollToItemIfNeed(mDetailsEpisodeListCurrentIndex);
            }
        }
    }

    /**
     * Shows the next button only for albums of more than one episode, disabled on the last. Right
     * from the play button leads to next, or back to the play button itself when next is hidden,
     * so focus stays put. The full-screen circular list gets the whole album and marks the current
     * episode.
     */
    private void setPlayerEpisodeList() {
        if (mVideoEpisodeList != null) {
            int count = mVideoEpisodeList.size();

            if (count > 1) {
                mNextButton.setVisibility(View.VISIBLE);
                mNextButton.setEnabled(mEpisodeListPosition == count - 1 ? false : true);

                mPlayButton.setNextFocusRightId(mNextButton.getId());
            } else {
                mNextButton.setVisibility(View.GONE);
                mPlayButton.setNextFocusRightId(mPlayButton.getId());
            }

            if (mPlayerEpisodeList != null) {
                if (mPlayerEpisodeListAdapter == null) {
                    mPlayerEpisodeListAdapter = new CircledListAdapter(mVideoEpisodeList);
                    mPlayerEpisodeListAdapter.setOnAdapterItemClickListener(new CircledListAdapter.OnAdapterItemClickListener() {

                        public void onClick(long vid, int idx, int position) {
                            onEpisodeItem(vid, idx, position);
                        }

                        public void onImageClick(long vid, int idx, int position) {

                        }
                    });

                    mPlayerEpisodeList.setAdapter(mPlayerEpisodeListAdapter);
                } else {
                    mPlayerEpisodeListAdapter.setList(mVideoEpisodeList);
                }

                mPlayerEpisodeListAdapter.setCurrentPlaying(mEpisodeListPosition, false);
            }
        } else {
            mNextButton.setVisibility(View.GONE);
            mPlayButton.setNextFocusRightId(mPlayButton.getId());
        }
    }

    /**
     * Parses the raw reply with Gson. Code 1 applies the pending state and shows the toast; other
     * codes and failed requests are only logged.
     */
    private void onFavouritiesResult(int result, Object value) {
        if (result == 1 && value != null) {
            Gson gson = new Gson();
            JsonCollectStatus json = gson.fromJson(value.toString(), JsonCollectStatus.class);

            if (json != null) {
                int code = json.getCode();

                if (code == 1) {
                    updateFavorities(mFavoritiesPendding);

                    showFavoritiesToast();
                } else {
                    Log.e(TAG, "set favority server return error: vid=" + mVideoId
                            + ", idx=" + mVideoIdx + ", res=" + code);
                }
            }
        } else {
            Log.e(TAG, "set favority error: vid=" + mVideoId + ", idx=" + mVideoIdx);
        }
    }

    /**
     * Image level 0 while playing, 1 otherwise.
     */
    private void updatePlayPauseButton(boolean playing) {
        if (mPlayButton != null) {
            mPlayButton.setImageLevel(playing ? 0 : 1);
        }
    }

    /**
     * Skips an unchanged value; otherwise both the details and the player buttons get the new
     * level.
     */
    private void updateFavorities(int favorities) {
        if (favorities != mFavorities) {
            Log.d(TAG, "updateFavorities: favorities=" + favorities
                    + ", mFavorities=" + mFavorities);

            if (mDetailsFavorityButton != null) {
                mDetailsFavorityButton.setFavorities(favorities);
            }

            if (mPlayerFavorityButton != null) {
                mPlayerFavorityButton.setImageLevel(favorities);
            }

            mFavorities = favorities;
        }
    }

    private void setDurationTime(int duration) {
        mDuration = duration;

        updatePlayerTime();
    }

    private void setCurrentTime(int currentTime) {
        mCurrentTime = currentTime;

        updatePlayerTime();
    }

    /**
     * The seek bar uses the duration as its maximum, so progress is the plain position; the
     * maximum is set only when it changes.
     */
    private void updatePlayerTime() {
        String time = Utils.formatTimeString(mCurrentTime) + "/"
                + Utils.formatTimeString(mDuration);

        if (mPlayerTime != null) {
            mPlayerTime.setText(time);
        }

        if (mSeekBar != null) {
            if (mSeekBar.getMax() != mDuration) {
                mSeekBar.setMax(mDuration);
            }

            mSeekBar.setProgress(mCurrentTime);
        }
    }

    /**
     * Puts a scaled drawable to the left of the text, with 4 px padding.
     */
    private void setCompoundDrawableLeft(TextView textView, int resID) {
        if (textView != null) {
            Drawable drawable = getResources().getDrawable(resID);
            if (drawable != null) {
                /// 必须设置图片宽度，否则不显示
                drawable.setBounds(0, 0, (int)(drawable.getIntrinsicWidth() * Globals.gScreenScale),
                        (int)(drawable.getIntrinsicHeight() * Globals.gScreenScale));

                textView.setCompoundDrawables(drawable, null, null, null);
                textView.setCompoundDrawablePadding(4);
            }
        }
    }

    /**
     * Returns to the framed layout only when the activity opened in details mode and is in full
     * screen, returning true so Back stops there. A player-mode launch always gets false.
     */
    private boolean quitFullScreen() {
        boolean res = false;

        if (!mStartWithPlayerMode && mIsFullScreenMode) {
            res = true;
            mIsFullScreenMode = false;

            updatePlayerLayoutParams();

            if (mAdvManager != null) {
                mAdvManager.updateLayout(mIsFullScreenMode);
            }

            showSeekbarHints(false);

            UserBehaviorStatUtils.sendTvDetailsQuitFullScree(mVideoId, mVideoIdx, mIsThemeMode);
        }

        return res;
    }

    /**
     * Returns true only when the list was visible. Closing it shows the bars and focuses the
     * episode button that opened it.
     */
    private boolean hidePlayerEpisodeList() {
        boolean res = false;
        if (mPlayerEpisodeListContainer != null
                && mPlayerEpisodeListContainer.getVisibility() == View.VISIBLE) {
            res = true;
        }

        if (res) {
            mPlayerEpisodeListContainer.setVisibility(View.GONE);

            showPlayerBars(true);

            if (mEpisodeButton != null) {
                mEpisodeButton.requestFocus();
            }
        }

        return res;
    }

    /**
     * Focus moves to the selector button while the overlay is still visible, so the button's focus
     * listener sees it open and does not show it again. Only then is the overlay hidden.
     */
    private boolean hideEpisodeSelectView() {
        boolean res = false;
        if (mEpisodeSelectView != null
                && mEpisodeSelectView.getVisibility() == View.VISIBLE) {
            res = true;

            if (mEpisodeSelector != null) {
                mEpisodeSelector.requestFocus();
            }

            mEpisodeSelectView.setVisibility(View.GONE);
        }

        return res;
    }

    /**
     * Skipped while the buffering dialog shows. The toast is centred on the player's visible area:
     * a rectangle from 186 with width 1036 gives a centre of 704, and a 474-wide toast then gets a
     * left margin of 467.
     */
    private void showFavoritiesToast() {
        if (mBufferingDialog != null && mBufferingDialog.getVisibility() == View.VISIBLE) {
            return;
        }

        if (mImageToast != null) {
            int centerX = 0;
            int centerY = 0;

            if (mPlayerContainer != null) {
                Rect rect = new Rect();
                mPlayerContainer.getGlobalVisibleRect(rect);
                centerX = rect.left + (rect.width() / 2);
                centerY = rect.top + (rect.height() / 2);
            }

            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams)mImageToast.getLayoutParams();
            imageParams.leftMargin = centerX - imageParams.width / 2;
            imageParams.topMargin = centerY - imageParams.height / 2;

            mImageToast.setLayoutParams(imageParams);

            int level = mFavoritiesPendding;

            // Levels 1 and 2 match the favourite states; a logged-out user gets 3 or 4 instead.
            if (!TvUserInfoManager.gIsUserLogin) {
                level += 2;
            }

            mImageToast.showImageToast(level);
        }
    }

    private void cancelFaovoritiesToast() {
        if (mImageToast != null) {
            mImageToast.cancel();
        }
    }

    /**
     * Opens the full-screen list with the current episode both positioned and focused.
     */
    private void showPlayerEpisodeList() {
        if (mPlayerEpisodeListContainer != null) {
            Log.d(TAG, "showPlayerEpisodeList: mEpisodeListPosition=" + mEpisodeListPosition);

            mPlayerEpisodeListContainer.setVisibility(View.VISIBLE);

            mPlayerEpisodeList.setCurrentPosition(mEpisodeListPosition);
            mPlayerEpisodeList.setCurrentFocused(mEpisodeListPosition);
        }
    }

    /**
     * Stops the current video and moves to the next episode, wrapping around: with 5 episodes,
     * position 4 goes to 0. Setting mIsCurrentEpisodeList keeps the list, so getVideoInfo does not
     * request it again.
     */
    private void startToPlayEpisodeNext() {
        stopCurrentPlay();

        if (mVideoEpisodeList != null) {
            int count = mVideoEpisodeList.size();
            if (mEpisodeListPosition < count - 1) {
                ++mEpisodeListPosition;
            } else {
                mEpisodeListPosition = 0;
            }

            JsonVideoEpisodeList item = mVideoEpisodeList.get(mEpisodeListPosition);
            if (item != null) {
                mVideoId = item.getVideoId();
                mVideoIdx = item.getIdx();

                mIsCurrentEpisodeList = true;

                Log.d(TAG, "startToPlayEpisodeNext:mEpisodeListPosition="
                        + mEpisodeListPosition
                        + ", mVideoId=" + mVideoId + ", mVideoIdx=" + mVideoIdx
                        + ", mIsCurrentEpisodeList=" + mIsCurrentEpisodeList);

                startToPlayVideo(mVideoId, mVideoIdx);
            }
        }
    }

    /**
     * The thumb image is rebuilt at the scaled size, and its offset is 6 design units scaled.
     */
    private void setSeekbarThumb() {
        if (mSeekBar != null) {
            int scaledWidth = (int)(PLAYER_SEEKBAR_THUMB_OFFSET * Globals.gScreenScale);
            Drawable drawable = scaleResource(R.drawable.player_seekbar_thumb_tv);

            mSeekBar.setThumb(drawable);
            mSeekBar.setThumbOffset(scaledWidth);
        }
    }

    /**
     * Places the time hint over the thumb and hides it after 2 s. Nothing is shown while the bar's
     * maximum is 0, before a duration is known.
     */
    private void showSeekbarHints(boolean show) {
        if (mSeekBarHints != null && mSeekBar != null) {
            if (show) {
                int progress = mSeekBar.getProgress();
                int max = mSeekBar.getMax();
                int width = mSeekBar.getMeasuredWidth();
                int hintsWidth = mSeekBarHints.getMeasuredWidth();

                if (max > 0) {
                    mHandler.removeMessages(MESSAGE_HIDE_SEEKBAR_HINTS_DELAY);

                    // Computed in long so width times progress cannot overflow. Width 1000,
                    // progress 300000 and max 600000 give 500, minus half of a 136-wide hint gives
                    // 432. An int product of 1500 and 2000000 would pass the int range.
                    int left = (int)((long)width * progress / max) - hintsWidth / 2;

                    Log.d(TAG, "showSeekbarHints: progress=" + progress
                            + ", left=" + left);

                    mSeekBarHints.setText(Utils.formatTimeString(progress));
                    mSeekBarHints.setTranslationX(left);
                    mSeekBarHints.setVisibility(View.VISIBLE);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_HIDE_SEEKBAR_HINTS_DELAY,
                            HIDE_SEEKBAR_HINTS_DELAY);
                }
            } else {
                mSeekBarHints.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Decodes the resource, scales it by Globals.gScreenScale with filtering, and wraps it with
     * bounds set to the new size. Returns null when decoding fails.
     */
    private Drawable scaleResource(int res) {
        Drawable drawable = null;
        Resources resources = getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(resources, res);

        if (bitmap != null) {
            Log.d(TAG, "scaleResource: width=" + bitmap.getWidth()
                + ", height=" + bitmap.getHeight());

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                    (int)(bitmap.getWidth() * Globals.gScreenScale),
                    (int)(bitmap.getHeight() * Globals.gScreenScale),
                    true);

            Log.d(TAG, "scaleResource: scaledWidth=" + scaledBitmap.getWidth()
                    + ", scaledHeight=" + scaledBitmap.getHeight());

            drawable = new BitmapDrawable(resources, scaledBitmap);
            drawable.setBounds(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());

            Log.d(TAG, "scaleResource: drawableWidth=" + drawable.getIntrinsicWidth()
                    + ", drawableHeight=" + drawable.getIntrinsicHeight());
        }

        return drawable;
    }

    /**
     * Returns the image of the item at the current position only if that item is the current
     * video; otherwise null.
     */
    private String getImageFromEpisodeList() {
        String img = null;

        if (mVideoEpisodeList != null && mEpisodeListPosition < mVideoEpisodeList.size()) {
            JsonVideoEpisodeList episode = mVideoEpisodeList.get(mEpisodeListPosition);
            if (episode != null) {
                Log.d(TAG, "getImageFromEpisodeList: mVideoId=" + mVideoId
                        + ", mVideoIdx=" + mVideoIdx + ", mEpisodeListPosition=" + mEpisodeListPosition
                        + ", item=" + episode);

                if (episode.getVideoId() == mVideoId && episode.getIdx() == mVideoIdx) {
                    img = episode.getImg();
                }
            }
        }

        return img;
    }

    /**
     * Sets the position to the first item whose id and index both match; with no match the old
     * position is kept.
     */
    private void updatePositionOfEpisodeList() {
        if (mVideoEpisodeList != null) {
            int count = mVideoEpisodeList.size();
            for (int index = 0; index < count; index++) {
                JsonVideoEpisodeList episode = mVideoEpisodeList.get(index);

                Log.d(TAG, "updatePositionOfEpisodeList: item=" + episode);

                if (episode != null) {
                    if (episode.getVideoId() == mVideoId
                            && episode.getIdx() == mVideoIdx) {
                        mEpisodeListPosition = index;

                        break;
                    }
                }
            }
        }
    }

    /**
     * Switches to a recommended video: stops the current one, reports the click with its grid cell
     * and the previous id, and starts loading. Position 4 is column 2, row 2. Clearing
     * mIsCurrentEpisodeList makes getVideoInfo request the new video's episode list.
     */
    private void onRelativeItemClick(int position, Object item) {
        JsonRecommendList recommend = (JsonRecommendList)item;
        if (recommend != null) {
            stopCurrentPlay();

            long oid = mVideoId;

            mVideoId = recommend.getVideoId();
            mVideoIdx = recommend.getIdx();

            // the relatives grid shows 3 items per row
            int column = (position % 3) + 1;
            int row = (position / 3) + 1;

            UserBehaviorStatUtils.sendTvDetailsRelativeItemClickStat(mVideoId, mVideoIdx);
            UserBehaviorStatUtils.sendTvDetailsRelativeStat(column, row, mVideoId, mVideoIdx, oid);

            Log.d(TAG, "onRelativeItemClick: mEpisodeListPosition=" + mEpisodeListPosition
                    + ", mVideoId=" + mVideoId + ", mVideoId=" + mVideoId + ", mVideoIdx=" + mVideoIdx);

            mIsCurrentEpisodeList = false;

            startToPlayVideo(mVideoId, mVideoIdx);
        }
    }

    /**
     * Plays an episode picked in the details list. The page-relative position is turned into a
     * full-list index before loading.
     */
    private void onSubEpisodeListItemClick(int position, Object item) {
        JsonVideoEpisodeList episode = (JsonVideoEpisodeList)item;
        if (episode != null) {
            stopCurrentPlay();

            mEpisodeListPosition = getSubListPosition(position);

            // The previous id is kept for the selection statistic.
            long videoId = mVideoId;

            mVideoId = episode.getVideoId();
            mVideoIdx = episode.getIdx();

            Log.d(TAG, "onSubEpisodeListItemClick: mEpisodeListPosition=" + mEpisodeListPosition
                    + ", mVideoId=" + mVideoId + ", mVideoIdx=" + mVideoIdx);

            UserBehaviorStatUtils.sendDetailsEpisodeItemClickStat(mVideoId, mVideoIdx, mIsThemeMode);
            UserBehaviorStatUtils.sendDetailsEpisodeSelectStat(mVideoId, mVideoIdx, videoId);

            mIsCurrentEpisodeList = true;

            startToPlayVideo(mVideoId, mVideoIdx);
        }
    }

    /**
     * Page 2, item 3 gives 23; returns -1 when the selector view is missing.
     */
    private int getSubListPosition(int position) {
        int listPos = -1;
        if (mEpisodeSelectView != null) {
            listPos = mEpisodeSelectView.getCurrentPage() * 10 + position;
        }

        Log.d(TAG, "getSubListPosition: position=" + position + ", listPos=" + listPos);

        return listPos;
    }

    /**
     * Reports the click with the old state, then asks the server for the opposite one: 3 minus 1
     * is 2, and 3 minus 2 is 1. The change is applied in onFavouritiesResult.
     */
    private void onFavority() {
        sendCollectionStat();

        mFavoritiesPendding = 3 - mFavorities;;
        String url = VogueInterfaceManager.getCollectUrl(mVideoId, mVideoIdx, mFavoritiesPendding);

        Log.d(TAG, "onFavour: url=" + url);

        VogueInterfaceManager.requestJsonFromUrl(url, Globals.gToken, mHandler,
                MESSAGE_SET_FAVOURITIES);
    }

    /**
     * Picks the statistic by mode and current state. In framed theme mode, removing a favourite
     * sends none.
     */
    private void sendCollectionStat() {
        if (mIsFullScreenMode) {
            if (mFavorities == FAVOURITIES_ALREADY) {
                UserBehaviorStatUtils.sendTvPlayerDisCollectStat(mVideoId, mVideoIdx);
            } else {
                UserBehaviorStatUtils.sendTvPlayerCollectStat(mVideoId, mVideoIdx);
            }
        } else {
            if (mFavorities == FAVOURITIES_ALREADY) {
                if (!mIsThemeMode) {
                    UserBehaviorStatUtils.sendTvDetailsDisCollectStat(mVideoId, mVideoIdx);
                }
            } else {
                UserBehaviorStatUtils.sendTvDetailsCollectStat(mVideoId, mVideoIdx, mIsThemeMode);
            }
        }
    }

    /**
     * Handles four player states in turn. Playing pauses it and asks for a pause advert with the
     * corner advert disabled; paused resumes it and removes those adverts; not started but with a
     * URL starts loading; with no URL the start begins again through the pre-roll advert or the
     * file query.
     */
    private void onPlayPause() {
        Log.d(TAG, "onPlayPause, scrollWidth=" + mScrollView.getWidth()
                + ", containerWidth=" + mDetailsContainer.getWidth()
                + ", screenWidth=" + Globals.gScreenWidth);

        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                UserBehaviorStatUtils.sendPlayerPauseButtonStat(mVideoId, mVideoIdx);

                mVideoView.pause();

                updatePlayPauseButton(false);
                if (Globals.gHasAdv) {
                    if (mAdvManager != null) {
                        mAdvManager.queryPauseAdv(this, mVideoId, mVideoIdx);
                        mAdvManager.disableCornerAdv(true);
                    }
                }
            } else if (mVideoView.isPaused()) {
                mVideoView.start();

                updatePlayPauseButton(true);

                if (Globals.gHasAdv) {
                    if (mAdvManager != null) {
                        mAdvManager.stopPauseAdv();
                        mAdvManager.enableCornerAdv();
                    }
                }
            } else if (mVideoUrl != null) {
                startVideoPlay();

                updatePlayPauseButton(true);
            } else {
                if (Globals.gHasAdv && mAdvManager != null) {
                    mAdvManager.setPreVoguePlayerListener();
                    mAdvManager.queryPreAdv(this, mVideoId, mVideoIdx);
                } else {
                    queryVideoFile(mVideoId, mVideoIdx);
                }
            }
        }
    }

    private void onPlayNext() {
        startToPlayEpisodeNext();
    }

    /**
     * The bars are hidden before the list opens, so the two do not overlap.
     */
    private void onEpisode() {
        Log.d(TAG, "onEpisode...");

        UserBehaviorStatUtils.sendTvPlayerEpisodeStat(mVideoId, mVideoIdx);

        showPlayerBars(false);

        showPlayerEpisodeList();
    }

    /**
     * Enters full screen only from framed mode, passes the layout change to the adverts, and sends
     * the theme or normal statistic.
     */
    private void onFullScreen() {
        if (!mIsFullScreenMode) {
            mIsFullScreenMode = true;

            updatePlayerLayoutParams();

            if (mAdvManager != null) {
                mAdvManager.updateLayout(mIsFullScreenMode);
            }

            if (mIsThemeMode) {
                UserBehaviorStatUtils.sendDetailSpecialFullscreenStat(mVideoId, mVideoIdx);
            } else {
                UserBehaviorStatUtils.sendDetailsFullscreenStat(mVideoId, mVideoIdx);
            }
        }
    }

    /**
     * Plays an episode chosen in the full-screen circular list, whose position is already a
     * full-list index.
     */
    private void onEpisodeItem(long vid, int idx, int position) {
        stopCurrentPlay();

        mVideoId = vid;
        mVideoIdx = idx;
        mEpisodeListPosition = position;

        Log.d(TAG, "onEpisodeItem: vid=" + vid + ", vidx=" + idx
                + ", position=" + position);

        mIsCurrentEpisodeList = true;

        startToPlayVideo(mVideoId, mVideoIdx);
    }

    /**
     * Positions the selector overlay from the button's on-screen rectangle, using its left edge,
     * its distance from the screen's right edge and its top, then shows it.
     */
    private void onEpisodeSelector() {
        int left = 0;
        int right = 0;
        int top = 0;

        if (mEpisodeSelector != null) {
            Rect rect = new Rect();
            mEpisodeSelector.getGlobalVisibleRect(rect);

            left = rect.left;
            right = rect.right;
            top = rect.top;

            Log.d(TAG, "onEpisodeSelector: left=" + left + ", right=" + right + ", top=" + top);
        }

        if (mEpisodeSelectView != null) {
            mEpisodeSelectView.setContainerMargin(left, Globals.gScreenWidth - right, top);
            mEpisodeSelectView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles right from the framed player when the details episode list is shown. The key-down is
     * consumed and flagged, and the matching key-up moves focus to the current episode, rebuilding
     * the list first if the selector was paged away. Returns false in every other case so routing
     * continues.
     */
    private boolean onPlayerContainerKey(int keyCode, KeyEvent event) {
        boolean res = true;

        if (!mIsFullScreenMode && mPlayerContainer != null && mPlayerContainer.hasFocus()) {
            Log.d(TAG, "onPlayerContainerKey: "
                    + " keyCode=" + keyCode
                    + ", event=" + event);

            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (mIsDetailsEpisodeListVisible) {
                        mIsPlayerContainerKeyEvent = true;
                    } else {
                        res = false;
                    }
                } else {
                    res = false;
                }
            } else if (action == KeyEvent.ACTION_UP) {
                Log.d(TAG, "onPlayerContainerKey: ACTION_UP");
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (mIsPlayerContainerKeyEvent) {
                        mIsPlayerContainerKeyEvent = false;
                        if (mIsDetailsEpisodeListVisible) {
                            if (mEpisodeSelectView != null) {
                                int currentSelect = mEpisodeSelectView.getCurrentPage();

                                Log.d(TAG, "onPlayerContainerKey: select=" + currentSelect
                                        + ", mDetailsEpisodeSelectorPage=" + mDetailsEpisodeSelectorPage);

                                if (currentSelect != mDetailsEpisodeSelectorPage) {
                                    updateDetailsEpisodeList();

                                    if (mEpisodeList != null) {
                                        mEpisodeList.setChildFocus(mDetailsEpisodeListCurrentIndex);
                                    }
                                } else {
                                    if (mEpisodeList != null) {
                                        mEpisodeList.scrollToItemIfNeed(mDetailsEpisodeListCurrentIndex);
                                        mEpisodeList.setChildFocus(mDetailsEpisodeListCurrentIndex);
                                    } else {
                                        res = false;
                                    }
                                }
                            } else {
                                res = false;
                            }
                        } else {
                            res = false;
                        }
                    } else {
                        res = false;
                    }
                } else {
                    res = false;
                }
            } else {
                res = false;
            }
        } else {
            res = false;
        }

        return res;
    }
}
