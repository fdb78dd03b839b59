/*
 * Plays a queue of pre-roll ad videos on a player view supplied from outside, overlays a countdown
 * label and an optional clickable banner image, and reports display, click and completion stats.
 * showAdv turns the ad list into a URL list and a table of cumulative start offsets, attaches the
 * timer listener and calls playPreAdvVideo. The player's completion and error callbacks raise
 * mCurrentAdvIndex and play the next ad until the index runs past the list, at which point
 * OnPreAdvListener.onCompletion fires. Timer ticks are posted to a handler that redraws the
 * countdown, and the current AdInfo is kept as this view's tag for the banner-click and stat
 * methods. setTvPreAdvPlayer must come before showAdv; with no player, playPreAdvVideo signals
 * completion at once.
 */
package com.syrerio.vgtv.fin.tv.adv.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrerio.vgtv.fin.app.R;
import com.syrerio.vgtv.fin.common.adv.ADTools;
import com.syrerio.vgtv.fin.common.adv.SyrerioAdvStat;
import com.syrerio.vgtv.fin.common.adv.bean.AdInfo;
import com.syrerio.vgtv.fin.common.adv.bean.AdInfoList;
import com.syrerio.vgtv.fin.common.app.Globals;
import com.syrerio.vgtv.fin.common.glide.GlideUtils;
import com.syrerio.vgtv.fin.common.media.PlayerTimerManager;
import com.syrerio.vgtv.fin.common.media.widget.SyrerioPlayerView;

import java.util.ArrayList;
import java.util.List;

public class PreAdvLayoutTv extends RelativeLayout {

    private static final String TAG = "PreAdvLayoutTv";

    /**
     * onDisplay fires each time an ad video is prepared, not once per queue. onCompletion fires
     * when the queue is exhausted, when showAdv gets a null or empty list, and on skip or
     * forceStop.
     */
    public interface OnPreAdvListener {
        void onDisplay();
        void onCompletion();
    }

    private static final int MESSAGE_UPDATE_ADV_PLAYER_TIME = 0;

    /**
     * Windowed sizes in pixels, scaled by Globals.gScreenScale. Being static final, they are fixed
     * when the class is first loaded and keep the scale held at that moment.
     */
    private static final int COUNTDOWN_WIDTH = (int)(152.28 * Globals.gScreenScale);
    private static final int COUNTDOWN_HEIGHT = (int)(45.36 * Globals.gScreenScale);
    private static final int COUNTDOWN_TOP_MARGIN = (int)(23.76f * Globals.gScreenScale);
    private static final int COUNTDOWN_RIGHT_MARGIN = (int)(21.06f * Globals.gScreenScale);
    private static final int IMAGE_WIDTH = (int)(275.40000000000003 * Globals.gScreenScale);
    private static final int IMAGE_HEIGHT = (int)(92.88000000000001 * Globals.gScreenScale);
    private static final int IMAGE_MARGIN = (int)(45.0f * Globals.gScreenScale);
    private static final float COUNTDOWN_TEXT_SIZE = 19.44f * Globals.gScreenScale;

    /**
     * Fullscreen sizes are about 1.85 times the windowed ones: 282 / 152.28, 84 / 45.36 and 36 /
     * 19.44 all come to roughly 1.852.
     */
    private static final int COUNTDOWN_WIDTH_FULLSCREEN = (int)(282.0f * Globals.gScreenScale);
    private static final int COUNTDOWN_HEIGHT_FULLSCREEN = (int)(84.0f * Globals.gScreenScale);
    private static final int COUNTDOWN_TOP_MARGIN_FULLSCREEN = (int)(44.0f * Globals.gScreenScale);
    private static final int COUNTDOWN_RIGHT_MARGIN_FULLSCREEN = (int)(39.0f * Globals.gScreenScale);
    private static final int IMAGE_WIDTH_FULLSCREEN = (int)(510.0f * Globals.gScreenScale);
    private static final int IMAGE_HEIGHT_FULLSCREEN = (int)(172.0f * Globals.gScreenScale);
    private static final int IMAGE_MARGIN_FULLSCREEN = (int)(84.0f * Globals.gScreenScale);
    private static final float COUNTDOWN_TEXT_SIZE_FULLSCREEN = 36.0f * Globals.gScreenScale;

    private OnPreAdvListener mOnPreAdvListener = null;
    private TextView mCountDownText = null;
    private ImageView mBannerImage = null;
    private SyrerioPlayerView mTvPlayer = null;
    private AdInfoList mPreAdInfoList = null;
    private List<String> mPreVideoUrls = null;
    private List<AdInfo> mAdvInfoLst = null;
    /**
     * Seconds of ad time played before each index, built in showAdv. For lengths 15, 10 and 5 this
     * is [0, 15, 25], with mTotalTime 30.
     */
    private int[] mTimePasseds = null;
    private int mCurrentAdvIndex = 0;
    private int mTotalTime = 0;
    private int mVideoIdx = 0;
    private long mVideoId  = 0;
    /**
     * Set by forceStop. The next showAdv call clears it and returns without playing anything, so
     * one queued request is swallowed.
     */
    private boolean mIsCancel = false;
    private boolean mIsFullScreen = true;

    /**
     * Timer ticks are handed to this handler, so updateCountDown runs on the thread that created
     * the view whichever thread onTimer is called on.
     */
    private Handler mPreAdvHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_UPDATE_ADV_PLAYER_TIME:{
                    updateCountDown();
                }
                break;
            }
        }
    };

    /**
     * Attached to the player in showAdv and resume, and detached in pause, reset and onSkip, so
     * the countdown only moves while an ad is actively playing.
     */
    private PlayerTimerManager.OnPlayerTimerListener mOnPlayerTimerListener = new PlayerTimerManager.OnPlayerTimerListener() {
        @Override
        public void onTimer() {
            Log.d(TAG, "onTimer...");
            mPreAdvHandler.sendEmptyMessage(MESSAGE_UPDATE_ADV_PLAYER_TIME);
        }
    };

    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.pre_adv_banner_id) {
                onBanner();
            }
        }
    };

    /**
     * These callbacks drive the queue. Each prepared video makes the layout visible and reports
     * display time, and each finished or failed video advances to the next.
     */
    private SyrerioPlayerView.OnPlayerListener mOnVogueTvPlayerListener = new SyrerioPlayerView.OnPlayerListener() {
        @Override
        public void onPrepared() {
            if (mOnPreAdvListener != null) {
                mOnPreAdvListener.onDisplay();
            }
            setVisibility(View.VISIBLE);
            setControllBarVisible(false);

            // The duration sent is the time from the stamp set in playPreAdvVideo until the video
            // was prepared.
            sendDisplayTimeStat();
        }

        @Override
        public void onCompletion() {
            if (mTvPlayer != null) {
                mTvPlayer.stopPlayback();
                Log.d(TAG, "onCompletion: stop tv pre adv player!!!");
            }
            // The completion stat reads the tag before the index moves, so it is reported for the
            // ad that just ended.
            sendCompleteStat();
            mCurrentAdvIndex++;
            // When the index passes the last ad, this call reaches the else branch and notifies
            // onCompletion.
            playPreAdvVideo();
        }

        @Override
        public boolean onError(int what, int extra) {
            if (mTvPlayer != null) {
                mTvPlayer.stopPlayback();
            }
            // A failed ad is handled like a finished one: it is reported as complete and skipped
            // so the queue does not stall.
            sendCompleteStat();
            mCurrentAdvIndex++;
            playPreAdvVideo();
            return false;
        }

        @Override
        public void onInfo(int what, int extra) {}
        @Override
        public void onScreenShot(Bitmap bmp) {}
        @Override
        public void onPlayerStart() {}
        @Override
        public void onPlayerPaused() {}
        @Override
        public void onPreparingTimeOut() {}
    };

    public PreAdvLayoutTv(Context context) {
        super(context);
        initLayoutView();
    }

    public PreAdvLayoutTv(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayoutView();
    }

    public PreAdvLayoutTv(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayoutView();
    }

    /**
     * updateLayout dereferences mCountDownText and mBannerImage without null checks, so it must
     * not run after this. playPreAdvVideo only reports completion once the player is cleared.
     */
    public void onDestroy(){
        mOnPreAdvListener = null;
        mTvPlayer = null;
        mPreAdInfoList = null;
        mCountDownText = null;
        mTimePasseds = null;
        if (mBannerImage != null) {
            mBannerImage.setImageDrawable(null);
            mBannerImage = null;
        }
        if (mPreVideoUrls != null) {
            mPreVideoUrls.clear();
            mPreVideoUrls = null;
        }
        if (mAdvInfoLst != null) {
            mAdvInfoLst.clear();
            mAdvInfoLst = null;
        }
    }

    /**
     * The timer is detached only when playback was running, which freezes the countdown at its
     * current value.
     */
    public void pause(){
        if (mTvPlayer != null && mTvPlayer.isPlaying()) {
            mTvPlayer.pause();
            mTvPlayer.setPlayerTimer(null);
        }
    }

    /**
     * Unlike pause, this starts the player without checking its state and always reattaches the
     * timer.
     */
    public void resume(){
        if (mTvPlayer != null) {
            mTvPlayer.start();
            mTvPlayer.setPlayerTimer(mOnPlayerTimerListener);
        }
    }

    /**
     * Stops silently: unlike onSkip, it sends no completion stat and does not call the listener.
     */
    public void reset(){
        if(mPreAdvHandler != null){
            mPreAdvHandler.removeMessages(MESSAGE_UPDATE_ADV_PLAYER_TIME);
        }
        if(mTvPlayer != null){
            mTvPlayer.setPlayerTimer(null);
            mTvPlayer.stopPlayback();
        }
        mTotalTime = 0;
    }

    public void setFullScreen(boolean isFullscreen) {
        updateLayout(isFullscreen);
        mIsFullScreen = isFullscreen;
    }

    /**
     * Only resizes the countdown and banner. It does not record the mode, which setFullScreen does
     * afterwards.
     */
    public void updateLayout(boolean isFullScreen) {
        int mWidth = COUNTDOWN_WIDTH;
        int mHeight = COUNTDOWN_HEIGHT;
        int mRightMargin = COUNTDOWN_RIGHT_MARGIN;
        int mTopMargin = COUNTDOWN_TOP_MARGIN;
        int mImageWidth = IMAGE_WIDTH;
        int mImageHeight = IMAGE_HEIGHT;
        int mImageMargin = IMAGE_MARGIN;
        float mTextSize = COUNTDOWN_TEXT_SIZE;
        if (isFullScreen) {
            mWidth = COUNTDOWN_WIDTH_FULLSCREEN;
            mHeight = COUNTDOWN_HEIGHT_FULLSCREEN;
            mRightMargin = COUNTDOWN_RIGHT_MARGIN_FULLSCREEN;
            mTopMargin = COUNTDOWN_TOP_MARGIN_FULLSCREEN;
            mImageWidth = IMAGE_WIDTH_FULLSCREEN;
            mImageHeight = IMAGE_HEIGHT_FULLSCREEN;
            mImageMargin = IMAGE_MARGIN_FULLSCREEN;
            mTextSize = COUNTDOWN_TEXT_SIZE_FULLSCREEN;
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCountDownText.getLayoutParams();
        lp.width = mWidth;
        lp.height = mHeight;
        lp.rightMargin = mRightMargin;
        lp.topMargin = mTopMargin;
        mCountDownText.setLayoutParams(lp);
        mCountDownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mBannerImage.getLayoutParams();
        lp1.width = mImageWidth;
        lp1.height = mImageHeight;
        lp1.leftMargin = mImageMargin;
        lp1.bottomMargin = mImageMargin;
        mBannerImage.setLayoutParams(lp1);
    }

    /**
     * onSkip already calls onCompletion. The flag set afterwards then makes the next showAdv
     * return without playing.
     */
    public void forceStop(){
        onSkip();
        mIsCancel = true;
    }

    public void setOnPreAdvListener(OnPreAdvListener listener){
        mOnPreAdvListener = listener;
    }

    public void setVideoInfo(long videoId, int videoIdx) {
        mVideoId = videoId;
        mVideoIdx = videoIdx;
    }

    public void setTvPreAdvPlayer(SyrerioPlayerView tvPlayer){
        Log.d(TAG, "setTvPreAdvPlayer: player="+tvPlayer);
        mTvPlayer = tvPlayer;
        setOnVoguePlayerListener();
    }

    public void setControllBarVisible(boolean isVisible){
    }

    /**
     * Called from setTvPreAdvPlayer. Without this registration the queue never advances past the
     * first ad.
     */
    public void setOnVoguePlayerListener(){
        if(mTvPlayer != null){
            mTvPlayer.setOnPlayerListener(mOnVogueTvPlayerListener);
        }
    }

    /**
     * obj is cast to AdInfoList, so any other non-null type throws ClassCastException. A null list
     * or an empty ad list completes immediately without playing.
     */
    public void showAdv(Object obj, long videoId, int videoIdx){
        if(mIsCancel) {
            mIsCancel = false;
            return;
        }

        Log.d(TAG, "showAdv...");

        // Totals are cleared before recomputing so a previous queue's length does not carry over.
        mTotalTime = 0;
        mTimePasseds = null;

        mPreAdInfoList = (AdInfoList)obj;
        if(mPreAdInfoList != null) {
            mVideoId = videoId;
            mVideoIdx = videoIdx;

            mPreVideoUrls = new ArrayList<>();
            mAdvInfoLst = mPreAdInfoList.getAdList();
            if (mAdvInfoLst != null && mAdvInfoLst.size() > 0) {
                int count = mAdvInfoLst.size();
                Log.d(TAG, "showAdv: count=" + count);
                mTimePasseds = new int[count];
                // Each offset is stored before its own length is added. With lengths 15 and 10,
                // index 0 gets 0, index 1 gets 15, and mTotalTime ends at 25.
                for (int i = 0; i < count; i++) {
                    mPreVideoUrls.add(mAdvInfoLst.get(i).getVideoUrl());
                    mTimePasseds[i] = mTotalTime;
                    mTotalTime += mAdvInfoLst.get(i).getAdTimeLength();
                }
                if (mCountDownText != null) {
                    // The first label shows the full total before any timer tick arrives.
                    String strCountDownLabel = mCountDownText.getContext().getResources().getString(R.string.string_pre_adv_countdown_label, String.valueOf(mTotalTime));
                    mCountDownText.setText(strCountDownLabel);
                }
                // The index is reset before the timer is attached and the first video starts, so
                // early ticks read offset 0.
                mCurrentAdvIndex = 0;
                if (mTvPlayer != null) {
                    Log.d(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    mTvPlayer.setPlayerTimer(mOnPlayerTimerListener);
                }
                playPreAdvVideo();
            } else {
                if (mOnPreAdvListener != null) {
                    mOnPreAdvListener.onCompletion();
                }
            }
        } else {
            if (mOnPreAdvListener != null) {
                mOnPreAdvListener.onCompletion();
            }
        }
    }

    private void playPreAdvVideo(){
        // The index bound equals index < size. Once every ad has played, or after onDestroy has
        // cleared the player or list, control falls to the completion branch.
        if(mTvPlayer != null
                && mPreAdInfoList != null
                && mPreVideoUrls != null
                && mCurrentAdvIndex <= mPreVideoUrls.size() - 1) {
            String preVideoUrl = mPreVideoUrls.get(mCurrentAdvIndex);
            Log.d(TAG, "playPreAdvVideo: mCurrentAdvIndex=" + mCurrentAdvIndex
                    + ", mTotalTime=" + mTotalTime
                    + ", url=" + preVideoUrl);
            if (mTvPlayer != null) {
                mTvPlayer.setVideoPath(preVideoUrl);
            }

            // mAdvInfoLst and mPreVideoUrls were filled from the same list in the same order, so
            // the same index selects the matching ad.
            AdInfo adInfo = mAdvInfoLst.get(mCurrentAdvIndex);
            if (adInfo != null) {
                String flag = SyrerioAdvStat.getAdFlag(adInfo.getAdId());
                // The start stamp is the base for the display-latency and banner-click durations.
                adInfo.setStatStartTime(System.currentTimeMillis());
                adInfo.setStatFlag(flag);

                String bannerUrl = adInfo.getImgUrl();

                // The tag holds the current ad for onBanner, sendDisplayTimeStat and
                // sendCompleteStat.
                this.setTag(adInfo);
                // With no image URL the banner is hidden and its bitmap cleared, so the previous
                // ad's picture cannot linger.
                if (TextUtils.isEmpty(bannerUrl)) {
                    mBannerImage.setVisibility(View.GONE);
                    mBannerImage.setImageBitmap(null);
                } else {
                    mBannerImage.setVisibility(View.VISIBLE);
                    GlideUtils.setImageViewUrl(mBannerImage.getContext(), mBannerImage, bannerUrl);
                    // The banner takes focus so it can receive key-driven clicks.
                    mBannerImage.requestFocus();
                }
            }
        }else{
            if(mOnPreAdvListener != null){
                mOnPreAdvListener.onCompletion();
            }
        }
    }

    private void updateCountDown(){
        Log.d(TAG, "updateCountDown...");
        if (mCountDownText != null) {
            String strCountDownLabel = mCountDownText.getContext().getResources().getString(R.string.string_pre_adv_countdown_label, getCountDownTime());
            mCountDownText.setText(strCountDownLabel);
        }
    }

    /**
     * Remaining seconds equal the total minus the offset of the current ad minus whole seconds of
     * player time, clamped at 0. For a total of 30, index 1 (offset 15) and currentTime 4200,
     * 4200/1000 truncates to 4, so 30 - 15 - 4 = 11.
     */
    private String getCountDownTime(){
        int currentTime = PlayerTimerManager.getInstance().getCurrentTime();
        int timePassed = mTimePasseds != null ? mTimePasseds[mCurrentAdvIndex] : 0;
        int remainTime = mTotalTime - timePassed - currentTime/1000;
        String strTime = String.valueOf(remainTime >= 0 ? remainTime : 0);
        Log.d(TAG, "getCountDownTime: mTotalTime=" + mTotalTime
                + ", timePassed=" + timePassed
                + ", current=" + currentTime
                + ", strTime=" + strTime);
        return strTime;
    }

    /**
     * The layout is inflated without a parent and then added filling this view. The child views'
     * params are cast to RelativeLayout.LayoutParams, so their parent in the XML must be a
     * RelativeLayout.
     */
    private void initLayoutView(){
        RelativeLayout rootView = (RelativeLayout) View.inflate(getContext(), R.layout.layout_vogue_pre_adv_tv, null);
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mCountDownText = (TextView) rootView.findViewById(R.id.pre_adv_countdown_id);
        // The views start with fullscreen sizes, matching the default of mIsFullScreen.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCountDownText.getLayoutParams();
        lp.width = COUNTDOWN_WIDTH_FULLSCREEN;
        lp.height = COUNTDOWN_HEIGHT_FULLSCREEN;
        lp.rightMargin = COUNTDOWN_RIGHT_MARGIN_FULLSCREEN;
        lp.topMargin = COUNTDOWN_TOP_MARGIN_FULLSCREEN;
        mCountDownText.setLayoutParams(lp);
        mCountDownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, COUNTDOWN_TEXT_SIZE_FULLSCREEN);

        mBannerImage = (ImageView) rootView.findViewById(R.id.pre_adv_banner_id);
        mBannerImage.setOnClickListener(mOnClickListener);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mBannerImage.getLayoutParams();
        lp1.width = IMAGE_WIDTH_FULLSCREEN;
        lp1.height = IMAGE_HEIGHT_FULLSCREEN;
        lp1.leftMargin = IMAGE_MARGIN_FULLSCREEN;
        lp1.bottomMargin = IMAGE_MARGIN_FULLSCREEN;
        mBannerImage.setLayoutParams(lp1);
    }

    private boolean isCurrentFullscreen() {
        boolean isFullscreen = (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        return isFullscreen;
    }

    /**
     * Pauses the ad and does not resume it, so playback stays halted until resume() is called. The
     * click stat carries the time since the ad's start stamp.
     */
    private void onBanner(){
        if(mTvPlayer != null){
            mTvPlayer.pause();
        }

        AdInfo adInfo = (AdInfo)getTag();
        if(adInfo != null) {
            long duration = System.currentTimeMillis() - adInfo.getStatStartTime();
            int statCode = adInfo.getAdId();
            String url = adInfo.getActionUrl();
            SyrerioAdvStat.AdvEventStat(8, statCode, duration, url, adInfo.getStatFlag());
            ADTools.goToSyreRio(statCode, url, getContext());
        }
    }

    /**
     * Clears pending ticks and the timer before stopping, so no countdown update follows the stop.
     * It then reports the current ad complete and ends the queue.
     */
    private void onSkip(){
        if(mPreAdvHandler != null){
            mPreAdvHandler.removeMessages(MESSAGE_UPDATE_ADV_PLAYER_TIME);
        }
        mTotalTime = 0;
        if(mTvPlayer != null){
            mTvPlayer.setPlayerTimer(null);
            mTvPlayer.stopPlayback();
        }
        sendCompleteStat();
        if(mOnPreAdvListener != null) {
            mOnPreAdvListener.onCompletion();
        }
    }

    /**
     * Uses the same fixed code 8 as the other stat calls, along with the video id and index from
     * showAdv or setVideoInfo.
     */
    private void sendDisplayTimeStat() {
        AdInfo adInfo = (AdInfo)getTag();
        Log.d(TAG, "sendDisplayTimeStat: adInfo=" + adInfo);
        if (adInfo != null) {
            long duration = System.currentTimeMillis() - adInfo.getStatStartTime();
            int statCode = adInfo.getAdId();
            SyrerioAdvStat.AdvDisplayStat(8, statCode, mVideoId, mVideoIdx, duration, adInfo.getStatFlag());
        }
    }

    /**
     * Reads the ad from the tag, so it must run before playPreAdvVideo sets the next ad as the
     * tag.
     */
    private void sendCompleteStat(){
        AdInfo adInfo = (AdInfo)getTag();
        Log.d(TAG, "sendCompleteStat: adInfo=" + adInfo);
        if(adInfo != null) {
            long duration = System.currentTimeMillis() - adInfo.getStatStartTime();
            int statCode = adInfo.getAdId();
            SyrerioAdvStat.reportAdvComplete(8, statCode, mVideoId, mVideoIdx);
        }
    }

}
