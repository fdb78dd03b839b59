/*
 * Base activity for a video details screen: it plays one episode and manages the episode list,
 * recommendations, favourites and downloads around it. It also reacts to network, phone-call and
 * ad events. Requests go out through VogueInterfaceManager with mHandler and a message id, and
 * replies come back to mHandler. The handler passes each reply to a parser such as onVideoDetail,
 * onQueryVideoFile or onEpisodeList, and these feed the abstract UI hooks that subclasses
 * implement. Playback starts in showDetailsPage or the switch methods: they reset the current ids
 * and call startToPlay, which may query a pre ad first, then queryVideoFile, and finally
 * setVideoPath on mMediaPlayer. Shared flags such as mIsNetwrokAvailable, mIsOfflinePlayback,
 * mPlayerPausedForNoneWifiNetworkPending and mIsAdvPreShow decide which of these paths may run.
 */
package com.syrerio.vgtv.fin.common.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.adapter.CircledListAdapter;
import com.syrerio.vgtv.fin.common.adv.SyrerioAdvManager;
import com.syrerio.vgtv.fin.common.adv.OnSyrerioAdvListener;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.bean.VogueInterfaceManager;
import com.syrerio.vgtv.fin.common.bean.json.JsonBase;
import com.syrerio.vgtv.fin.common.bean.json.JsonCollectDatas;
import com.syrerio.vgtv.fin.common.bean.json.JsonCollectStatus;
import com.syrerio.vgtv.fin.common.bean.json.JsonGetVideoEpisodeList;
import com.syrerio.vgtv.fin.common.bean.json.JsonQueryVideoFiles;
import com.syrerio.vgtv.fin.common.bean.json.JsonRecommendList;
import com.syrerio.vgtv.fin.common.bean.json.JsonVideoDetail;
import com.syrerio.vgtv.fin.common.bean.json.JsonVideoEpisodeList;
import com.syrerio.vgtv.fin.common.bean.json.JsonVideoEpisodeListDatas;
import com.syrerio.vgtv.fin.common.database.VoguePlayerTimeRecordManger;
import com.syrerio.vgtv.fin.common.download.DetailsItemDownloadManager;
import com.syrerio.vgtv.fin.common.download.DownloadManager;
import com.syrerio.vgtv.fin.common.download.downloadInfo.VideoInfo;
import com.syrerio.vgtv.fin.common.media.PlayerTimerManager;
import com.syrerio.vgtv.fin.common.media.widget.SyrerioPlayerView;
import com.syrerio.vgtv.fin.common.util.DialogUtils;
import com.syrerio.vgtv.fin.common.util.NetUtils;
import com.syrerio.vgtv.fin.common.util.ToastUtils;
import com.syrerio.vgtv.fin.common.util.UserBehaviorStatUtils;
import com.syrerio.vgtv.fin.common.util.Utils;
import com.syrerio.vgtv.fin.common.xutils.SyrerioHttpManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the player view's listener, so prepare, start, completion, error and timeout
 * callbacks of mMediaPlayer land in this class; subclasses supply the layout and the abstract UI
 * hooks declared below.
 */
public abstract class VogueDetailsBaseActivity extends VogueBaseActivity implements SyrerioPlayerView.OnPlayerListener {

    /**
     * 604,800,000 ms; in weekly mode the mobile-data prompt is shown again only when more than
     * this has passed since the stored notifyTime.
     */
    private static final long WEEK_MILISECOND = 7 * 24 * 60 * 60 * 1000L;

    /**
     * Read in onPrepared: when true, the freshly prepared video is paused at once and the play
     * button is left as it was.
     */
    protected boolean mIsPause;

    private static final String TAG = "DetailsBaseActivity"; 
    /**
     * Bundle key that carries the album id in download callback messages; the episode id travels
     * in arg1.
     */
    private static final String BUNDLE_TAG_VIDEO_ID = "VIDEO_ID";

    /**
     * Values for mDetailsPlayerFlag; only DETAILS_GENERAL_PLAYER lets banner ads through and picks
     * the detail-prefixed stat names.
     */
    public static final int DETAILS_SPECIAL_PLAYER          = 1;
    public static final int DETAILS_GENERAL_PLAYER          = 2;
    /**
     * Values returned by getNetworkType and kept in mNetworkType; wifi wins when both wifi and
     * mobile report a connection.
     */
    public static final int NETWORK_CONNECTION_NONE         = 0;
    public static final int NETWORK_CONNECTION_WAP          = 1;
    public static final int NETWORK_CONNECTION_WIFI         = 2;

    /**
     * Values for mStartType; DOWNLOAD plays local files and skips most network checks, while HOME
     * and AR also save a resume time when the screen finishes.
     */
    public static final int DETAILS_START_FROM_HOME         = 0;
    public static final int DETAILS_START_FROM_DOWNLOAD     = 1;
    public static final int DETAILS_START_FROM_FAVOURITIES  = 2;
    public static final int DETAILS_START_FROM_SEARCH       = 3;
    public static final int DETAILS_START_FROM_AR           = 4; // start details from AR page.
    
    /**
     * Message ids for mHandler; each request passes one of them so its reply reaches the matching
     * branch of handleMessage, and closeHandler removes queued ones by id.
     */
    private static final int MESSAGE_QUERY_VIDEO_FILE       = 1;
    private static final int MESSAGE_COLLECT_STATUS         = 2;
    private static final int MESSAGE_SET_FAVOURITIES        = 3;
    private static final int MESSAGE_UPDATE_PLAYER_TIME     = 4;
    private static final int MESSAGE_GET_VIDEO_DETAIL       = 0;
    private static final int MESSAGE_GET_VIDEO_EPISODE_LIST = 5;
    private static final int MESSAGE_GET_VIDEO_RECOMMEND_LIST = 6;
    private static final int MESSAGE_SET_DOWNLOAD           = 8;
    private static final int MESSAGE_DOWNLOAD_CALLBACK      = 9;
    private static final int MESSAGE_GET_BANNER_ADV         = 10;
    
    /**
     * Ids for ad events that the ad listener posts so ad handling runs on the handler's thread.
     */
    private static final int MESSAGE_PAUSE_ADV_COMPLETED    = 11;
    private static final int MESSAGE_PRE_ADV_SHOW           = 12;
    private static final int MESSAGE_PRE_ADV_COMPLETE       = 13;
    private static final int MESSAGE_NETWORK_NOTIFICATION   = 14;
    private static final int MESSAGE_GET_VIDEO_EPISODE_LIST_FOR_CACHE = 15;

    /* network change */
    private static final int STATE_START_DETAILS            = 0;
    /**
     * arg1 values of MESSAGE_NETWORK_NOTIFICATION; STATE_CONNECTION_CHANGED becomes
     * onConnectionChanged(true), STATE_START_DETAILS becomes false.
     */
    private static final int STATE_CONNECTION_CHANGED       = 1;
    
    protected static final int GESTURE_LAYOUT_WIDTH_SIZE    = 434;
    protected static final int GESTURE_LAYOUT_HEIGHT_SIZE   = 216;
    protected static final int GESTURE_IMG_WIDTH_SIZE       = 68;
    protected static final int GESTURE_IMG_HEIGHT_SIZE      = 68;

    /**
     * Passed as the last argument to both toast helpers in showDownloadCompleteToast and
     * showDownloadInProgressToast.
     */
    private static final int EDIT_TEXT_SIZE                 = 48;
    private static final int DETAILS_NOTIFICATION_DISPLAY_TIME  = 2 * 1000; // 2 seconds
    
    /**
     * Favourite flags: onFavour sends one to the collect URL and keeps it in mFavoritiesPendding;
     * showDetailsPage and startWapPlay reset the button with NOT.
     */
    protected static final int DETAILS_FAVOURITIES_ALREADY  = 1;
    protected static final int DETAILS_FAVOURITIES_NOT      = 2;
    
    //Download State
    private static final int DOWNLOAD_STATE_STOP            = 0;
    /**
     * States reported by the episode adapter; onImageClick maps IN_PROGRESS to isDownloading true,
     * which from the adapter only shows a toast, and any other state starts a download.
     */
    private static final int DOWNLOAD_STATE_IN_PROGRESS     = 1;
    
    /**
     * Services and shared managers fetched in onCreate; the download manager's listener is
     * detached again in closeHandler.
     */
    private AudioManager        mAudioManager       = null;
    private PlayerTimerManager  mTimerManager       = null;
    private DetailsItemDownloadManager       mDownloadManger     = null;
    private VoguePlayerTimeRecordManger         mRecordManager      = null;
    
    // video info
    private JsonVideoDetail     mVideoDetails       = null;
    
    /**
     * Upper bound for onChangeVolume, read once in onCreate from STREAM_MUSIC.
     */
    private int                 mMaxVolume          = 0;
    /**
     * Flag last sent by onFavour; it reaches the button only after the server answers with code 1.
     */
    private int                 mFavoritiesPendding = 0;

    /**
     * Last playback position from the timer manager, refreshed on every tick; used to resume after
     * network loss, for retry and as the saved resume time.
     */
    protected int               mCurrentTime        = 0;
    /**
     * Target stored by showDetailsPage while offline; onResume or onNetworkAvailable opens it when
     * a connection returns and then resets these to 0, 0 and -1.
     */
    private long                mNextVideoId        = 0;
    private int                 mNextVideoIdx       = 0;
    private int                 mNextPosition       = -1;
    /**
     * True while such a stored target is waiting for the network.
     */
    private boolean             mChangeVideoAfterNetworkConnected = false;
    /**
     * Album name and image from the latest episode-list reply, copied into new downloads by
     * onDownload.
     */
    private String              mAlbumTitle         = null;
    private String              mAlbumImg         = null;
    
    /**
     * Ids the last file query was issued for; onQueryVideoFile plays its reply only while they
     * still equal mVideoId and mVideoIdx, so a late reply for an earlier selection does not start.
     */
    private long                mQueryingVid        = 0;
    private int                 mQueryingVidx       = 0;

    /**
     * Stream URL from the file query or a downloaded file path; while null, onPlayPause goes
     * through startToPlay instead of setting a path.
     */
    protected String            mVideoUrl           = null;
    protected long              mVideoId            = 0;
    protected int               mVideoIdx           = 0;
    /**
     * Page id and name sent with the prepare and stop stats.
     */
    protected int               mPageId             = 0;
    protected String               mPageName             = "";
    /**
     * Index of the current entry in mVideoEpisodeList, or -1 for an item opened from outside the
     * list, such as a recommendation.
     */
    protected int               mListPosition       = -1;
    
    /**
     * Resume time loaded by getTimeRecord; onQueryVideoFile seeks to it once and then clears it to
     * 0.
     */
    protected int               mRecordTime         = 0;

    // ui
    protected int               mTouchSlop          = 0;
    /**
     * Filled by getWindowDisplayHeight and getWindowDisplayWidth from the visible display frame.
     */
    protected int               mWindowDisplayHeight    = 0;
    protected int               mWindowDisplayWidth = 0;
    
    // status
    protected int               mStartType          = DETAILS_START_FROM_HOME;
    /**
     * Last network type seen; onNetChange posts a notification only when the new type differs, so
     * repeated broadcasts of the same state are ignored.
     */
    protected int               mNetworkType        = NETWORK_CONNECTION_NONE;

    // video player
    protected SyrerioPlayerView     mMediaPlayer        = null;
    /**
     * Episodes of the current album in display order; null means not loaded, which several paths
     * take as the cue to fetch the list again.
     */
    protected List<JsonVideoEpisodeList> mVideoEpisodeList = null;
    
    private SyrerioAdvManager       mAdvManager         = null;
    
    /**
     * Pending fade task of the last notification, kept so showNotification can cancel it before
     * scheduling a new one.
     */
    private NotificationAlphaAnimation mNotificationRunnable = null;

    // flag
    protected boolean           mIsAdvPreShow       = false;
    /**
     * True while a downloaded file plays; set by isOfflinePlay and cleared once a connection
     * brings online data back.
     */
    protected boolean           mIsOfflinePlayback  = false;
    protected boolean           mIsNetwrokAvailable = false;
    protected boolean           mIsMobileNetworkAvailable = false;
    /**
     * Set when a ringing call paused playback; the idle state resumes playback only while this is
     * set.
     */
    protected boolean           mIsPlayerPausedForIncomingCall = false;
    /**
     * True when the activity starts without a network; cleared once playback prepares or starts
     * offline.
     */
    protected boolean           mStartPausedForNetworkInavailable = false;
    protected boolean           mScrollCausedPlayerPaused = false;
    /**
     * Marks a pause caused by a corner ad action, so only leaving that ad resumes playback.
     */
    private boolean             mPausePlayerForCornerAction = false;
    /**
     * Set when playback was stopped because the network dropped; the next connection reloads
     * mVideoUrl at mCurrentTime instead of opening another video.
     */
    protected boolean           mIsPlayerPausedForNetworkInavailable = false;
    /**
     * True while playback waits for the user to accept mobile data; startToPlay refuses to start
     * while it is set, except for downloads.
     */
    private boolean             mPlayerPausedForNoneWifiNetworkPending = false;
    private boolean             mIsActivityStopped  = false;
    /**
     * Set when the episode-list reply reports status 10009; blocks startToPlay and setVideoPath
     * until showDetailsPage clears it.
     */
    private boolean             mVideoIsNotAvailable = false;
    /**
     * Set when showDetailsPage leaves download mode for an online item; accepting the mobile-data
     * prompt then restarts playback through startToPlay instead of toggling pause.
     */
    private boolean             mIsRelativesNetworkPanding = false;
    /**
     * True after screen data came from cache; the next connection refetches detail, list,
     * recommendations and banner.
     */
    private boolean             mUseCachedInfo      = false;
    /**
     * Set when a switch found neither a local file nor a network; onConnectionChanged then starts
     * the stored video.
     */
    private boolean             mPlayRecommendAfterConnectted = false;
    /**
     * Set by the mobile-data dialogs; once true, the switch methods skip the prompt.
     */
    private boolean             mCanPlayOnMobileConnection    = false;
    /**
     * Lets onResume tell its first call after onCreate apart from later ones.
     */
    private boolean             mIsActivityCreating           = false;
    protected boolean           mIsFromArPage       = false;
    protected boolean           mIsShared = false;
    
    protected boolean           mUpdateEpisodeListAfterConnection   = false;

    /**
     * Selects whether banner ads show and which stat names are sent; see DETAILS_GENERAL_PLAYER.
     */
    protected int mDetailsPlayerFlag = DETAILS_GENERAL_PLAYER;
    
    /**
     * Bound to the looper of the thread that constructs the activity, the main thread, so replies,
     * timer ticks and listener events posted here all run there; closeHandler sets it to null, and
     * listeners that check for null then stop posting.
     */
    private Handler             mHandler            = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after finishing has begun are dropped, so nothing touches views
            // being torn down.
            if (isFinishing()) {
                return;
            }
            
            switch (msg.what) {
            // for Details
            case MESSAGE_GET_VIDEO_DETAIL:
                onVideoDetail(msg.arg1, msg.obj);
                break;
                
            // for Player
            case MESSAGE_QUERY_VIDEO_FILE:
                onQueryVideoFile(msg.arg1, msg.obj);
                break;
                
            // for Favourities
            case MESSAGE_COLLECT_STATUS:
                onCollectStatus(msg.arg1, msg.obj);
                break;
                
            case MESSAGE_SET_FAVOURITIES:
                onFavourities(msg.arg1, msg.obj);
                break;
                
            // for PlayerTimer
            case MESSAGE_UPDATE_PLAYER_TIME:
                // Each tick reads the position from the timer manager, shows it, then keeps it as
                // mCurrentTime for resume, retry and the saved record.
                if (mTimerManager != null) {
                    int currentTime = mTimerManager.getCurrentTime();
                    updatePlayerTime(currentTime);
                    mCurrentTime = currentTime;
                }
                break;
                
            case MESSAGE_DOWNLOAD_CALLBACK:
                // Download callbacks carry the album id in the bundle and the episode id in arg1;
                // see sendDownloadState.
                Bundle bundle =  (Bundle)msg.obj;
                if (bundle != null) {
                    long videoId = bundle.getLong(BUNDLE_TAG_VIDEO_ID);
                    updateDownloadState(videoId, msg.arg1);
                }
                break;
                
            case MESSAGE_GET_BANNER_ADV:
                showBannerView(msg.arg1, msg.obj.toString());
                break;
                
            case MESSAGE_GET_VIDEO_EPISODE_LIST:
                // An arg1 of 1 marks a successful reply; any other value is only logged, and the
                // current list stays as it was.
                if (msg.arg1 == 1) {
                    onEpisodeList(msg.arg1, msg.obj);
                } else {
                    Log.w(TAG, "get video episode list error!!!");
                }
                break;
                
            case MESSAGE_GET_VIDEO_RECOMMEND_LIST:
                if (msg.arg1 == 1) {
                    onRecomendList(msg.obj);
                } else {
                    Log.w(TAG, "get recommend list error!!!");
                }
                break;
                
            case MESSAGE_SET_DOWNLOAD:
                onSetDownload(msg.arg1);
                break;
                
            case MESSAGE_PAUSE_ADV_COMPLETED:
                onPlayPause(true);
                break;
                
            case MESSAGE_PRE_ADV_SHOW:
                onPreAdv(true);
                break;
                
            case MESSAGE_PRE_ADV_COMPLETE:
                onPreAdv(false);
                break;
                
            case MESSAGE_NETWORK_NOTIFICATION:
                // arg1 is STATE_CONNECTION_CHANGED when onNetChange saw a connection, which
                // becomes true here.
                onConnectionChanged(msg.arg1 == STATE_CONNECTION_CHANGED ? true : false);
                break;
                
            // Replies tagged MESSAGE_GET_VIDEO_EPISODE_LIST_FOR_CACHE arrive here and are not
            // acted on.
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Call state listener
     */
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Only the idle and ringing states have a case; an off-hook state changes nothing, so
            // a pause from ringing lasts until the line is idle again.
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                Log.i(TAG, "onCallStateChanged: CALL_STATE_IDLE");
                onPhoneCall(false);
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.i(TAG, "onCallStateChanged: CALL_STATE_RINGING"
                        + ", incomingNumber=" + incomingNumber);
                onPhoneCall(true);
                break;
            }
        }
    };
    
    // download
    private DetailsItemDownloadManager.OnItemDownloadListener mFinishListener = new DetailsItemDownloadManager.OnItemDownloadListener() {

        @Override
        public void onFinish(VideoInfo videoInfo) {
            Log.d(TAG, "OnItemDownloadonFinish: info=" + videoInfo);
            sendDownloadState(videoInfo);
        }

        // Deletions call updateDownloadState directly with the given ids, while finish and state
        // changes pass through sendDownloadState and mHandler.
        @Override
        public void onDelete(long albumId, int videoId) {
            Log.d(TAG, "DetailsItemDownloadManager onDelete");
            updateDownloadState(albumId, videoId);
        }

        @Override
        public void onDownloadStateChanged(boolean isDownloading, VideoInfo videoInfo) {
            Log.d(TAG, "onDownloadStateChanged: isDownloading=" + isDownloading
                    + ", info=" + videoInfo);
            sendDownloadState(videoInfo);
        }

    };
    
    // ==================================================================================
    // syrerio listener
    // ==================================================================================
    private OnSyrerioAdvListener mOnAdvListener = new OnSyrerioAdvListener() {

        @Override
        public void onPreAdvShown() {
            // The flag is set only when a message could be posted, so after closeHandler the pre
            // ad state stays unchanged.
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MESSAGE_PRE_ADV_SHOW);
                mIsAdvPreShow = true;
            }
        }

        @Override
        public void onPreAdvCompletion() {
            Log.d(TAG, "onPreAdvCompletion");
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MESSAGE_PRE_ADV_COMPLETE);
                mIsAdvPreShow = false;
            }

            // Pre ad completion is where the real video file is requested; startToPlay,
            // startWapPlay and onConnectionChanged rely on this when they query the ad first.
            queryVideoFile(mVideoId, mVideoIdx);
        }

        @Override
        public void onCornerAdvShown() {
        }

        @Override
        public void onCornerAdvCompletion() {
        }

        @Override
        public void onPauseAdvShown() {
        }

        @Override
        public void onPauseAdvCompletion() {
            if (mHandler != null) {
                // Becomes onPlayPause(true); with the player paused this leaves it paused and only
                // stops the pause ad and turns the corner ad back on.
                mHandler.sendEmptyMessage(MESSAGE_PAUSE_ADV_COMPLETED);
            }
        }

        @Override
        public void onCornerAdvAction(boolean isPaused) {
            Log.d(TAG, "onCornerAdvAction: isPaused=" + isPaused);
            // pausePlayerForCornerAction pauses only a playing video and resumes only one it
            // paused itself.
            pausePlayerForCornerAction(isPaused);
        }

        @Override
        public void showPlayerBanner(int index, String path) {
            // Banner ads show only in the general player; the index rides in arg1 and the path in
            // obj.
            if (mDetailsPlayerFlag == DETAILS_GENERAL_PLAYER && mHandler != null) {
                Message msg = mHandler.obtainMessage(MESSAGE_GET_BANNER_ADV,
                        index, 0, path);
                mHandler.sendMessage(msg);
            }
        }

    };
    
    // syrerio listener
    private PlayerTimerManager.OnPlayerTimerListener mOnPlayerTimerListener = new PlayerTimerManager.OnPlayerTimerListener() {

        @Override
        public void onTimer() {
            Log.d(TAG, "onTimer...");
            // Posts instead of updating views here, so handleMessage does the UI work and the
            // mCurrentTime update on the handler's thread.
            mHandler.sendEmptyMessage(MESSAGE_UPDATE_PLAYER_TIME);
        }
        
    };
    
    /**
     * Callbacks from the episode list adapter: a tap switches episodes, an image tap starts a
     * download or reports one in progress.
     */
    protected CircledListAdapter.OnAdapterItemClickListener mOnAdapterItemClickListener = new CircledListAdapter.OnAdapterItemClickListener() {
        
        @Override
        public void onClick(long videoId, final int idx, final int position) {
            
            // onEpisode toggles the list, so a tap closes a shown list; the switch runs only for a
            // different position, so tapping the playing episode does not restart it.
            sendEpisodeItemStat(position, videoId, idx);
            onEpisode();
            
            if (position != mListPosition) {
                switchEpisodeItems(videoId, idx, position);
            }
        }

        @Override
        public void onImageClick(JsonVideoEpisodeList item, int state) {
            
            if (item != null) {
                long videoId = item.getVideoId(); 
                int idx  = item.getIdx();
                String name  = item.getName();
                String img = item.getImg();
                
                // VideoInfo takes the album id as albumId and the episode idx as videoId;
                // createEpisodeListFromVideoInfo and getVideoInfoFromEpisodeList map the two types
                // the same way.
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.setAlbumId(videoId);
                videoInfo.setVideoId(idx);
                videoInfo.setVideoName(name);
                videoInfo.setVideoImgUrl(img);
                
                Log.d(TAG, "change download state, vid=" + videoId + ", vidx="+ idx 
                        + ", state=" + state);
                
                onDownload(videoInfo, true, state == DOWNLOAD_STATE_IN_PROGRESS);
            }
        }
        
    };
    
    /**
     * Abstract UI hooks implemented by subclasses; the base calls them from handler replies and
     * playback events.
     */
    protected abstract void updateEpisodeList();
    
    /**
     * Receives the parsed detail, or null when cached data is missing or fails to parse.
     */
    protected abstract void setVideoInfoView(JsonVideoDetail videoInfo);
    
    protected abstract void updatePlayPauseButton(boolean isPlaying);
    
    /**
     * isCollect is a DETAILS_FAVOURITIES flag or the server's collect code; fromSame is true only
     * when confirming a toggle the user asked for in onFavour.
     */
    protected abstract void updateFavoriteButton(int isCollect, boolean fromSame);
    
    protected abstract boolean isFullScreen();
    
    protected abstract boolean isEpisodeListShown();
    
    protected abstract void showEpisodeList(boolean isShow);
    
    /**
     * Receives the ad index as type and the banner path as url.
     */
    protected abstract void showBannerView(int type, String url);
    
    protected abstract void changeBriefStatus(int type);
    
    protected abstract void updatePlayBrief(String brief);
    
    /**
     * Called on every timer tick with the timer manager's current position.
     */
    protected abstract void updatePlayerTime(int currentPosition);

    /**
     * Receives arg1 of MESSAGE_SET_DOWNLOAD.
     */
    protected abstract void onSetDownload(int of);
    
    /**
     * Receives the episode list, or null when the reply held no data.
     */
    protected abstract void onVideoEpisodeList(Object obj);
    
    protected void onEpisodeItem(Object obj) {
    }
    
    /**
     * showDetailsPage passes whether the chosen position is the last entry of the list.
     */
    protected abstract void updateNextButtonState(boolean enable);
    
    protected abstract void showWifiNotification();
    
    /**
     * Receives the parsed recommendations, or null when the reply was missing or did not parse.
     */
    protected abstract void onVideoRecommendList(Object obj);
    
    protected abstract void setControlbarVisibility(boolean visible, boolean fromUser);
    
    protected abstract void setAnimationAfterAddDownload();
    
    protected abstract void setDurationTime(int time);
    
    /**
     * Called with the album id and episode id of a download whose state changed or which was
     * deleted.
     */
    protected abstract void updateDownloadState(long albumId, int videoId);
    
    protected void onSeek(int where) {
    }
    
    /**
     * Saves the full duration as the resume record, reports offline or online stop stats, then at
     * the end of the list finishes or leaves full screen, and finally advances with onPlayNext.
     */
    @Override
    public void onCompletion() {
        Log.i(TAG, "VogueVideoView complete...");
        
        // With true, the record stores the player's duration rather than mCurrentTime.
        setTimeRecord(true);
        
        if (mMediaPlayer != null) {
            if (mStartType == DETAILS_START_FROM_DOWNLOAD) {
                UserBehaviorStatUtils.sendOfflinePlaybackStatData(this, mVideoId, mVideoIdx, 
                        mTimerManager.getBufferingCount(), mTimerManager.getTimePlayed(), 0);
            } else {
                if (mMediaPlayer != null && mMediaPlayer.isMediaPlayerAvailable()) {
                    UserBehaviorStatUtils.sendPlayerStopStatData(mVideoId, mVideoIdx, 
                            mTimerManager.getTimePlayed(), mTimerManager.getTimeBuffered(), 
                            mTimerManager.getBufferingCount(), mPageId, mPageName);
                }
            }

            Log.d(TAG, "onCompletion: stopPlayback");
        }
        
        // At the last entry an AR start closes the screen and other starts drop out of full
        // screen; onPlayNext then stops the player, since there is no next entry.
        if (isLastItem()) {
            if (mIsFromArPage) {
                finish();
            } else {
                if (isFullScreen()) {
                    changeScreenMode(false);
                }
            }
        }
        
        updatePlayPauseButton(false);
        // Example: with 3 entries and mListPosition 1, onPlayNext switches to entry 2; at entry 2
        // it calls resetPlayback instead.
        onPlayNext();
        
        // Cleared after the switch so the next video does not seek to the old position.
        mCurrentTime = 0;
    }

    /**
     * Returning true tells the player view that the error has been handled here.
     */
    @Override
    public boolean onError(int what, int extra) {
        Log.w(TAG, "VogueVideoView error: what=" + what + ", extra=" + extra);
        
        if (what == 345 && extra == 543) { // reload the current url at the current position
            mMediaPlayer.setVideoPath(mVideoUrl, mCurrentTime, true, false);
        } else {
            // Any other error is reported and the player is stopped if available; onRetry or
            // onPlayPause start it again.
            UserBehaviorStatUtils.sendPlayerErrorStatData(mVideoId, mVideoIdx, what, extra);
            
            if (mMediaPlayer != null && mMediaPlayer.isMediaPlayerAvailable()) {
                mMediaPlayer.stop();
            }
        }
        return true;
    }
    
    @Override
    public void onInfo(int what, int extra) {
        Log.i(TAG, "VogueVideoView info: what=" + what + ", extra=" + extra);
        
    }

    @Override
    public void onPrepared() {
        Log.i(TAG, "VogueVideoView prepared...");
        
        // Reaching prepare means playback began despite the offline start, so that state is
        // dropped.
        if (mStartPausedForNetworkInavailable) {
            Log.d(TAG, "VogueVideoView prepared: mStartPausedForNetworkInavailable=" + mStartPausedForNetworkInavailable
                    + ", but we have start already.");
            mStartPausedForNetworkInavailable = false;
        }
        
        onPlayerStart();
        
        // Preparing time and a watched notice are sent on every prepare, including reloads after
        // network loss or retry.
        UserBehaviorStatUtils.sendPlayerPreparingStatData(mVideoId, mVideoIdx, mMediaPlayer.getPreparingTime(), 
                mPageId, mPageName);
        
        sendUserWatchVideo();
        
        // mIsPause wins over auto start: the video is paused right after prepare and the button
        // keeps its previous state.
        if (mIsPause) {
            Log.w(TAG, "StartToPlay: onPrepared,playback pause if mIsPause=" + mIsPause);
            mMediaPlayer.pause();
        } else {
            updatePlayPauseButton(true);
        }

        // Runs on every prepare with the current ids, not only the first one of the screen.
        if (mDownloadManger != null) {
            mDownloadManger.updateFirstPlay(mVideoId, mVideoIdx);
        }
        
    }

    @Override
    public void onPlayerStart() {
        Log.i(TAG, "VogueVideoView start...3333333333");

        if (mMediaPlayer != null) {
            int dur = mMediaPlayer.getDuration();
            Log.i(TAG, "VogueVideoView duration=" + dur);
            
            // Shows the duration and resets the brief area with status 0; onPlayNext sets status 1
            // before the next video starts.
            setDurationTime(dur);
            changeBriefStatus(0);
        }
    }

    @Override
    public void onPreparingTimeOut() {
        // Reports the URL together with the host addresses from Utils.getHostIpAdds.
        UserBehaviorStatUtils.sendPlayerStartTimeoutStatData(mVideoId, mVideoIdx, mVideoUrl, 
                Utils.getHostIpAdds(mVideoUrl));
    }
    
    @Override
    public void onPlayerPaused() {
        Log.i(TAG, "VogueVideoView paused...");
    }
    
    // network change
    @Override
    public void onNetChange(boolean netModile) {    
        super.onNetChange(netModile);
        
        int type = getNetworkType(); 
        
        Log.e(TAG, "onNetChange: netModile=" + netModile + ", mNetworkType=" + mNetworkType
                + ", type=" + type);
        
        // Only a change of type is forwarded, and mNetworkType is updated afterwards so the next
        // broadcast compares against it. Example: WIFI to WAP with netModile true posts
        // STATE_CONNECTION_CHANGED; a second WAP broadcast is ignored.
        if (mNetworkType != type) {
            if (mHandler != null) {
                // Posting keeps onConnectionChanged on the handler's thread and lets a finishing
                // activity drop it.
                Message msg = mHandler.obtainMessage(MESSAGE_NETWORK_NOTIFICATION, 
                        netModile ? STATE_CONNECTION_CHANGED : STATE_START_DETAILS, 0);
                mHandler.sendMessage(msg);
            }
            
            mNetworkType = type;
        }
        
        Log.e(TAG, "onNetChange return");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Called for its side effects: it switches brightness to manual mode and lifts a value
        // below 16 to 16; the return value is ignored.
        getScreenBrightness();
        mNetworkType = getNetworkType();
        // Marks the first onResume, which runs the start-up network checks instead of the resume
        // logic.
        mIsActivityCreating = true;
        
        ViewConfiguration conf = ViewConfiguration.get(this);
        mTouchSlop = conf.getScaledTouchSlop();
        
        mIsNetwrokAvailable = NetUtils.isNetworkConnected(this);
        // An offline start is remembered so onPrepared or startOfflinePlayback can clear it once
        // playback begins.
        mStartPausedForNetworkInavailable = !mIsNetwrokAvailable;
        mIsMobileNetworkAvailable = Utils.isMobileNetworkConnection(this);
        // Order matters: isOfflinePlay runs only when on mobile data and a prompt is due, and it
        // sets mVideoUrl and mIsOfflinePlayback as a side effect. A true result makes startToPlay
        // wait for the user's consent.
        mPlayerPausedForNoneWifiNetworkPending = mIsMobileNetworkAvailable && 
                shouldShowNoneWifiDialog() && !isOfflinePlay();
        
        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        
        mTimerManager = PlayerTimerManager.getInstance();
        mDownloadManger = DetailsItemDownloadManager.getInstance();
        // The manager is a shared instance; closeHandler removes this listener again when the
        // screen finishes.
        mDownloadManger.setOnItemDownloadListener(mFinishListener);
        mRecordManager = VoguePlayerTimeRecordManger.getInstance(this);
        // Unregistered again in onDestroy.
        registerPhoneCallStateListener(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        Log.d(TAG, "turn onResume mIsPause = " + mIsPause);

        showRetry(false);
        
        // First resume: report the page view, warn with dialog 1001 when offline unless playing
        // downloads, or raise the mobile-data prompt worked out in onCreate.
        if (mIsActivityCreating) {
            
            UserBehaviorStatUtils.sendPageSwitchStatData("detailspage", 
                    mVideoId, mVideoIdx);
            
            if (!Utils.isNetworkConnected(this)) {
                if (mStartType != DETAILS_START_FROM_DOWNLOAD && !mIsOfflinePlayback) {
                    showAlertDialog(1001);
                }
            } else {
                if (mPlayerPausedForNoneWifiNetworkPending) {
                    notifyNoWifiConnectionIfNeed();
                }
            }

            mIsActivityCreating = false;
        } else {
            
            // Later resumes: a call that paused playback is over once the user is back, so the
            // flag is cleared without restarting playback.
            mIsPlayerPausedForIncomingCall = false;
            
            if (mMediaPlayer != null) {
                mMediaPlayer.onVideoViewResume();
            }
            
            if (Utils.isNetworkConnected(this)) {
                Log.d(TAG, "resumed: mIsActivityStopped=" + mIsActivityStopped);
                
                if (mMediaPlayer != null) {
                    // A video stopped for network loss restarts; otherwise a switch stored while
                    // offline opens now and the stored target is reset.
                    if (mIsPlayerPausedForNetworkInavailable) {
                        mMediaPlayer.start();
                        
                        mIsPlayerPausedForNetworkInavailable = false;
                    } else {
                        if (mChangeVideoAfterNetworkConnected) {                
                            showDetailsPage(mNextVideoId, mNextVideoIdx, mNextPosition);
                            
                            mNextVideoId = 0;
                            mNextVideoIdx = 0;
                            mNextPosition = -1;
                            mChangeVideoAfterNetworkConnected = false;
                        }
                    }
                }
                
                if (mIsActivityStopped) {
                    mIsActivityStopped = false;
                }
            } else {
                // Offline on resume: an online video is paused once and flagged, so the next
                // connection restarts it.
                if (!mIsPlayerPausedForNetworkInavailable && mStartType != DETAILS_START_FROM_DOWNLOAD
                        && !mIsOfflinePlayback) {
                    mMediaPlayer.pause();
                    mIsPlayerPausedForNetworkInavailable = true;
                }
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        Log.d(TAG, "DetailsBaseActivity turn onPause mIsPause = " + mIsPause);
        
        // When finishing, this reports stats, saves the resume time for home and AR starts,
        // cancels a running pre ad, destroys the player and drops pending messages. A plain pause
        // only informs the player view.
        if (isFinishing()) {
            Log.d(TAG, "mIsAdvPreShow = " + mIsAdvPreShow);
            
            if (mStartType == DETAILS_START_FROM_DOWNLOAD) {
                UserBehaviorStatUtils.sendOfflinePlaybackStatData(this, mVideoId, mVideoIdx, 
                        mTimerManager.getBufferingCount(), mTimerManager.getTimePlayed(), 0);
            } else {
                
                if ((mStartType == DETAILS_START_FROM_HOME) || (mStartType == DETAILS_START_FROM_AR)) {
                    // Saves mCurrentTime, the last timer position, not the duration.
                    setTimeRecord();
                }
                
                if (mMediaPlayer != null && mMediaPlayer.isMediaPlayerAvailable()) {
                    UserBehaviorStatUtils.sendPlayerStopStatData(mVideoId, mVideoIdx, 
                            mTimerManager.getTimePlayed(), mTimerManager.getTimeBuffered(), 
                            mTimerManager.getBufferingCount(), mPageId, mPageName);
                }
            }
            
            if (mIsAdvPreShow) {
                mAdvManager.resetPreAdv();
                mIsAdvPreShow = false;
            }
            
            if (mMediaPlayer != null) {
                Log.d(TAG, "onPause: stopPlayback because activity is finishing.");
                mMediaPlayer.onDestory();
                // Nulling the field makes later callbacks and null checks skip the player.
                mMediaPlayer = null;
            }
            
            // Runs after the player teardown; afterwards mHandler is null and no queued reply is
            // delivered.
            closeHandler();
        } else {
            if (mMediaPlayer != null) {
                mMediaPlayer.onVideoViewPaused();
            }
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        Log.d(TAG, "onStop...");
        
        // Read by onResume and cleared there once a connection is seen.
        mIsActivityStopped = true;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Pairs with the registration made in onCreate.
        registerPhoneCallStateListener(false);
        
        if (mIsActivityStopped) {
            mIsActivityStopped = false;
        }
    }
    
    @Override
    public void finish() {
        Log.d(TAG, "finish: gDeviceFlag=" + Globals.gDeviceFlag + ", isFullScreen=" + isFullScreen());
        
        // For download starts the result carries the episode list with its played flags; otherwise
        // the intent is empty.
        Intent data = setCachedPlaybackResult();
        
        // Result code 2 is returned only when gDeviceFlag is 0 and the player is in full screen;
        // every other exit reports RESULT_CANCELED.
        if (Globals.gDeviceFlag == 0 && isFullScreen()) {
           setResult(2, data); 
        } else {
            setResult(RESULT_CANCELED, data);
        }
        
        super.finish();
    }
    
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first, so the stat is sent after finish() has
        // run.
        super.onBackPressed();
        
        UserBehaviorStatUtils.sendDetailsPageStat("return", 
                mDetailsPlayerFlag, 0, 0, 0, 0);
    }
    
    /**
     * Hook that showDetailsPage calls before the ids change; empty in the base.
     */
    protected void resetVideoInfo() {
    }
    
    /**
     * When connected, it refreshes data that came from cache or offline playback, starts a video
     * whose switch waited for the network, then treats mobile-only and other links separately.
     * When disconnected, it runs onNetworkInavailable once.
     */
    protected void onConnectionChanged(boolean netWorkType) {
        boolean wifiNet = Utils.isWifiNetWorkConnection(this);
        boolean mobileNet = Utils.isMobileNetworkConnection(this);
        
        Log.e(TAG, "onConnectionChanged: connect=" + netWorkType 
                + ", wifi=" + wifiNet + ", mobile=" + mobileNet
                + ", mIsNetwrokAvailable=" + mIsNetwrokAvailable);

        if (netWorkType) {
            // Back from offline playback: fetch online detail, the list (or redraw an existing
            // one), recommendations and banner, then leave offline mode.
            if (mIsOfflinePlayback) {
                Log.d(TAG, "onConnectionChanged: connect, offline playing...");
                getVideoInfo(mVideoId, mVideoIdx);
                
                if (null == mVideoEpisodeList) {
                    getEpisodeList();
                } else {
                    updateEpisodeList();
                }
                
                getRecommendList();
                getPlayerBannerAdv();
                
                mIsOfflinePlayback = false;
            }

            // Screen data that came from cache is replaced by online replies; an existing list is
            // kept.
            if (mUseCachedInfo) {
                getVideoInfo(mVideoId, mVideoIdx);
                
                if (mVideoEpisodeList == null) {
                    getEpisodeList();
                }
                
                getRecommendList();
                getPlayerBannerAdv();
                
                mUseCachedInfo = false;
            }
            
            // A switch that found no network already stored its ids in mVideoId and mVideoIdx; the
            // pre ad or the file query now starts it.
            if (mPlayRecommendAfterConnectted) {
                mPlayRecommendAfterConnectted = false;
                    
                if (Globals.gHasAdv && mAdvManager != null) {
                    mAdvManager.setPreVoguePlayerListener();
                    mAdvManager.queryPreAdv(this, mVideoId, mVideoIdx);
                } else {
                    queryVideoFile(mVideoId, mVideoIdx);
                }
            }
            
            // Mobile only, seen for the first time: mark the network available if needed and pause
            // for the data prompt via pausedPlayerForNoWifiPending(false). Wifi or other links:
            // only a change from unavailable runs onNetworkAvailable.
            if (mobileNet && !wifiNet) {    
                if (!mIsMobileNetworkAvailable) {
                    if (!mIsNetwrokAvailable) {
                        onNetworkAvailable();
                    }
                    mIsMobileNetworkAvailable = true;
                    
                    pausedPlayerForNoWifiPending(false);
                }
            } else {
                if (!mIsNetwrokAvailable) {
                    mIsMobileNetworkAvailable = false;
                    onNetworkAvailable();
                }
            }
        } else {
            // Guarded by the flag so repeated disconnect notices stop playback and show the toast
            // only once.
            if (mIsNetwrokAvailable) {
                mIsNetwrokAvailable = false;
                mIsMobileNetworkAvailable = false;

                onNetworkInavailable();
            }
        }
        
        Log.e(TAG, "onConnectionChanged return");
    }
    
    /**
     * Only download starts drop the pending prompt, so local files never wait for mobile-data
     * consent.
     */
    protected void disableOfflineNetworkPanding() {
        if (mStartType == DETAILS_START_FROM_DOWNLOAD) {
            mPlayerPausedForNoneWifiNetworkPending = false;
        }
    }

    protected void onPhoneCall(boolean isAccept) {
        // Ringing pauses the pre ad directly or a playing video through onPlayPause, and sets
        // mIsPlayerPausedForIncomingCall even when nothing was playing.
        if (isAccept) {
            if (mIsAdvPreShow) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.pause();
                }
            } else {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    onPlayPause(false);
                }
            }
            
            mIsPlayerPausedForIncomingCall = true;
        } else {
            if (mIsPlayerPausedForIncomingCall) {
                if (mIsAdvPreShow) {
                    if (mMediaPlayer != null && mMediaPlayer.isPaused()) {
                        mMediaPlayer.start();
                    }
                } else {
                    // onPlayPause toggles, so this restarts the video paused on ringing; if it was
                    // not paused then, the toggle acts on whatever state the player is in.
                    onPlayPause(false);
                }
                
                mIsPlayerPausedForIncomingCall = false;
            }
        }
    }
    
    protected void onNetworkAvailable() {
        
        Log.e(TAG, "onNetworkAvailable--->");

        Toast.makeText(this, getResources().getString(R.string.string_network_resume), 
                Toast.LENGTH_LONG).show();
        
        mIsNetwrokAvailable = true;
        
        // Download starts are not affected by the network returning.
        if (mStartType != DETAILS_START_FROM_DOWNLOAD) {
            if (mIsPlayerPausedForNetworkInavailable) {
                // Only a stopped player is reloaded, because onNetworkInavailable stops rather
                // than pauses; path and position are set again. Example: stopped at mCurrentTime
                // 95000, mVideoUrl is reloaded seeking to 95000.
                if (mMediaPlayer != null && mMediaPlayer.isStopped()) {
                    Log.e(TAG, "onNetworkAvailable: mCurrentTime=" + mCurrentTime 
                            + ", mVideoUrl=" + mVideoUrl);
                    
                    mMediaPlayer.setVideoPath(mVideoUrl, mCurrentTime, true, false);
                    
                    // During a pre ad the ad controls the button.
                    if (!mIsAdvPreShow) {
                        updatePlayPauseButton(true);
                    }
                }
                
                mIsPlayerPausedForNetworkInavailable = false;
            } else {
                // No interrupted video: open the switch that showDetailsPage stored while offline,
                // if any.
                if (mChangeVideoAfterNetworkConnected) {                
                    showDetailsPage(mNextVideoId, mNextVideoIdx, mNextPosition);
                    
                    mChangeVideoAfterNetworkConnected = false;
                    
                    mNextVideoId = 0;
                    mNextVideoIdx = 0;
                    mNextPosition = -1;
                }
            }
        }
        
        Log.e(TAG, "onNetworkAvailable<---");
    }
    
    protected void onNetworkInavailable() {
        
        Log.e(TAG, "onNetworkInavailable--->");
        
        // Only a playing or paused online video is stopped; mCurrentTime keeps its position for
        // onNetworkAvailable.
        if (mStartType != DETAILS_START_FROM_DOWNLOAD && mMediaPlayer != null && 
                (mMediaPlayer.isPlaying() || mMediaPlayer.isPaused())) {
            Log.e(TAG, "onNetworkInavailable: mCurrentTime=" + mCurrentTime);
            
            mMediaPlayer.stop();
            
            if (!mIsAdvPreShow) {
                updatePlayPauseButton(false);
            }
            
            mIsPlayerPausedForNetworkInavailable = true;
        }
        
        Toast.makeText(this, 
                getResources().getString(R.string.string_network_inavailable), 
                Toast.LENGTH_LONG).show();
        
        mIsNetwrokAvailable = false;
        
        Log.e(TAG, "onNetworkInavailable<---");
    }
    
    protected void showNetworkInvalidateToast() {
        Toast.makeText(this, getResources().getString(R.string.string_network_inavailable), 
                Toast.LENGTH_LONG).show();
    }

    /**
     * Plays a downloaded copy with cached screen data when off wifi; does nothing on wifi or
     * without a local file.
     */
    protected void tryPlayOffline() {
        if (isOfflinePlay()) {
            getCachedVideoInfo();
            startOfflinePlayback();
        } 
    }

    /**
     * On wifi the full showDetailsPage path runs. Otherwise the player is force-stopped and the
     * ids are set here. Then a local file plays with cached data, mobile data plays after consent,
     * and with no network the ids wait for onConnectionChanged.
     */
    protected void switchEpisodeItems(long vid, int idx, int position) {
        
        if (Utils.isWifiNetWorkConnection(this)) {
            Log.d(TAG, "switchEpisodeItems: wifi network, vid=" + vid + ", vidx=" + idx);
            showDetailsPage(vid, idx, position);
        } else {
            if (mMediaPlayer != null) {
                mMediaPlayer.forceStop();
            }
            
            updatePlayPauseButton(false);
            
            mCurrentTime = 0;
            mVideoId     = vid;
            mVideoIdx    = idx;
            mVideoUrl    = null;
            mListPosition= position;

            // get local file
            Log.d(TAG, "switchEpisodeItems: try to get info from cache and local file.");
            
            String localUrl = getDownloadedVideoPath(vid, idx);
            if (!TextUtils.isEmpty(localUrl)) {
                getCachedVideoInfo();
                
                mVideoUrl = localUrl;
                startOfflinePlayback();
            } else {
                if (Utils.isMobileNetworkConnection(this)) {
                    // Returns while a consent dialog is up; its positive button calls startWapPlay
                    // with the ids already set here. Once mCanPlayOnMobileConnection is true the
                    // prompt is skipped.
                    if (!mCanPlayOnMobileConnection && showPlayOnMobileConnectionAlertIfNeed()) {
                        return;
                    }
                    
                    startWapPlay();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.string_network_inavailable), 
                            Toast.LENGTH_LONG).show();
                    
                    // The ids are already in mVideoId and mVideoIdx, so onConnectionChanged needs
                    // only this flag.
                    mPlayRecommendAfterConnectted = true;
                }
            }
        }
    }
    
    /**
     * Same flow as switchEpisodeItems for an item outside the episode list: the list is dropped,
     * the start type becomes HOME, and mListPosition keeps its old value.
     */
    protected void switchRecommendItems(long vid, int idx) {
        if (Utils.isWifiNetWorkConnection(this)) {
            Log.d(TAG, "switchRecommendItems: wifi network, vid=" + vid + ", vidx=" + idx);
            showDetailsPage(vid, idx, -1);
        } else {    
            // Clearing the list makes later steps fetch the new album's episodes.
            mVideoEpisodeList = null;
            mStartType = DETAILS_START_FROM_HOME;
            
            if (mMediaPlayer != null) {
                mMediaPlayer.forceStop();
            }
            
            updatePlayPauseButton(false);
            
            mCurrentTime = 0;
            mVideoId     = vid;
            mVideoIdx    = idx;
            mVideoUrl    = null;
            
            // get local file
            Log.d(TAG, "switchRecommendItems: try to get info from cache and local file.");
            
            String localUrl = getDownloadedVideoPath(vid, idx);
            if (!TextUtils.isEmpty(localUrl)) {
                getCachedVideoInfo();
                
                mVideoUrl = localUrl;
                startOfflinePlayback();
            } else {
                if (Utils.isMobileNetworkConnection(this)) {
                    if (!mCanPlayOnMobileConnection && showPlayOnMobileConnectionAlertIfNeed()) {
                        return;
                    }
                    
                    startWapPlay();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.string_network_inavailable), 
                            Toast.LENGTH_LONG).show();
                    
                    mPlayRecommendAfterConnectted = true;
                }
            }
        }
    }
    
    /**
     * Opens another video in place: waits while offline, stops ads and the current player, resets
     * the ids, then fetches information and starts playback.
     */
    protected void showDetailsPage(long vid, int idx, int position) {
        Log.d(TAG, "showDetailsPage mStartType = " + mStartType);
        
        mVideoIsNotAvailable = false;
        
        // Offline and not from downloads: keep the target and return; onResume or
        // onNetworkAvailable open it later. The outage flag is cleared so the old video is not
        // reloaded instead.
        if (!Utils.isNetworkConnected(this) && (mStartType != DETAILS_START_FROM_DOWNLOAD)) {
            Toast.makeText(this, getResources().getString(R.string.string_network_inavailable), 
                    Toast.LENGTH_LONG).show();
            
            Log.w(TAG, "showDetailsPage: will continue after network ok!");
            
            mNextVideoId = vid;
            mNextVideoIdx = idx;
            mNextPosition = position;
            mChangeVideoAfterNetworkConnected = true;
            mIsPlayerPausedForNetworkInavailable = false;
            return;
        }
        
        // A running pre ad is reset and the pause and corner ads stopped before the switch.
        if (mAdvManager != null) {
            if (mIsAdvPreShow) {
                mAdvManager.resetPreAdv();
                mIsAdvPreShow = false;
            }
            
            mAdvManager.stopPauseAdv();
            mAdvManager.disableCornerAdv(false);
        }
        
        if (mMediaPlayer != null) {
            if (mStartType == DETAILS_START_FROM_DOWNLOAD) {
                UserBehaviorStatUtils.sendOfflinePlaybackStatData(this, mVideoId, mVideoIdx, 
                        mTimerManager.getBufferingCount(), mTimerManager.getTimePlayed(), 0);
            } else {
                if (mMediaPlayer != null && mMediaPlayer.isMediaPlayerAvailable()) {
                    UserBehaviorStatUtils.sendPlayerStopStatData(mVideoId, mVideoIdx, 
                            mTimerManager.getTimePlayed(), 
                            mTimerManager.getTimeBuffered(), 
                            mTimerManager.getBufferingCount(), mPageId, mPageName);
                }
            }

            Log.e("VIENNETTA", "showDetailsPage: stopPlayback before start a new playback.");
            
            // A playing video is paused; one still preparing is told to pause once prepared, so it
            // does not start over the new one.
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    updatePlayPauseButton(false);
                } else {
                    mMediaPlayer.pauseAfterPrepared();
                }
            }
        }
        
        Log.d(TAG, "showDetailsPage......");
        
        showRetry(false);

        updateFavoriteButton(DETAILS_FAVOURITIES_NOT, false);

        // resetVideoInfo runs before the ids change; the new ids and a null URL follow, so
        // onPlayPause and retries cannot reuse the old stream.
        resetVideoInfo();
        mCurrentTime = 0;
        mVideoId = vid;
        mVideoIdx = idx;
        mVideoUrl = null;

        // Position -1 marks an item from outside the list. From downloads this leaves offline
        // mode: the start type becomes HOME, the relatives flag is set, the mobile-data prompt is
        // worked out again and ads are unblocked. The list is cleared so the new album's list is
        // fetched.
        if (position == -1) {
            if (mStartType == DETAILS_START_FROM_DOWNLOAD) {
                mStartType = DETAILS_START_FROM_HOME;
                mIsOfflinePlayback = false;
                mIsRelativesNetworkPanding = true;
                
                mPlayerPausedForNoneWifiNetworkPending = mIsMobileNetworkAvailable 
                        && shouldShowNoneWifiDialog() ? true : false;
                
                if (mPlayerPausedForNoneWifiNetworkPending) {
                    notifyNoWifiConnectionIfNeed();
                }
                
                if (mAdvManager != null) {
                    mAdvManager.blockAdv(mIsOfflinePlayback);
                }
            }
            
            mVideoEpisodeList = null;
        } else {
            boolean isLast = false;
            
            // Example: with 4 entries, position 3 gives isLast true and position 1 gives false.
            if (mVideoEpisodeList != null && position >= (mVideoEpisodeList.size() - 1)) {
                isLast = true;
            }
            
            updateNextButtonState(isLast);
        }
        
        mListPosition = position;
        
        // get info and play
        getDetailsVideoInfo();
        
        // Without a network only a downloaded file can play, and nothing starts if there is none.
        // Otherwise startToPlay applies the prompt and availability checks.
        if (!mIsNetwrokAvailable && !mIsOfflinePlayback) {
            Log.w(TAG, "showDetailsPage: can not access through network, try local file.");
            
            String localUrl = getDownloadedVideoPath(vid, idx);
            if (!TextUtils.isEmpty(localUrl)) {
                mVideoUrl = localUrl;
                startOfflinePlayback();
            }
        } else {
            Log.d(TAG, "StartToPlay: showDetailsPage call!!!");
            startToPlay();

            updateCachedItemPlaybackStatus();
        }
    }
    
    /**
     * A null or empty list gives false; a single entry is always last; otherwise the position must
     * be at or past the end. Example: with 5 entries, mListPosition 4 gives true and -1 gives
     * false.
     */
    protected boolean isLastItem() {
        
        Log.d(TAG, "mListPosition = " + mListPosition);
        
        if (null == mVideoEpisodeList || mVideoEpisodeList.size() <= 0) {
            return false;
        }
        
        int size = mVideoEpisodeList.size();
        
        return (size == 1 || mListPosition >= (size - 1)) ? true : false;
    }
    
    /**
     * Thin wrappers that do nothing without an ad manager.
     */
    protected void pausePreAdvIfExist() {
        if (mAdvManager != null) {
            mAdvManager.preAdvPause(false);
        }
    }
    
    protected void resumePreAdv(boolean force) {
        if (mAdvManager != null) {
            mAdvManager.preAdvResume(force);
        }
    }
    
    // show/hide retry
    protected void showRetry(boolean show) {
        // Only logs; no retry view is touched in the base.
        if (mMediaPlayer != null) {
            if (show) {
                Log.d(TAG, "showRetry: stopPlayback and show retry button mCurrent=" + mCurrentTime);
            }
        }
    }
    
    protected void onRetry() {
        if (mMediaPlayer != null) {
            Log.d(TAG, "onRetry: stopPlayback here maybe useless");
        }

        // Online videos query the file again, which seeks to mRecordTime or mCurrentTime;
        // downloads reload the local path at mCurrentTime.
        if (mStartType != DETAILS_START_FROM_DOWNLOAD) {
            // query video
            queryVideoFile(mVideoId, mVideoIdx);
        } else {
            if (mMediaPlayer != null && !TextUtils.isEmpty(mVideoUrl)) {
                Log.d(TAG, "onRetry: cached video playback call setVideoPath, path=" 
                        + mVideoUrl);
                mMediaPlayer.setVideoPath(mVideoUrl, mCurrentTime, true, false);
            }
        }
        
        showRetry(false);
    }
    
    @Override
    protected void showWebView(int type, String url, boolean isBanner) {
        
        // Corner ad links open through the ad manager, all others through the base activity.
        if (mAdvManager != null && mAdvManager.isCornerAdv(type)) {
            mAdvManager.cornerAdvShowWebView(type, url, isBanner);
        } else {
            super.showWebView(type, url, isBanner);
        }
    }
    
    protected void getTimeRecord() {
        // Loads the saved position into mRecordTime for the next file query to seek to.
        if (mRecordManager != null) {
            mRecordTime = mRecordManager.getTimeRecord(mVideoId, mVideoIdx);
            Log.d(TAG, "getTimeRecord: mRecordTime=" + mRecordTime);
        }
    }
    
    protected void setTimeRecord() {
        setTimeRecord(false);
    }
    
    /**
     * Callers treat an empty result as no downloaded copy.
     */
    private String getDownloadedVideoPath(long vid, int idx) {
        DownloadManager localManager = DownloadManager.getInstance();
        return localManager.getDownloadHttpUrl(vid, idx);
    }
    
    /**
     * Fills the screen from cached replies without a network: detail, episode list and
     * recommendations. mUseCachedInfo is set so the next connection refetches them.
     */
    private void getCachedVideoInfo() {
        Log.d(TAG, "getCachedVideoInfo...");
        
        mUseCachedInfo = true;
        
        Object value = VogueInterfaceManager.getCachedJsonFromUrl(
                VogueInterfaceManager.getVideoDetailsUrl(mVideoId, mVideoIdx), JsonBase.class);
        
        mVideoDetails = null;
        if (value != null) {
            Gson gson = new Gson();
            // The cache is read as the generic base type, so its datas is turned back into JSON
            // and parsed as the detail type.
            String strJson = gson.toJson(((JsonBase)value).getDatas());
            Log.d(TAG, "getCachedVideoInfo: strJson = " + strJson);
            
            if (!TextUtils.isEmpty(strJson)) {
                try{
                    Gson gson1 = new Gson();
                    mVideoDetails = gson1.fromJson(strJson, JsonVideoDetail.class);
                    Log.d(TAG, "getCachedVideoInfo: mVideoDetails = " + mVideoDetails);
                    setVideoInfoView(mVideoDetails);
               }catch (Exception e) {
                    Log.e(TAG, "getCachedVideoInfo: getVideoInfo error=" + e + ", value=" + value);
                    // A parse failure, empty data or a missing cache entry shows an empty info
                    // view with null.
                    setVideoInfoView(null);
                }
            } else {
                setVideoInfoView(null);
            }
        } else {
            setVideoInfoView(null);
        }
        
        // video episode list
        Log.d(TAG, "getCachedVideoInfo: mVideoEpisodeList = " + mVideoEpisodeList);
        
        // The cached list is used only outside download mode and when no list is loaded;
        // onEpisodeList gets arg 1 just as for a live reply.
        if (mStartType != DETAILS_START_FROM_DOWNLOAD && mVideoEpisodeList == null) {
            value = VogueInterfaceManager.getCachedJsonFromUrl(
                    VogueInterfaceManager.getVideoEpisodeListUrl(mVideoId), 
                    JsonGetVideoEpisodeList.class);
            
            onEpisodeList(1, value);
        } else {
            // With a loaded list, the entry at mListPosition is shown, and in download mode its
            // local URL becomes the video URL.
            if (null != mVideoEpisodeList) {
                JsonVideoEpisodeList item = mVideoEpisodeList.get(mListPosition);
                
                Log.d(TAG, "getCachedVideoInfo: vid=" + item.getVideoId()
                        + ", idx=" + item.getIdx()
                        + ", mVideoId=" + mVideoId
                        + ", mVideoIdx=" + mVideoIdx
                        + ", localUrl = " + item.getLocalUrl());
                
                if (mStartType == DETAILS_START_FROM_DOWNLOAD) {
                    mVideoUrl = item.getLocalUrl();
                } 
                
                onVideoEpisodeList(mVideoEpisodeList);
            }
        }
        
        value = VogueInterfaceManager.getCachedJsonFromUrl(
                VogueInterfaceManager.getRecommendListUrl(mVideoId, mVideoIdx), 
                JsonBase.class);
        
        if (null != value) {
            Gson gson = new Gson();
            // onRecomendList parses a string, so the cached datas is serialized back to JSON; an
            // empty string calls nothing, and a missing cache entry passes null.
            String json = gson.toJson(((JsonBase)value).getDatas());
            if (!TextUtils.isEmpty(json)) {
                Log.d(TAG, "getCachedVideoInfo: recommendList=" + json);
                
                onRecomendList(json);
            }
        } else {
            onRecomendList(null);
        }
        
    }
    
    private void setTimeRecord(boolean isCompletion) {
        // Saves mCurrentTime, or the full duration on completion, for the current ids; skipped
        // without a player or record manager.
        if (mRecordManager != null && mMediaPlayer != null) {
            int currentTime;
            
            if (!isCompletion) {
                currentTime = mCurrentTime;
            } else {
                currentTime = mMediaPlayer.getDuration();
            }
            
            Log.d(TAG, "setTimeRecord: currentTime=" + currentTime);
            
            mRecordManager.setTimeRecord(mVideoId, mVideoIdx, currentTime);
        }
    }
    
    protected void getDetailsVideoInfo() {
        Log.d(TAG, "getDetailsVideoInfo: vid=" + mVideoId + ", idx=" + mVideoIdx 
                + ", mStartType=" + mStartType);
        
        // Offline, cached data is shown and nothing else is requested. Online, the detail is
        // requested, then the episode list by start type, then recommendations and the banner ad.
        if (Utils.isNetworkConnected(this)) {
            
            if (mUseCachedInfo) {
                mUseCachedInfo = false;
            }
            
            getVideoInfo(mVideoId, mVideoIdx);
        } else {
            getCachedVideoInfo();
            return;
        }
        
        // video episode list
        if (mStartType == DETAILS_START_FROM_HOME || mStartType == DETAILS_START_FROM_AR) {
            // Home and AR: fetch the list when missing; otherwise redraw it and send a cache
            // refresh request.
            if (mVideoEpisodeList == null) {
                getEpisodeList();
            } else {
                getEpisodeListForCache();
                updateEpisodeList();
            }
        } else {
            // Downloads take the video URL from the local entry; favourites reuse a list handed in
            // or fetch one. A search start gets no list handling here.
            if (mStartType == DETAILS_START_FROM_DOWNLOAD) {
                if (mVideoEpisodeList != null) {
                    JsonVideoEpisodeList item = mVideoEpisodeList.get(mListPosition);
                    
                    Log.d(TAG, "getDetailsVideoInfo localUrl = " + item.getLocalUrl());
                    mVideoUrl = item.getLocalUrl();
                    
                    onVideoEpisodeList(mVideoEpisodeList);
                }
            } else if (mStartType == DETAILS_START_FROM_FAVOURITIES) {
                
                if (mVideoEpisodeList != null) {
                    onVideoEpisodeList(mVideoEpisodeList);
                    
                    updateEpisodeList();
                } else {
                    getEpisodeList();
                }
            }
        }
        
        // get recommend list
        getRecommendList();
        
        getPlayerBannerAdv();
    }
    
    protected void getVideoViewFromId(int id) {
        // A missing view leaves mMediaPlayer null and a view of another type leaves it unchanged;
        // either way the error is only logged. This must run before setAdvManager, which lays ads
        // out over mMediaPlayer.
        try {
            mMediaPlayer = (SyrerioPlayerView)findViewById(id);
            mMediaPlayer.setPlayerTimer(mOnPlayerTimerListener);
        } catch(Exception e) {
            Log.e(TAG, "getVideoViewFromId return error:" + e);
        }
    }
    
    protected void onPreAdv(boolean isShow) {
        
        Log.d(TAG, "onPreAdv: mIsPlayerPausedForIncomingCall=" 
                + mIsPlayerPausedForIncomingCall);
        
        // During a ringing call, a pre ad that shows or ends is paused again through
        // onPhoneCall(true); otherwise a pre ad that shows hides the control bar.
        if (mIsPlayerPausedForIncomingCall) {
            onPhoneCall(true);
        } else {
            if (isShow) {
                setControlbarVisibility(false, false);
            }
        }
    }
    
    protected void onDownload(Object obj, boolean isFromAdapter, boolean isDownloading) {
        // download
        VideoInfo item = (VideoInfo)obj;
        
        if (item != null) {
            long albumId = item.getAlbumId();
            int videoId = item.getVideoId();
            
            // Already downloading: from the adapter this only shows a toast; from elsewhere the
            // item is passed on with isDownload false.
            if (isDownloading) {
                if (!isFromAdapter) {
                    Log.d(TAG, "onDownload isDownloading");
                    
                    setDownloadInfo(item, false);
                } else {
                    showDownloadInProgressToast();
                }
            } else {
                Log.d(TAG, "onDownload isDownloading is false");
                
                // New download: a dialog may warn about mobile data, then the album data from the
                // last list reply, a played flag for the current episode and its back image are
                // added.
                notifyIfDownloadLater();
                
                if (!TextUtils.isEmpty(mAlbumImg)) {
                    item.setAlbumImgUrl(mAlbumImg);
                }
                
                if (!TextUtils.isEmpty(mAlbumTitle)) {
                    item.setAlbumName(mAlbumTitle);
                }
                
                // Example: with current ids 7 and 3, an item of album 7 and episode 3 gets 1, and
                // episode 4 gets 0.
                item.setPlayedFlag(mVideoIdx == videoId && mVideoId == albumId ? 1 : 0);
                
                item.setBackImage(getPlayerBackImg(albumId, videoId));
                setDownloadInfo(item, true);
            } 
        }
    }
    
    protected int getDownloadState(long albumId, int videoId) {
        // Looks up the state with a VideoInfo holding only the two ids; any exception returns 3.
        int state = 0;
        
        try {
            VideoInfo item = new VideoInfo();
            item.setAlbumId(albumId);
            item.setVideoId(videoId);
            
            state = mDownloadManger.getDownloadState(item);
        } catch (Exception e) {
            Log.e(TAG, "getDownloadState error:" + e);
            
            state = 3;
        }
        
        return state;
    }

    protected void downloadAll(ArrayList<VideoInfo> items) {
        if (null != items) {
            // download
            mDownloadManger.downloadAll(this, items);
        }
    }
    
    protected void setDownloadInfo(VideoInfo item, boolean isDownload) {
        mDownloadManger.setDownloadItem(this, item, isDownload);
    }
    
    protected boolean isItemDownloading(long albumId, int videoId) {
        return mDownloadManger.isDownloading(albumId, videoId);
    }
    
    protected boolean isItemDownloaded(long albumId, int videoId) {
        return mDownloadManger.isDownloaded(albumId, videoId);
    }
    
    /**
     * Variants without an album id use the current mVideoId.
     */
    protected boolean isItemDownloading(int videoId) {
        return mDownloadManger.isDownloading(mVideoId, videoId);
    }
    
    protected boolean isItemDownloaded(int videoId) {
        return mDownloadManger.isDownloaded(mVideoId, videoId);
    }
    
    protected int getDownloadCount() {
        return mDownloadManger.getDownloadCount();
    }
    
    protected void onShare(int shareType, Object bitmap) {
        Log.d(TAG, "mVideoDetails===" + mVideoDetails);
    }
    
    protected void onFavour(long albumId, int videoId, int flag) {
        // The flag is kept so onFavourities can apply it on success; full-screen and half-screen
        // requests send different stats.
        mFavoritiesPendding = flag;
        
        boolean isCollect = (flag == DETAILS_FAVOURITIES_ALREADY ? true : false);

        if (isFullScreen()) {
            UserBehaviorStatUtils.sendPlayerCollectStat(isCollect, albumId, videoId);
        } else {
            UserBehaviorStatUtils.sendDetailsPageStat(
                    isCollect ? "detail-collect" : "detail-discollect", 
                    mDetailsPlayerFlag, 0, 0, mVideoId, mVideoIdx);
        }

        String url = VogueInterfaceManager.getCollectUrl(albumId, videoId, flag);
        Log.d(TAG, "onFavour: url=" + url);
        
        VogueInterfaceManager.requestJsonFromUrl(url, Globals.gToken, mHandler, MESSAGE_SET_FAVOURITIES);
    }
    
    protected boolean isPlayerAvailable() {
        // True only when the player exists and this activity is its current listener.
        return (mMediaPlayer != null && mMediaPlayer.isCurrentPlayerListener(this));
    }
    
    private void onFavourities(int arg1, Object obj) {
        // The button changes only when the reply parses and its code is 1; failures and other
        // codes leave it as it was.
        if (arg1 == 1) {
            if (obj != null) {
                String jsonStr = obj.toString();
                if (!TextUtils.isEmpty(jsonStr)) {
                    try{
                        Gson gson = new Gson();
                        JsonCollectStatus status = gson.fromJson(jsonStr, JsonCollectStatus.class);
                        
                        if (status != null) {
                            if (status.getCode() == 1) {
                                updateFavoriteButton(mFavoritiesPendding, true);
                            }
                        }
                    }catch (Exception e) {
                        Log.e(TAG, "onFavourities: error=" + e + ", value=" + obj);
                    }
                }
            }
        } else {
            Log.e(TAG, "onFavourities error: " + obj);
        }
    }
    
    protected void onEpisode() {
        // Toggles the episode list: shown becomes hidden and hidden becomes shown.
        boolean isShown = isEpisodeListShown();
        boolean show = !isShown;
        
        Log.e("VIENNETTA", "onEpisode ---" + isShown);
        showEpisodeList(show);
    }
    
    protected void onScreenModeChanged() {
        // Flips the full-screen mode and lets the ad manager lay out for the new mode.
        boolean change = !isFullScreen();
        changeScreenMode(change);
        
        if (mAdvManager != null) {
            mAdvManager.updateLayout(change);
        }
    }
    
    protected void onSendShareStat() {
        UserBehaviorStatUtils.sendDetailsPageStat(mDetailsPlayerFlag == DETAILS_GENERAL_PLAYER ? 
                "detail-share" : "share", 
                mDetailsPlayerFlag, 0, 0, mVideoId, mVideoIdx);
    }
    
    @Override
    public void onScreenShot(Bitmap bitmap) {
    }
    
    protected void onPlayPause(boolean isQuitAdv) {
        
        // Toggles playback. Playing: pause, show the pause ad, turn off corner ads. Paused: resume
        // unless a corner ad caused the pause, the pause ad has just ended, or the network is
        // lost. Player not ready: set the known URL or run startToPlay.
        Log.d(TAG, "onPlayPause: isCloseAdv=" + isQuitAdv);
        
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isMediaPlayerAvailable()) {
                if (mMediaPlayer.isPlaying()) {
                    Log.d(TAG, "onPlayPause: playback pause.");
                    //pause
                    
                    mMediaPlayer.pause();
                    updatePlayPauseButton(false);
                    if (Globals.gHasAdv && mAdvManager != null) {
                        mAdvManager.queryPauseAdv(this, mVideoId, mVideoIdx);
                        mAdvManager.disableCornerAdv(false);
                    }
                } else if (mMediaPlayer.isPaused()) {
                    if (mPausePlayerForCornerAction) {
                        pausePlayerForCornerAction(false);
                        if (mAdvManager != null) {
                            mAdvManager.disableCornerAdv(false);
                            mAdvManager.enableCornerAdv();
                        }
                    } else {
                        // isQuitAdv is true when the pause ad finished, which ends the ad without
                        // resuming playback.
                        if (!isQuitAdv) {
                            if (mIsPlayerPausedForNetworkInavailable) {
                                Toast.makeText(this, getResources().getString(R.string.string_network_inavailable), 
                                        Toast.LENGTH_LONG).show();
                            } else {
                                mIsPlayerPausedForNetworkInavailable = false;

                                Log.d(TAG, "onPlayPause: start playback after pause");
                                mMediaPlayer.start();
                                updatePlayPauseButton(true);
                            }
                        }
                        
                        if (Globals.gHasAdv && mAdvManager != null) {
                            mAdvManager.stopPauseAdv();
                            mAdvManager.enableCornerAdv();
                        }
                    }
                }
            } else {
                Log.d(TAG, "onPlayPause: MediaPlayer is not available, mVideoIsNotAvailable=" 
                        + mVideoIsNotAvailable + ", mIsPlayerPausedForNetworkInavailable=" 
                        + mIsPlayerPausedForNetworkInavailable);
                // An unavailable video or a network outage blocks starting; with a URL the player
                // is set up directly, without one the full query runs.
                if (!mVideoIsNotAvailable && !mIsPlayerPausedForNetworkInavailable) {
                    if (mVideoUrl != null) {
                        if (mMediaPlayer != null) {
                            mMediaPlayer.setPlayerTimer(mOnPlayerTimerListener);
                            mMediaPlayer.setOnPlayerListener(this);
                            
                            Log.d(TAG, "onPlayPause: setVideoPath, path=" + mVideoUrl);
                            
                            mMediaPlayer.setVideoPath(mVideoUrl);
                            
                            if (mAdvManager != null) {
                                mAdvManager.startCornerAdv(this, mVideoId, mVideoIdx);
                            }
                            
                            updatePlayPauseButton(true);
                        }
                    } else {
                        Log.d(TAG, "StartToPlay: onPlayPause call!!!");
                        
                        startToPlay();
                    }
                }
            }
        }
    }
    
    protected void quitPauseAdv() {
        // Ends the pause ad; if a corner ad paused playback, it resumes playback and turns the
        // corner ad back on.
        Log.d(TAG, "quitPauseAdv mPausePlayerForCornerAction = " + mPausePlayerForCornerAction);
        
        if (mPausePlayerForCornerAction) {
            pausePlayerForCornerAction(false);
            
            if (mAdvManager != null) {
                mAdvManager.disableCornerAdv(false);
                mAdvManager.enableCornerAdv();
            }
        } else {
            if (Globals.gHasAdv && mAdvManager != null) {
                mAdvManager.stopPauseAdv();
                mAdvManager.enableCornerAdv();
            }
        }
    }
    
    protected void setAdvManager(SyrerioAdvManager advManager) {
        // Ignored unless ads are enabled. Ads stay blocked during offline playback, are laid out
        // over mMediaPlayer, which must already be set, and report through mOnAdvListener.
        if (Globals.gHasAdv) {
            mAdvManager = advManager;
            mAdvManager.blockAdv(mIsOfflinePlayback);
            mAdvManager.initAdvLayout(mMediaPlayer);
            
            mAdvManager.setOnAdvListener(mOnAdvListener);
            mAdvManager.updateLayout(isFullScreen());
        }
    }
    
    protected void onPlayNext() {
        // Moves to the next entry and shows its brief, or stops at the end; without a list nothing
        // happens. Example: with 3 entries, mListPosition 0 switches to entry 1.
        int size = 0;
        
        if (mVideoEpisodeList != null) {
            size = mVideoEpisodeList.size();
            
            if (mListPosition < (size - 1)) {
                JsonVideoEpisodeList item = mVideoEpisodeList.get(mListPosition + 1);
                showEpisodeList(false);
                switchEpisodeItems(item.getVideoId(), item.getIdx(), mListPosition + 1);
                updatePlayBrief(item.getDesc());
                changeBriefStatus(1);
            } else {
                resetPlayback();
            }
        }
    }
    
    protected void onChangeVolume(boolean increase) {
        // Steps STREAM_MUSIC by one within 0 and mMaxVolume. Example: with a maximum of 15, an
        // increase at 15 stays at 15 and a decrease at 0 stays at 0.
        int newVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        
        if (increase) {
            if (newVolume < mMaxVolume) {
                ++newVolume;
            } else {
                newVolume = mMaxVolume;
            }
        } else {
            if (newVolume > 0) {
                --newVolume;
            } else {
                newVolume = 0;
            }
        }
        
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 
                AudioManager.FLAG_VIBRATE);
    }
    
    //http request
    protected void getPlayerBannerAdv() {
        // Needs ads enabled and an ad manager; the reply arrives through showPlayerBanner.
        if (Globals.gHasAdv && mAdvManager != null) {
            mAdvManager.getPlayerBannerAdv(this, mVideoId, mVideoIdx);
        }
    }
    
    protected void getVideoInfo(long id, int idx) {
        // Sets the current ids as a side effect before the request, so callers may pass new ids.
        mVideoId = id;
        mVideoIdx = idx;
        
        String url = VogueInterfaceManager.getVideoDetailsUrl(mVideoId, mVideoIdx);
        Log.d(TAG, "getVideoInfo: url=" + url);
        VogueInterfaceManager.requestJsonFromUrl(url, Globals.gToken, mHandler, MESSAGE_GET_VIDEO_DETAIL);
    }
    
    protected void getCurrentListPosition() {
        // Finds the entry matching the current ids; mListPosition stays unchanged when none
        // matches.
        Log.d(TAG, "getCurrentListPosition: mListPosition=" + mListPosition);
        
        if (mVideoEpisodeList != null) {
            int size = mVideoEpisodeList.size();
            
            for (int i = 0; i < size; i++) {
                JsonVideoEpisodeList item = mVideoEpisodeList.get(i);
                
                if (mVideoId == item.getVideoId() && mVideoIdx == item.getIdx()) {
                    mListPosition = i;
                    break;
                }
            }
        }
    }
    
    protected int getListPosition(long vid, int idx) {
        // Same search for the given ids, returning -1 when they are not in the list.
        if (mVideoEpisodeList != null) {
            int size = mVideoEpisodeList.size();
            
            for (int i = 0; i < size; i++) {
                JsonVideoEpisodeList item = mVideoEpisodeList.get(i);
                
                if (vid == item.getVideoId() && idx == item.getIdx()) {
                    return i;
                }
            }
        }
        
        return -1;
    }
    
    protected void getEpisodeList() {
        // Skipped for ids of 0 or below. The reply comes back as a parsed object, not a string,
        // which is why onEpisodeList casts it.
        if (mVideoId > 0) {
            String url = VogueInterfaceManager.getVideoEpisodeListUrl(mVideoId);
            Log.d(TAG, "getEpisodeList: url=" + url);
            VogueInterfaceManager.requestAdvJsonFromUrlWithHeader(url, 
                    JsonGetVideoEpisodeList.class, Globals.gToken, mHandler, MESSAGE_GET_VIDEO_EPISODE_LIST);
        }
    }
    
    protected void getEpisodeList(ArrayList<?> list) {
        
        // Takes a list handed in by the caller; the type of the first element picks the
        // conversion. mListPosition must already be set, since it chooses the current ids.
        Log.d(TAG, "getEpisodeList: list=" + list);
        
        if (list != null && list.size() > 0) {
            
            Object item = list.get(0);
            
            if (item != null) {
                if (item instanceof VideoInfo) {
                    createEpisodeListFromVideoInfo((List<VideoInfo>)list);
                } else if (item instanceof JsonVideoEpisodeList) {
                    // A JsonVideoEpisodeList list is used as it is only with a valid position; -1
                    // leaves the ids and the list untouched.
                    if (mListPosition > -1) {
                        JsonVideoEpisodeList videoEpisodeItem = 
                                (JsonVideoEpisodeList)list.get(mListPosition);
                        
                        mVideoId = videoEpisodeItem.getVideoId();
                        mVideoIdx= videoEpisodeItem.getIdx();
                        
                        Log.w(TAG, "getEpisodeList: mListPosition=" + mListPosition 
                                + ", vid=" + mVideoId + ", vidx=" + mVideoIdx);
                        
                        mVideoEpisodeList = (List<JsonVideoEpisodeList>)list;
                    } else {
                        Log.w(TAG, "getEpisodeList with error: mListPosition=" 
                                + mListPosition + ", flag=" + mStartType);
                    }
                }
            }
        }
    }
    
    private void getEpisodeListForCache() {
        // Same request as getEpisodeList with a different message id.
        if (mVideoId > 0) {
            String url = VogueInterfaceManager.getVideoEpisodeListUrl(mVideoId);
            
            Log.d(TAG, "getEpisodeListForCache: url=" + url);
            
            VogueInterfaceManager.requestAdvJsonFromUrlWithHeader(url, 
                    JsonGetVideoEpisodeList.class, Globals.gToken, mHandler, 
                    MESSAGE_GET_VIDEO_EPISODE_LIST_FOR_CACHE);
        }
    }
    
    private void startToPlay() {
        Log.d(TAG, "startToPlay: mStartType=" + mStartType 
                + ", mPlayerPausedForNoneWifiNetworkPending=" + mPlayerPausedForNoneWifiNetworkPending 
                + ", mIsOfflinePlayback=" + mIsOfflinePlayback 
                + ", mVideoIsNotAvailable=" + mVideoIsNotAvailable);
        
        // Blocked while the mobile-data prompt is pending (except for downloads) or the video is
        // unavailable. Otherwise a local file plays off wifi, else a pre ad is queried and its
        // completion queries the file, else the file is queried now.
        if ((mStartType != DETAILS_START_FROM_DOWNLOAD && mPlayerPausedForNoneWifiNetworkPending) 
                || mVideoIsNotAvailable) {
            Log.d(TAG, "startToPlay111111111");
        } else {
            Log.d(TAG, "startToPlay22222222222");
            
            if (isOfflinePlay()) {
                startOfflinePlayback();
            } else if (Globals.gHasAdv && mAdvManager != null) {
                mAdvManager.setPreVoguePlayerListener();
                mAdvManager.queryPreAdv(this, mVideoId, mVideoIdx);
            } else {
                // query video
                queryVideoFile(mVideoId, mVideoIdx);
            }
        }
    }
    
    // without wifi, play the downloaded file if there is one
    private boolean isOfflinePlay() {
        // On wifi this reports false even when a copy exists, so the video streams. Off wifi a
        // local copy sets mVideoUrl, and mIsOfflinePlayback is always overwritten with the result.
        boolean isOffline = false;
        
        if (!Utils.isWifiNetWorkConnection(this)) {
            String localUrl = getDownloadedVideoPath(mVideoId, mVideoIdx);
            
            Log.d(TAG, "isOfflinePlay: mVideoId=" + mVideoId + ", mVideoIdx=" + mVideoIdx 
                    + ", path=" + localUrl);
            
            if (!TextUtils.isEmpty(localUrl)) {
                mVideoUrl = localUrl;
                isOffline = true;
            }
        }
        
        mIsOfflinePlayback = isOffline;
        
        return isOffline;
    }
    
    private void startWapPlay() {
        // Loads everything online for the current ids over mobile data: detail, episode list
        // (favourites only redraw theirs), recommendations, banner, then the pre ad or the file
        // query.
        Log.d(TAG, "startWapPlay: play with mobile connection...");
        
        getVideoInfo(mVideoId, mVideoIdx);
        
        if (mStartType == DETAILS_START_FROM_FAVOURITIES) {
            updateEpisodeList();
        } else {
            getEpisodeList();
        }
        
        getRecommendList();
        
        getPlayerBannerAdv();

        if (Globals.gHasAdv && mAdvManager != null) {
            mAdvManager.setPreVoguePlayerListener();
            mAdvManager.queryPreAdv(this, mVideoId, mVideoIdx);
        } else {
            // query video
            queryVideoFile(mVideoId, mVideoIdx);
        }
        
        updateCachedItemPlaybackStatus();
        
        // Resets the favourite button for the new video.
        updateFavoriteButton(DETAILS_FAVOURITIES_NOT, false);
    }
    
    private void startOfflinePlayback() {
        // Needs a URL and a player, else does nothing; plays mVideoUrl from the start and clears
        // the offline-start flag.
        if (!TextUtils.isEmpty(mVideoUrl) && mMediaPlayer != null) {
            mMediaPlayer.setPlayerTimer(mOnPlayerTimerListener);
            mMediaPlayer.setOnPlayerListener(this);
            
            Log.d(TAG, "startOfflinePlayback: setVideoPath, path=" 
                    + mVideoUrl + ", mStartPausedForNetworkInavailable=" 
                    + mStartPausedForNetworkInavailable);
            mMediaPlayer.setVideoPath(mVideoUrl);
            
            updatePlayPauseButton(true);
            
            if (mStartPausedForNetworkInavailable) {
                mStartPausedForNetworkInavailable = false;
            }
        }
    }
    
    private void onEpisodeList(int arg1, Object obj) {
        
        Log.d(TAG, "onEpisodeList");

        if (obj != null) {
            
            JsonGetVideoEpisodeList jsonEpisode = (JsonGetVideoEpisodeList)obj;
            
            if (jsonEpisode != null) {
                int status = jsonEpisode.getStatus();
                if (status == 10009) { // this video is not available
                    Log.w(TAG, "StartToPlay: this episode is not available, vid=" + mVideoId);
                    
                    // Blocks startToPlay and playback in onQueryVideoFile until showDetailsPage
                    // clears it.
                    mVideoIsNotAvailable = true;
                    showAlertDialog(status);
                } else {
                    
                    if (mStartType == 0) {
                        Log.w(TAG, "onEpisodeList: onPlayPause, maybe not used!");
                    }
                    
                    JsonVideoEpisodeListDatas item = jsonEpisode.getDatas();
                    
                    if (item != null) {
                        onVideoEpisodeList(item.getEpisodeList());
                        
                        // Album title and image are kept for new downloads made from this screen.
                        mAlbumTitle = item.getVideoName();
                        mAlbumImg = item.getVideoImg();
                    } else {
                        onVideoEpisodeList(null);
                    }
                }
            } else {
                onVideoEpisodeList(null);
            }
        }
    }
    
    private void createEpisodeListFromVideoInfo(List<VideoInfo> videoList) {
        // Turns downloaded items into episode entries that keep the local URL, and takes the URL
        // and ids of the item at mListPosition as the current video. Example: mListPosition 2
        // makes the third item current; -1 leaves them unchanged.
        int size = videoList.size();
        
        List<JsonVideoEpisodeList> episodeList = new ArrayList<JsonVideoEpisodeList>();
            
        for (int i = 0; i < size; i++) {
            VideoInfo videoInfo = videoList.get(i);
            
            JsonVideoEpisodeList episodeItem = new JsonVideoEpisodeList();
            
            episodeItem.setVideoId(videoInfo.getAlbumId());
            episodeItem.setIdx(videoInfo.getVideoId());
            episodeItem.setName(videoInfo.getVideoName());
            episodeItem.setImg(videoInfo.getVideoImgUrl());
            episodeItem.setBackImg(videoInfo.getBackImage());
            
            Log.d(TAG, "createEpisodeListFromVideoInfo url = " + videoInfo.getHttpUrl());
            Log.d(TAG, "createEpisodeListFromVideoInfo name = " + videoInfo.getVideoName());
            Log.d(TAG, "createEpisodeListFromVideoInfo img = " + videoInfo.getVideoImgUrl());

            episodeItem.setLocalUrl(videoInfo.getHttpUrl());
            
            episodeList.add(episodeItem);
            
            if (mListPosition == i) {            
                mVideoUrl = videoInfo.getHttpUrl(); // complete url
                mVideoId = videoInfo.getAlbumId();
                mVideoIdx = videoInfo.getVideoId();
            }
        }
        
        if (episodeList != null) {
            mVideoEpisodeList = episodeList;
        }
    }
    
    private void createEpisodeListFromCollect(List<JsonCollectDatas> list) {
        
    }
    
    protected void getRecommendList() {
        // Skipped for ids of 0 or below.
        if (mVideoId > 0) {
            String url = VogueInterfaceManager.getRecommendListUrl(mVideoId, mVideoIdx);
            Log.d(TAG, "getRecommendList: url=" + url);
            VogueInterfaceManager.requestJsonFromUrl(url, Globals.gToken, mHandler, MESSAGE_GET_VIDEO_RECOMMEND_LIST);
        }
    }
    
    private void onRecomendList(Object obj) {
        // Parses a JSON array string into recommendations; missing input or a parse error hands
        // null to onVideoRecommendList.
        List<JsonRecommendList> recommend = null;
        
        if (obj != null) {
            String jsonStr = obj.toString();
            if (!TextUtils.isEmpty(jsonStr)) {
                try{
                    Log.d(TAG, "onRecomendList: Json=" + jsonStr);
                    Gson gson = new Gson();
                    recommend = gson.fromJson(jsonStr, 
                            new TypeToken<List<JsonRecommendList>>(){}.getType());
                }catch (Exception e) {
                    e.printStackTrace();
                }
            } 
        }
        
        onVideoRecommendList(recommend);
    }
    
    protected void changeScreenMode(boolean to_full) {
        // The base version only sends the screen-mode stat.
        UserBehaviorStatUtils.sendDetailsPageStat(
                to_full ? "fullscreen" : "half-screen", 
                mDetailsPlayerFlag, 0, 0, mVideoId, mVideoIdx);
    }
    
    protected void showNotification(View view) {
        // Shows the view and schedules its fade after the display time. A pending fade and any
        // animation on the view are cancelled first, so repeated calls restart the full display
        // time.
        if (view != null) {
            Log.d(TAG, "showNotification: view=" + view);
            
            view.clearAnimation();
            view.removeCallbacks(mNotificationRunnable);
            mNotificationRunnable = null;
            
            view.setVisibility(View.VISIBLE);
            
            mNotificationRunnable = new NotificationAlphaAnimation();
            mNotificationRunnable.setView(view);
            view.postDelayed(mNotificationRunnable, DETAILS_NOTIFICATION_DISPLAY_TIME);
        }
    }
    
    protected void sendRecommendItemStat(int position, long vid, int vidx) {
        // Positions are sent 1-based: position 0 is reported as 1.
        UserBehaviorStatUtils.sendClickStatData("recommend", 
                position + 1, 0, vid, vidx);
    }
    
    protected void sendEpisodeItemStat(int position, long vid, int vidx) {
        UserBehaviorStatUtils.sendClickStatData(isFullScreen() ? 
                "play-episodechoice" : "episodechoice", 
                position + 1, 0, vid, vidx);
    }
    
    protected void sendPlayPauseButtonStat() {
        // Full screen sends play-play when paused and the pause stat when playing. Half screen
        // sends detail-play or detail-pause, and detail-pause when the player is neither paused
        // nor playing.
        if (mMediaPlayer != null) {
            String statType = "detail-pause";
            
            if (isFullScreen()) {
                if (mMediaPlayer.isPaused()) {
                    UserBehaviorStatUtils.sendClickStatData("play-play", 0, 0, mVideoId, mVideoIdx);
                }
                
                if (mMediaPlayer.isPlaying()) {
                    UserBehaviorStatUtils.sendPlayerPauseButtonStat(mVideoId, mVideoIdx);
                }
            } else {
                if (mMediaPlayer.isPaused()) {
                    statType =  "detail-play";
                }
    
                if (mMediaPlayer.isPlaying()) {
                    statType = "detail-pause";
                }
                
                UserBehaviorStatUtils.sendClickStatData(statType, 0, 0, mVideoId, mVideoIdx);
            }
        }
    }

    protected void sendDownloadButtonStat() {
        UserBehaviorStatUtils.sendDetailsPageStat(mDetailsPlayerFlag == DETAILS_GENERAL_PLAYER ? 
                "detail-download" : "download", 
                mDetailsPlayerFlag, 1, 0, mVideoId, mVideoIdx);
    }
    
    protected void sendEpisodeListButtonStat() {
        UserBehaviorStatUtils.sendClickStatData(isFullScreen() ? 
                "play-episode" : "detail-episode", 
                0, 0, mVideoId, mVideoIdx);
    }
    
    protected void sendShareButtonStat() {
        UserBehaviorStatUtils.sendClickStatData(isFullScreen() ? 
                "play-share" : "detail-share", 
                0, 0, mVideoId, mVideoIdx);
    }
    
    
    public JsonVideoDetail getVideoDetails() {
        return mVideoDetails;
    }
    
    private void onVideoDetail(int arg1, Object obj) {
        // On success the detail is parsed, kept in mVideoDetails and shown; parse errors only log,
        // so the previous detail stays.
        if (arg1 == 1) {
            if (obj != null) {
                String jsonStr = obj.toString();
                if (!TextUtils.isEmpty(jsonStr)) {
                    try{
                        Gson gson = new Gson();
                        mVideoDetails = gson.fromJson(jsonStr, JsonVideoDetail.class);
                        Log.d(TAG, "mVideoDetails = " + mVideoDetails);
                        setVideoInfoView(mVideoDetails);
                    }catch (Exception e) {
                        Log.e(TAG, "onVideoDetail: error=" + e + ", value=" + obj);
                    }
                }
            }
        } else {
            Log.e(TAG, "onVideoDetail error: " + obj);
        }
    }
    
    private void onQueryVideoFile(int code, Object obj) {
        
        Log.d(TAG, "onQueryVideoFile....");
        
        // Takes the low-rate URL from the reply and plays it if the reply still belongs to the
        // current ids.
        if (code == 1) {
            if (obj != null) {
                String jsonStr = obj.toString();
                if (!TextUtils.isEmpty(jsonStr)) {
                    try{
                        Gson gson = new Gson();
                        JsonQueryVideoFiles bean = gson.fromJson(jsonStr, JsonQueryVideoFiles.class);
                        
                        if (bean != null) {
                            mVideoUrl = bean.getLowRateUrl(); // complete url
                            
                            if (mMediaPlayer != null) {
                                mMediaPlayer.setPlayerTimer(mOnPlayerTimerListener);
                                mMediaPlayer.setOnPlayerListener(this);
                                Log.d(TAG, "onQueryVideoFile: setOnPlayerListener this.");

                                // A saved record wins once, then the current position, else 0.
                                // Example: mRecordTime 120 and mCurrentTime 30 seek to 120 and
                                // clear the record; a later query seeks to 30.
                                int seek = 0;
                                
                                if (mRecordTime > 0) {
                                    seek = mRecordTime;
                                    mRecordTime = 0;
                                } else if (mCurrentTime > 0) {
                                    seek = mCurrentTime;
                                }
                                
                                if (mQueryingVid == mVideoId && mQueryingVidx == mVideoIdx) {
                                    Log.d(TAG, "StartToPlay:onQueryVideoFile setVideoPath, path=" + mVideoUrl 
                                            + ", seek=" + seek + ", mVideoIsNotAvailable=" + mVideoIsNotAvailable);
                                    
                                    // Corner ads still start for an unavailable video; only
                                    // setVideoPath is skipped.
                                    if (!mVideoIsNotAvailable) {
                                        mMediaPlayer.setVideoPath(mVideoUrl, seek, true, false);
                                    }
                                    
                                    if (mAdvManager != null) {
                                        mAdvManager.startCornerAdv(this, mVideoId, mVideoIdx);
                                    }
                                } else {
                                    Log.w(TAG, "onQueryVideoFile: video has changed while querying...");
                                }
                            }
                        }
                    }catch (Exception e) {
                        Log.e(TAG, "onQueryVideoFile: error=" + e + ", value=" + obj);
                    }
                }
            }
        } else {
            Log.e(TAG, "onQueryVideoFile error: " + obj);
        }
    }
    
    @Deprecated
    private void getCollectStatus(long albumId, int videoId) {
        // Requests the favourite status; the reply sets the button through onCollectStatus.
        String url = VogueInterfaceManager.getCollectStatusUrl(albumId, videoId);
        Log.d(TAG, "getCollectStatus: url=" + url);
        
        VogueInterfaceManager.requestJsonFromUrl(url, Globals.gToken, mHandler, MESSAGE_COLLECT_STATUS);
    }
    
    private void onCollectStatus(int code, Object obj) {
        if (code == 1) {
            if (obj != null) {
                String jsonStr = obj.toString();
                if (!TextUtils.isEmpty(jsonStr)) {
                    try{
                        Gson gson = new Gson();
                        JsonCollectStatus item = gson.fromJson(jsonStr, JsonCollectStatus.class);
                        
                        // The server code goes straight to updateFavoriteButton; a failed parse
                        // only logs.
                        updateFavoriteButton(item.getCode(), false);
                     }catch (Exception e) {
                         Log.e(TAG, "onCollectStatus: error=" + e + ", value=" + obj);
                    }
                }
            }
        } else {
            Log.e(TAG, "onCollectStatus error: " + obj);
        }
    }
    
    private void sendDownloadState(VideoInfo info) {
        // Moves a download callback onto mHandler, with the album id in the bundle and the episode
        // id in arg1; does nothing after closeHandler.
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(MESSAGE_DOWNLOAD_CALLBACK);
            Bundle data = new Bundle();
            data.putLong(BUNDLE_TAG_VIDEO_ID, info.getAlbumId());
            msg.arg1 = info.getVideoId();
            msg.obj = data;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Delayed task that fades a notification view out over 500 ms and then sets it to GONE, so it
     * stops taking space in the layout.
     */
    protected class NotificationAlphaAnimation implements Runnable {
        
        private View view = null;

        @Override
        public void run() {
            startAlphaAnimation();
        }
        
        public void setView(View v) {
            view = v;
        }
        
        private void startAlphaAnimation() {
            if (view != null) {
                // From fully opaque (1) to fully transparent (0).
                AlphaAnimation animation = new AlphaAnimation(1, 0);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        
                    }
                });
                animation.setDuration(500);
                view.startAnimation(animation);
            }
        }
        
    }
    
    private void pausePlayerForCornerAction(boolean pause) {
        // pause true pauses only a playing video and marks the pause as the corner ad's; pause
        // false resumes only a video paused that way. Other combinations change nothing.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                if (pause) {
                    mPausePlayerForCornerAction = true;
                    Log.d(TAG, "pausePlayerForCornerAction: playback pause for corner action...");
                    mMediaPlayer.pause();
                    updatePlayPauseButton(false);
                    
                    Log.d(TAG, "pausePlayerForCornerAction: pause player");
                }
            } else if (mMediaPlayer.isPaused() && mPausePlayerForCornerAction) {
                if (!pause) {
                    Log.d(TAG, "pausePlayerForCornerAction: start playback after corner action quit");
                    mMediaPlayer.start();
                    updatePlayPauseButton(true);
                    
                    mPausePlayerForCornerAction = false;
                    
                    Log.d(TAG, "pausePlayerForCornerAction: start player");
                }
            }
        }
    }

    private void registerPhoneCallStateListener(boolean regiesterCallListener) {
        TelephonyManager tm;
        // Starts or stops call-state updates for mPhoneStateListener; does nothing without a
        // telephony service.
        tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        
        if (tm != null) {
            if (regiesterCallListener) {
                // 注册Call 状态. 
                tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            } else {
                // 注销Call 状态 
                tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }
    }
    
    private String getImageFromEpisodeList() {
        // Image of the current entry, or null without a list or a valid position.
        if (mVideoEpisodeList != null && mListPosition >= 0) {
            JsonVideoEpisodeList item = mVideoEpisodeList.get(mListPosition);
            
            if (item != null) {
                return item.getImg();
            }
        }
        
        return null;
    }
    
    protected void createPlayerAndStart() { 
        // The base version only marks the current downloaded item as played.
        updateCachedItemPlaybackStatus();
    }
    
    
    protected void queryVideoFile(long vid, int idx) {

        // The ids are recorded before the request so onQueryVideoFile can tell whether its reply
        // is still current.
        mQueryingVid = vid;
        mQueryingVidx = idx;
        VogueInterfaceManager.queryVideoFile(vid, idx, Globals.gToken, mHandler, MESSAGE_QUERY_VIDEO_FILE);
    }
    
    protected int getNetworkType() {
        
        boolean wifi = Utils.isWifiNetWorkConnection(this);
        boolean mobile = Utils.isMobileNetworkConnection(this);
        
        // Wifi takes precedence: with wifi and mobile both connected the result is
        // NETWORK_CONNECTION_WIFI.
        if (wifi) {
            return NETWORK_CONNECTION_WIFI;
        } else if (mobile) {
            return NETWORK_CONNECTION_WAP;
        }
        
        return NETWORK_CONNECTION_NONE;
    }

    protected int getScreenBrightness() {
        // Forces manual brightness mode, then returns the system brightness if it is at least 16.
        // A lower value is raised to 16 and 16 returned; if that write fails the low value is
        // returned, and a failed read or mode change returns 16. Example: 10 becomes 16, 80 stays
        // 80.
        int defaultVal = 16;
        int brightness;
        
        try{
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            
            brightness = Settings.System.getInt(getContentResolver(), 
                    Settings.System.SCREEN_BRIGHTNESS);
            
            if (brightness >= defaultVal) {
                return brightness;
            }
        } catch (Exception e) {
            Log.w(TAG, "getScreenBrightness: ex=" + e);
            return defaultVal;
        }
        
        try{
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, defaultVal);
            
            return defaultVal;
        } catch (Exception e) {
            Log.w(TAG, "getScreenBrightness: ex=" + e);
        }
        
        return brightness;
    }
    
    protected void setScreenBrightness(int val) {
        int maxVal = 255;
        int minVal = 16;
        
        // Clamps to 16..255 before writing. Example: 300 writes 255 and 5 writes 16; a failed
        // write is only logged.
        if (val > maxVal) {
            val = maxVal;
        } else if (val < minVal) {
            val = minVal;
        }
        
        try{            
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, val);
        } catch (Exception e) {
            Log.w(TAG, "setScreenBrightness: ex=" + e);
        }
    }
    
    protected int getBrightnessPercentage(int val) {
        int per = 0;
        
        int maxVal = 255;
        int minVal = 16;
        
        // Maps 16..255 to a percentage with integer math over 240 steps. Example: 16 gives 100/240
        // = 0, 135 gives 12000/240 = 50, and 255 gives 100.
        per = (val - minVal + 1) * 100 / (maxVal - minVal + 1);
        
        return per;
    }
    
    protected void getWindowDisplayHeight() {
        
        Rect frame = new Rect();
        
        // The visible display frame is the part of the window not covered by system decorations;
        // its height is stored in mWindowDisplayHeight.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        mWindowDisplayHeight = frame.height();
        
        Log.d(TAG, "getWindowDisplayHeight: mWindowDisplayHeight=" + mWindowDisplayHeight);
    }
    
    protected void getWindowDisplayWidth() {
        
    	Rect frame = new Rect();

    	getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
    	mWindowDisplayWidth = frame.width();

    	Log.d(TAG, "getWindowDisplayHeight: mWindowDisplayHeight=" + mWindowDisplayWidth);
    }

    protected int getWindowDisplayHeightCurrent() {
        
        Rect frame = new Rect();
        
        // Same measurement as getWindowDisplayHeight, returned instead of stored.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int currentHeight = frame.height();
        
        Log.d(TAG, "getWindowDisplayHeightCurrent: height=" + currentHeight);
        
        return currentHeight;
    }
    
    protected void showDownloadCompleteToast() {
        // Needs a loaded detail for the name; without one no toast shows.
        if (mVideoDetails != null) {
            String summary = mVideoDetails.getVideoName();
            ToastUtils.showCustomToast(this, summary, 54, EDIT_TEXT_SIZE); 
        }
    }

    protected void showDownloadInProgressToast() {
        String summary = getResources().getString(R.string.string_download_in_progress);
        ToastUtils.showDownloadInProgressToast(this, summary, 54, EDIT_TEXT_SIZE); 
    }

    protected boolean isPlayerAutoStart() {
        // False while playback waits for mobile-data consent.
        return !mPlayerPausedForNoneWifiNetworkPending;
    }
    
    protected void closeHandler() {
        // Removes queued messages by id and drops mHandler, so callbacks that check for null stop
        // posting; it also detaches the download listener. onPause calls it when the screen
        // finishes.
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_GET_VIDEO_DETAIL);
            mHandler.removeMessages(MESSAGE_QUERY_VIDEO_FILE);
            mHandler.removeMessages(MESSAGE_COLLECT_STATUS);
            mHandler.removeMessages(MESSAGE_SET_FAVOURITIES);
            mHandler.removeMessages(MESSAGE_UPDATE_PLAYER_TIME);
            mHandler.removeMessages(MESSAGE_GET_VIDEO_EPISODE_LIST);
            mHandler.removeMessages(MESSAGE_GET_VIDEO_RECOMMEND_LIST);
            mHandler.removeMessages(MESSAGE_SET_DOWNLOAD);
            mHandler.removeMessages(MESSAGE_DOWNLOAD_CALLBACK);
            mHandler.removeMessages(MESSAGE_GET_BANNER_ADV);
            mHandler.removeMessages(MESSAGE_PAUSE_ADV_COMPLETED);
            mHandler.removeMessages(MESSAGE_PRE_ADV_SHOW);
            mHandler.removeMessages(MESSAGE_PRE_ADV_COMPLETE);
            mHandler.removeMessages(MESSAGE_NETWORK_NOTIFICATION);
            mHandler = null;
        }
        
        if (mDownloadManger != null) {
            mDownloadManger.setOnItemDownloadListener(null);
        }
    }
    
    private ArrayList<VideoInfo> getVideoInfoFromEpisodeList() {
        // Turns episodes back into VideoInfo items for the result, carrying the played flag and
        // the local URL.
        ArrayList<VideoInfo> items = new ArrayList<VideoInfo>();
        
        if (mVideoEpisodeList != null) {
            int size = mVideoEpisodeList.size();
            
            for (int i = 0; i < size; i++) {
                VideoInfo item = new VideoInfo();
                JsonVideoEpisodeList jsonItem = mVideoEpisodeList.get(i);
                
                item.setAlbumId(jsonItem.getVideoId());
                item.setVideoId(jsonItem.getIdx());
                item.setVideoName(jsonItem.getName());
                item.setVideoImgUrl(jsonItem.getImg());
                item.setPlayedFlag(jsonItem.getPlayed() ? 1 : 0);
                item.setHttpUrl(jsonItem.getLocalUrl());
                
                items.add(item);
                
                Log.d(TAG, "getVideoInfoFromEpisodeList: vid=" + jsonItem.getVideoId() 
                        + ", idx=" + jsonItem.getIdx() + ", played=" + jsonItem.getPlayed());
            }
        }
        
        return items;
    }

    private Intent setCachedPlaybackResult() {
        Intent intent = new Intent();
        
        // Only download starts return the list; the empty intent still goes to setResult
        // otherwise.
        if (mStartType == DETAILS_START_FROM_DOWNLOAD && mVideoEpisodeList != null) {
            ArrayList<VideoInfo> episodeList = getVideoInfoFromEpisodeList();
            if (episodeList != null) {
                intent.putParcelableArrayListExtra("videoList", episodeList);
            }
        }
        
        return intent;
    }
    
    protected void updateCachedItemPlaybackStatus() {
        // Marks the current entry as played, which the result list then reports to the caller;
        // only for download starts with a valid position.
        if (mStartType == DETAILS_START_FROM_DOWNLOAD && mVideoEpisodeList != null) {
            if (mListPosition >= 0) {
                JsonVideoEpisodeList item = mVideoEpisodeList.get(mListPosition);
                
                if (item != null) {
                    Log.d(TAG, "updateCachedItemPlaybackStatus: vid=" + item.getVideoId()
                            + ", vidx=" + item.getIdx());
                    item.setPlayed(true);
                }
            }
        }
    }
    
    protected void resetPlayback() {
        // Stops an available player but keeps the player object.
        if (mMediaPlayer != null) {
            Log.d(TAG, "resetPlayback: stopPlayback");
            
            if (mMediaPlayer != null && mMediaPlayer.isMediaPlayerAvailable()) {
                mMediaPlayer.stop();
            }
        }
    }
    
    private void pausedPlayerForNoWifiPending(boolean onClickPlay) {
        
        // Two-step mobile-data check. With false and no pending flag, it sets the flag, pauses the
        // pre ad or a playing video and asks with state 1; the positive button calls it again with
        // true, which restarts a paused player and clears the flag. With false and the flag
        // already set, it only clears the flag.
        if (mStartType != DETAILS_START_FROM_DOWNLOAD) {
            if (mPlayerPausedForNoneWifiNetworkPending) {
                if (onClickPlay) {
                    if (mIsAdvPreShow) {
                        if (mMediaPlayer != null && mMediaPlayer.isPaused()) {
                            mMediaPlayer.start();
                        }
                    } else {
                        if (mMediaPlayer.isPaused()) {
                            Log.d(TAG, "pausedPlayerForNoWifiPending: start playback after non-wifi playback allowed");
                            mMediaPlayer.start();
                        }
                    }
                }
                
                mPlayerPausedForNoneWifiNetworkPending = false;

            } else {
                mPlayerPausedForNoneWifiNetworkPending = true;
                
                if (mIsAdvPreShow) {
                    mMediaPlayer.pause();
                    mPlayerPausedForNoneWifiNetworkPending = true;
                } else {    
                    if (mMediaPlayer.isPlaying()) {
                        Log.d(TAG, "pausedPlayerForNoWifiPending: playback pause for non-wifi playback pending.");
                        mMediaPlayer.pause();
                        mPlayerPausedForNoneWifiNetworkPending = true;
                    }
                }
                
                notifyPlaybackWithoutWifi(1);	
            }
        }
    }
    
    private void showAlertDialog(int status) {
        
        // Shows an info dialog for status 10009 or 1001; any other value shows an empty message.
        String str = "";
        if (status == 10009) {
            str = getResources().getString(R.string.string_video_is_not_available);
        } else if (status == 1001) {
            str = getResources().getString(R.string.string_network_not_available);
        }
        
        DialogUtils.showInfoDialog(this, str, null);
    }
    
    private boolean showPlayOnMobileConnectionAlertIfNeed() {
        // Decides whether to ask before mobile playback. With each true (its default) it asks
        // every time, sets notifyType to 0 and stores the time. Otherwise it sets notifyType to 1
        // and asks only when more than a week has passed since notifyTime. Returns true when a
        // dialog was shown, so callers wait for its buttons.
        SharedPreferences pref = getSharedPreferences("system", MODE_PRIVATE);
        SharedPreferences setPreferences = getSharedPreferences(
                "settingDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setPreferences.edit();
        
        boolean showTip = false;
        
        boolean notifyEveryTime = pref.getBoolean(
                "each", true);
        int mySetting = setPreferences.getInt("notifyType", 0);
        long lastTime = setPreferences.getLong("notifyTime", 0);
        
        Log.d(TAG, "notifyNoWifiConnectionIfNeed: notifyEveryTime=" + notifyEveryTime
                + ", mySetting=" + mySetting + ", lastTime=" + lastTime);
        
        if (notifyEveryTime) {
            long currentTime = System.currentTimeMillis();
            showPlayOnMobileConnectionAlert();
            
            if (mySetting != 0) {
                editor.putInt("notifyType", 0);
            }
            
            editor.putLong("notifyTime", currentTime);
            showTip = true;
        } else {
            if (mySetting == 0) {
                editor.putInt("notifyType", 1);
            }
            long currentTime = System.currentTimeMillis();
            
            // Example: in weekly mode a last prompt 8 days ago shows the dialog, and one 3 days
            // ago does not.
            if (currentTime - lastTime > WEEK_MILISECOND) {
                showPlayOnMobileConnectionAlert();
                editor.putLong("notifyTime", currentTime);
                showTip = true;
            }
        }
        
        // commit writes the preference changes synchronously before the method returns.
        editor.commit();
        return showTip;
    }
    
    private void showPlayOnMobileConnectionAlert() {
        // The positive button records consent and runs startWapPlay for the current ids; the
        // negative one leaves the screen through onBackPressed.
        if (Utils.isMobileNetworkConnection(this)) {
            Log.d(TAG, "showPlayOnMobileConnectionAlert...");

            DialogUtils.showChoiceDialog(this, 
                    getResources().getString(R.string.string_playback_without_wifi), 
                    getResources().getString(R.string.string_playback_confirm), 
                    getResources().getString(R.string.string_playback_cancel), 
                    new DialogUtils.OnDialogListener() {
                        
                        @Override
                        public void onPositiveListener() {
                            mCanPlayOnMobileConnection = true;
                            startWapPlay();
                        }
                        
                        @Override
                        public void onNegativeListener() {
                            mCanPlayOnMobileConnection = false;
                            onBackPressed();
                        }
                    });
        }
    }
    private void notifyPlaybackWithoutWifi(final int state) {
        // State 0 comes from the start-up check: accepting clears the pending flag and either
        // restarts playback from scratch after leaving download mode or toggles with onPlayPause.
        // State 1 comes from pausedPlayerForNoWifiPending and resumes through it. Declining leaves
        // the screen.
        if (Utils.isMobileNetworkConnection(this)) {
            DialogUtils.showChoiceDialog(this, 
                    getResources().getString(R.string.string_playback_without_wifi), 
                    getResources().getString(R.string.string_playback_confirm), 
                    getResources().getString(R.string.string_playback_cancel), 
                    new DialogUtils.OnDialogListener() {
                        
                        @Override
                        public void onPositiveListener() {
                            mCanPlayOnMobileConnection = true;
                            
                            if (state == 0) {
                                if (mPlayerPausedForNoneWifiNetworkPending) {
                                    mPlayerPausedForNoneWifiNetworkPending = false;

                                    Log.d(TAG, "notifyPlaybackWithoutWifi: ok, onPlayPause.");
                                    
                                    if (mIsRelativesNetworkPanding) {
                                        if (mMediaPlayer != null) {
                                            mMediaPlayer.stopPlayback();
                                        }
                                        
                                        startToPlay();
                                        
                                        mIsRelativesNetworkPanding = false;
                                    } else {
                                        onPlayPause(false);
                                    }
                                }
                            } else if (state == 1) {
                                pausedPlayerForNoWifiPending(true);
                            }
                        }
                        
                        @Override
                        public void onNegativeListener() {
                            mCanPlayOnMobileConnection = false;
                            onBackPressed();
                        }
                    });
        }
    }
    
    private void notifyIfDownloadLater() {
        // Warns about caching over mobile data when the flag setting is 0, which is also its
        // default.
        if (Utils.isMobileNetworkConnection(this)) {
            SharedPreferences pref = getSharedPreferences(
                    "system", MODE_PRIVATE);
            int settingType = pref.getInt("flag", 0);
            
            if (settingType == 0) {
                DialogUtils.showInfoDialog(this, 
                        getResources().getString(R.string.string_cached_without_wifi), null);
            }
        }
    }
    
    private boolean shouldShowNoneWifiDialog() {
        // Same rule as showPlayOnMobileConnectionAlertIfNeed without showing or storing anything:
        // true when each is set or more than a week has passed since notifyTime.
        boolean isShow = false;
        
        SharedPreferences pref = getSharedPreferences("system", MODE_PRIVATE);
        SharedPreferences setPreferences = getSharedPreferences(
                "settingDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = setPreferences.edit();
        
        boolean notifyEveryTime = pref.getBoolean(
                "each", true);
        int mySetting = setPreferences.getInt("notifyType", 0);
        long lastTime = setPreferences.getLong("notifyTime", 0);
        long currentTime = System.currentTimeMillis();
        
        if (notifyEveryTime || (currentTime - lastTime > WEEK_MILISECOND)) {
            isShow = true;
        }
        
        Log.d(TAG, "shouldShowNoneWifiDialog shown = " + isShow);
        
        return isShow;
    }

    private void notifyNoWifiConnectionIfNeed() {
        // Start-up version of the mobile-data prompt for online videos: same weekly rule and
        // preference updates, using notifyPlaybackWithoutWifi(0).
        if (Utils.isMobileNetworkConnection(this) && mStartType != DETAILS_START_FROM_DOWNLOAD) {
            SharedPreferences pref = getSharedPreferences("system", MODE_PRIVATE);
            SharedPreferences setPreferences = getSharedPreferences(
                    "settingDetails", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = setPreferences.edit();
            
            boolean notifyEveryTime = pref.getBoolean(
                    "each", true);
            int mySetting = setPreferences.getInt("notifyType", 0);
            long lastTime = setPreferences.getLong("notifyTime", 0);
            
            Log.d(TAG, "notifyNoWifiConnectionIfNeed: notifyEveryTime=" + notifyEveryTime
                    + ", mySetting=" + mySetting + ", lastTime=" + lastTime);
            
            if (notifyEveryTime) {
                long currentTime = System.currentTimeMillis();
                notifyPlaybackWithoutWifi(0);
                
                if (mySetting != 0) {
                    editor.putInt("notifyType", 0);
                }
                
                editor.putLong("notifyTime", currentTime);
            } else {
                if (mySetting == 0) {
                    editor.putInt("notifyType", 1);
                }
                long currentTime = System.currentTimeMillis();
                
                if (currentTime - lastTime > WEEK_MILISECOND) {
                    notifyPlaybackWithoutWifi(0);
                    editor.putLong("notifyTime", currentTime);
                }
            }
            
            editor.commit();
        }
    }

    private boolean isLastVideo() {
        // Requires a non-null list; true at or past the last index.
        int size = mVideoEpisodeList.size();
        
        return mListPosition >= (size - 1);
    }
    
    private void sendUserWatchVideo() {
        // Reports the current video as watched by opening its URL; an empty URL sends nothing.
        String url = VogueInterfaceManager.getUserWatchedVideoUrl(mVideoId, mVideoIdx);
        
        if (!TextUtils.isEmpty(url)) {
            SyrerioHttpManager manger = new SyrerioHttpManager(url);
            manger.connect();
        }
    }

    private String getPlayerBackImg(long albumId, int videoId) {
        // Back image of the entry matching both ids, or null when it is absent or there is no
        // list.
        if (mVideoEpisodeList != null) {
            int size = mVideoEpisodeList.size();
            
            for (int i = 0; i < size; i++) {
                JsonVideoEpisodeList item = mVideoEpisodeList.get(i);
                
                if (item.getVideoId() == albumId && item.getIdx() == videoId) {
                    String backImg = item.getBackImg();
                    
                    Log.d(TAG, "getPlayerBackImg: vid=" + albumId + ", vidx=" + videoId
                            + ", bgImg=" + backImg);
                    
                    return backImg;
                }
            }
        }
        
        return null;
    }
}
