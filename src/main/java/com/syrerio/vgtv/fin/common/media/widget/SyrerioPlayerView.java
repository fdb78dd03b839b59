/*
 * Wraps a SimpleExoPlayer in a FrameLayout and turns its state changes into MediaPlayer-style
 * callbacks on one OnPlayerListener. setVideoPath creates the player on first use, picks a
 * MediaSource from the URI path suffix, arms a 10-second preparing timeout on the Handler and
 * prepares the source. ComponentListener.onPlayerStateChanged then drives the flow: buffering
 * start and end, onPrepared (applies the pending seek, cancels the timeout, hides the black
 * overlay) and onCompletion. The flags mPlayerState, mIsPreparing, mIsBuffering and
 * mStatePlayWhenReady are shared between these steps. The host calls
 * onVideoViewPaused/onVideoViewResume around its own pause and resume, and onDestory to release
 * the player; an optional PlayerTimerManager is started and stopped along the way.
 */
package com.syrerio.vgtv.fin.common.media.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.syrerio.vgtv.fin.common.media.PlayerTimerManager;
import com.syrerio.vgtv.fin.common.media.codec.SyrerioPlayerExtractorsFactory;
import com.syrerio.vgtv.fin.common.util.Utils;
import com.zhy.autolayout.R;

import java.util.List;
import java.util.Locale;

public class SyrerioPlayerView extends FrameLayout {

    /**
     * Passed as the what argument of OnPlayerListener.onInfo; the numbers equal
     * android.media.MediaPlayer's MEDIA_INFO_BUFFERING_START and MEDIA_INFO_BUFFERING_END.
     */
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    /**
     * onPreparingTimeOut comes from the Handler 10 seconds after setVideoPath unless onPrepared
     * cancels it first; onError receives the ExoPlaybackException type and renderer index, and its
     * boolean result is ignored by this view.
     */
    public interface OnPlayerListener {
        void onPreparingTimeOut();
        void onPrepared();
        void onCompletion();
        void onInfo(int what, int extra);
        boolean onError(int what, int extra);

        void onPlayerStart();
        void onPlayerPaused();
        void onScreenShot(Bitmap screenShotBitmap);
    }

    /**
     * Only one listener is held; each setOnPlayerListener call replaces the previous one.
     */
    private OnPlayerListener mOnPlayerListener = null;

    public void setOnPlayerListener(OnPlayerListener listener) {
        mOnPlayerListener = listener;
    }

    private PlayerTimerManager mTimerManager = null;
    /**
     * Takes the shared PlayerTimerManager singleton. Until this is called mTimerManager stays
     * null, and every timer start and stop in this class does nothing.
     */
    public void setPlayerTimer(PlayerTimerManager.OnPlayerTimerListener lis) {
        mTimerManager = PlayerTimerManager.getInstance();
        mTimerManager.setOnPlayerTimerListener(lis);
    }

    /**
     * Mutes by setting volume to 0. It has no effect before setVideoPath first creates the player,
     * or after onDestory has cleared it.
     */
    public void closeVolume() {
        if(mPlayer != null) {
            mPlayer.setVolume(0.0f);
        }
    }

    /**
     * Milliseconds from the start of setVideoPath to the first READY state, measured in
     * onPrepared; it stays 0 until a source has prepared once.
     */
    public long getPreparingTime() {
        return mPreparingTime;
    }

    /**
     * Identity comparison; returns false when no listener is registered, even if null is passed.
     */
    public boolean isCurrentPlayerListener(OnPlayerListener l) {
        return mOnPlayerListener != null && mOnPlayerListener == l;
    }

    /**
     * While false, the default, every touch dispatched to this view asks the parent not to
     * intercept, so enclosing scrolling containers do not take the gesture.
     */
    private boolean mIsDisallowInterceptTouchEvent = false;
    public void setDisallowInterceptTouchEvent(boolean disAllow) {
        mIsDisallowInterceptTouchEvent = disAllow;
    }

    /**
     * True whenever a player instance exists, whatever its playback state.
     */
    public boolean isMediaPlayerAvailable() {
        return isInPlaybackState();
    }

    public boolean isBuffering() {
        return mIsBuffering;
    }

    private static final String TAG = "SyrerioPlayerView";
    private static final int PREPARING_TIMEOUT_MSG = 1;

    private static final int SURFACE_TYPE_NONE = 0;
    private static final int SURFACE_TYPE_SURFACE_VIEW = 1;
    private static final int SURFACE_TYPE_TEXTURE_VIEW = 2;


    /**
     * Last path given to setVideoPath; restart and onVideoViewResume use it to build the source
     * again.
     */
    private String mVideoPath = null;
    /**
     * Last playback state seen by ComponentListener. The player reports playWhenReady-only changes
     * through the same callback, so this value tells real state transitions apart from play or
     * pause toggles.
     */
    private int mPlayerState = Player.STATE_IDLE;
    private long mPreparingTime = 0;
    /**
     * Wall-clock time at the start of setVideoPath, used to compute mPreparingTime.
     */
    private long mTimeStamp = 0;
    /**
     * Saved by onVideoViewPaused so an idle player can be prepared again at the same point on
     * resume.
     */
    private long mResumePosition = 0; // if player pause when video view paused
    /**
     * Pending start position in milliseconds; applied and cleared in onPrepared rather than at
     * prepare time.
     */
    private long mSeekTime = 0;

    /**
     * True from prepare until the first READY. READY can recur after every rebuffer, so this flag
     * keeps onPrepared's one-time work to once per prepare.
     */
    private boolean mIsPreparing = false;
    /**
     * Ensures each buffering start and end is reported to the listener only once, even if the
     * callbacks repeat.
     */
    private boolean mIsBuffering = false;
    /**
     * Set only by onVideoViewPaused, so onVideoViewResume resumes only playback it paused itself.
     */
    private boolean mIsPlayerPausedByVideoViewPaused;

    private boolean mIsInErrorState;

    // false means paused, true means playing on the state of mPlayerstate == STATE_READY
    private boolean mStatePlayWhenReady = false;


    /**
     * Empty or null paths are ignored silently. Any exception thrown while building or preparing
     * is logged and not rethrown, so callers get no failure signal beyond a later onError or
     * onPreparingTimeOut.
     */
    public void setVideoPath(String path, int seek, boolean startImmediately, boolean loop) {
        try {
            if(!TextUtils.isEmpty(path)) {
                initializePlayer();
                Uri uri = Uri.parse(path);
                if(uri != null) {
                    Log.d(TAG, "setVideoPath: loop="+ loop + ", startImediately="+startImmediately+", seek="+ seek +", path="+ path);
                    mTimeStamp = System.currentTimeMillis();
                    if(mHandler != null) {
                        // 10000 ms preparing timeout; onPrepared and onDestory remove it.
                        mHandler.sendEmptyMessageDelayed(PREPARING_TIMEOUT_MSG, 10000);
                    }
                    MediaSource mediaSource = buildMediaSource(uri);
                    if(loop) {
                        mPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
                    } else {
                        mPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
                    }
                    // Stored, not applied yet: onPrepared seeks only when 0 < seek < duration. For
                    // example, seek=30000 on a 120000 ms clip starts at 30 s, while seek=0 or
                    // seek=150000 starts at the beginning.
                    mSeekTime = seek;
                    mPlayer.setPlayWhenReady(startImmediately);
                    // resetPosition and resetState are both true, so the new source starts from
                    // its default position and the old timeline is dropped.
                    mPlayer.prepare(mediaSource, true, true);
                    // Must be true by the time READY arrives, or onPrepared would skip the seek,
                    // timeout removal and onPrepared callback.
                    mIsPreparing = true;
                    mVideoPath = path;
                    if(mTimerManager != null) {
                        mTimerManager.setMediaPlayer(this);
                    }
                    setTimer(true);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "setVideoPath exception: " + e);
        }
    }

    /**
     * Plays from the start immediately, without looping.
     */
    public void setVideoPath(String path) {
        setVideoPath(path, 0, true, false);
    }

    public void restart() {
        restart(0, true);
    }

    public void restart(int current) {
        restart(current, true);
    }

    /**
     * Prepares the last path again from position current in milliseconds. Looping is always turned
     * off here, even if the original call looped; if no path was ever set, setVideoPath ignores
     * the null.
     */
    public void restart(int current, boolean play) {
        Log.w(TAG, "restart: current=" + current+ ", playImediately="+ play);
        setVideoPath(mVideoPath, current, play, false);
    }

    /**
     * Moves one player between two SimpleExoPlayerView instances, attaching it to the new view
     * before detaching it from the old one. Nothing happens when both arguments are the same view,
     * including when both are null.
     */
    public static void switchTargetView(
            @NonNull SimpleExoPlayer player,
            @Nullable SimpleExoPlayerView oldPlayerView,
            @Nullable SimpleExoPlayerView newPlayerView) {
        if (oldPlayerView == newPlayerView) {
            return;
        }
        if (newPlayerView != null) {
            newPlayerView.setPlayer(player);
        }
        if (oldPlayerView != null) {
            oldPlayerView.setPlayer(null);
        }
    }

    public SimpleExoPlayer getPlayer() {
        return mPlayer;
    }

    /**
     * Only clears playWhenReady; does nothing before a player exists. pauseAfterPrepared behaves
     * the same way.
     */
    public void pause() {
        setPlayPause(false);
    }

    public void pauseAfterPrepared() {
        setPlayPause(false);
    }

    public void start() {
        setPlayPause(true);
    }

    /**
     * Stops the timer, clears playWhenReady and records the position, so onVideoViewResume can
     * prepare again from here if the player has gone idle meanwhile, for example after forceStop.
     */
    public void onVideoViewPaused() {
        setTimer(false);
        if(mPlayer != null) {
            Log.e(TAG, "onVideoViewPaused: state=" + mPlayer.getPlaybackState());
            mPlayer.setPlayWhenReady(false);
        }
        mResumePosition = getCurrentPosition();
        mIsPlayerPausedByVideoViewPaused = true;
    }

    /**
     * Acts only after onVideoViewPaused. A non-idle player is simply started again. An idle player
     * is prepared again from mResumePosition. If onDestory has cleared the player, isPlayerIdle is
     * false and start() does nothing.
     */
    public void onVideoViewResume() {
        if(mPlayer != null) {
            Log.e(TAG, "onVideoViewResume: state=" + mPlayer.getPlaybackState());
        }
        setTimer(true);
        if(mIsPlayerPausedByVideoViewPaused) {
            mIsPlayerPausedByVideoViewPaused = false;
            if(!isPlayerIdle()) {
                start();
            } else {
                setVideoPath(mVideoPath, (int) mResumePosition, true, false);
                mResumePosition = 0;
            }
        }
    }

    /**
     * Releases the player and drops it. A later setVideoPath therefore builds a fresh player
     * through initializePlayer. Removing the timeout message stops a late onPreparingTimeOut after
     * destruction.
     */
    public void onDestory() {
        setTimer(false);
        if(mHandler != null) {
            mHandler.removeMessages(PREPARING_TIMEOUT_MSG);
        }
        if(mTimerManager != null) {
            PlayerTimerManager.onDestroy();
        }
        if(mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mTrackSelector = null;
            mEventLogger = null;
        }
    }

    /**
     * Only stops the timer; the player keeps playing or paused as before.
     */
    public void stopPlayback() {
        setTimer(false);
    }

    /**
     * Pauses rather than stopping the player, and always reports true.
     */
    public boolean stop() {
        Log.d(TAG, "stop");
        pause();
        return true;
    }

    /**
     * player.stop moves ExoPlayer to IDLE but keeps the instance, so restart or onVideoViewResume
     * can prepare it again.
     */
    public void forceStop() {
        Log.d(TAG, "forceStop");
        setTimer(false);
        if(mPlayer != null) {
            mPlayer.stop();
        }
    }

    /**
     * Requires READY: while buffering with playWhenReady true this reports false. isPaused below
     * follows the same rule.
     */
    public boolean isPlaying() {
        return mPlayer != null
                && mPlayer.getPlayWhenReady()
                && mPlayer.getPlaybackState() == Player.STATE_READY;
    }

    public boolean isPaused() {
        return mPlayer != null
                && !mPlayer.getPlayWhenReady()
                && mPlayer.getPlaybackState() == Player.STATE_READY;
    }

    /**
     * False when no player exists, even though nothing is playing.
     */
    public boolean isStopped() {
        return mPlayer != null && (mPlayer.getPlaybackState() == Player.STATE_IDLE
                || mPlayer.getPlaybackState() == Player.STATE_ENDED);
    }

    /**
     * ExoPlayer's long millisecond duration narrowed to int; 0 without a player.
     */
    public int getDuration() {
        return mPlayer != null ? (int) mPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return mPlayer != null ? (int) mPlayer.getCurrentPosition() : 0;
    }

    /**
     * Seeks immediately, unlike the seek argument of setVideoPath, which waits for READY.
     */
    public void seekTo(int msec) {
        seekToMediaPlayer(msec);
    }

    /**
     * Does nothing unless setPlayerTimer has supplied a timer manager.
     */
    private void setTimer(boolean setEnable) {
        if(mTimerManager != null){
            if(setEnable) {
                mTimerManager.startTimer();
            } else {
                mTimerManager.stopTimer();
            }
        }
    }

    /**
     * Only checks that a player exists; the call is accepted in any playback state and takes
     * effect when the player becomes READY.
     */
    private void setPlayPause(boolean playPause) {
        if (isInPlaybackState()) {
            mPlayer.setPlayWhenReady(playPause);
        }
    }

    /**
     * Always returns true, even when there is no player to seek.
     */
    private boolean seekToMediaPlayer(int msec) {
        if(mPlayer != null) {
            mPlayer.seekTo(msec);
        }
        return true;
    }

    /**
     * Runs on the transition into ENDED. With REPEAT_MODE_ONE, ExoPlayer wraps to the start
     * instead of ending, so looping playback does not reach this.
     */
    private void onCompletion() {
        if(mOnPlayerListener != null) {
            mOnPlayerListener.onCompletion();
        }
        setTimer(false);
    }

    public void getCurrentScreenShot() {
    }

    /**
     * Called on every transition into READY, including after each rebuffer. The guarded block runs
     * only for the first READY after a prepare. The overlay check runs every time and hides the
     * black cover once video is ready.
     */
    private void onPrepared() {
        if(mIsPreparing) {
            if(mPlayer != null) {
                if(mSeekTime > 0 && mSeekTime < getDuration()) {
                    mPlayer.seekTo(mSeekTime);
                }
                mSeekTime = 0;
            }
            // Seeds the value that onPlayerStateChanged compares playWhenReady against, so the
            // first later toggle is reported as a start or pause.
            mStatePlayWhenReady = isPlaying();
            mPreparingTime = System.currentTimeMillis() - mTimeStamp;
            if (mHandler != null) {
                mHandler.removeMessages(PREPARING_TIMEOUT_MSG);
            }
            if (mTimerManager != null) {
                mTimerManager.startTimer();
            }
            if(mOnPlayerListener != null) {
                mOnPlayerListener.onPrepared();
            }
            mIsPreparing = false;
        }
        if(mOverlayFrameLayout != null && mOverlayFrameLayout.getVisibility() == VISIBLE) {
            mOverlayFrameLayout.setVisibility(GONE);
        }
    }

    private void onBufferingStart() {
        if(!mIsBuffering) {
            mIsBuffering = true;
            Log.d(TAG, "onBufferingStart: mIsBuffering="+mIsBuffering);
            if (mOnPlayerListener != null) {
                mOnPlayerListener.onInfo(MEDIA_INFO_BUFFERING_START, 0);
            }
        }
    }

    /**
     * Reached only from onPlayerStateChanged when playWhenReady changes while the state stays
     * READY.
     */
    private void onPlayPause(boolean playerWhenReady) {
        if(mOnPlayerListener != null) {
            if(playerWhenReady) {
                mOnPlayerListener.onPlayerStart();
            } else {
                mOnPlayerListener.onPlayerPaused();
            }
        }
    }

    private void onBufferingEnd() {
        if(mIsBuffering) {
            mIsBuffering = false;
            Log.d(TAG, "onBufferingEnd: mIsBuffering="+mIsBuffering);
            if (mOnPlayerListener != null) {
                mOnPlayerListener.onInfo(MEDIA_INFO_BUFFERING_END, 0);
            }
        }
    }

    /**
     * The listener's boolean result is discarded.
     */
    private void onError(int what, int extra) {
        if(mOnPlayerListener != null) {
            mOnPlayerListener.onError(what, extra);
        }
    }


    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the view. Besides the timeout message, it is handed to the media sources as their event
     * handler for EventLogger callbacks.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == PREPARING_TIMEOUT_MSG) {
                if(mOnPlayerListener != null) {
                    mOnPlayerListener.onPreparingTimeOut();
                }
            }
        }
    };

    /**
     * One object serves as video listener, text output and player event listener; initializePlayer
     * and setPlayer register it.
     */
    private final ComponentListener mComponentListener;
    /**
     * Resizes itself to the video's aspect ratio reported in onVideoSizeChanged.
     */
    private final AspectRatioFrameLayout mContentFrame;
    /**
     * Always a SurfaceView outside edit mode, so the instanceof checks elsewhere take the
     * SurfaceView branch.
     */
    private final View mSurfaceView;

    /**
     * Black cover added above the content frame; it is visible from construction until the first
     * READY state.
     */
    private final FrameLayout mOverlayFrameLayout;

    private SimpleExoPlayer mPlayer;
    private EventLogger mEventLogger;
    private DataSource.Factory mMediaDataSourceFactory;
    private TrackGroupArray mLastSeenTrackGroupArray;

    public SyrerioPlayerView(Context context) {
        this(context, null);
    }

    public SyrerioPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * In the layout editor all views are left null and nothing is added. Otherwise the content
     * frame, holding the SurfaceView at index 0, is added first and the overlay second, so the
     * overlay draws on top.
     */
    public SyrerioPlayerView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        if (isInEditMode()) {
            mContentFrame = null;
            mSurfaceView = null;
            mComponentListener = null;
            mOverlayFrameLayout = null;
            return;
        }
        mComponentListener = new ComponentListener();

        this.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        mContentFrame = new AspectRatioFrameLayout(context);
        if (mContentFrame != null) {
            // Fixed-width mode keeps the width and derives the height from the aspect ratio set in
            // onVideoSizeChanged.
            setResizeModeRaw(mContentFrame, AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        }

        if (mContentFrame != null) {
            ViewGroup.LayoutParams surfaceParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mSurfaceView = new SurfaceView(context);
            mSurfaceView.setLayoutParams(surfaceParams);
            mContentFrame.addView(mSurfaceView, 0);
        } else {
            mSurfaceView = null;
        }

        setForegroundGravity(Gravity.CENTER);
        setBackgroundColor(Color.BLACK);
        // The same params object is shared by the content frame and the overlay.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(mContentFrame, params);

        mOverlayFrameLayout = new FrameLayout(context);
        mOverlayFrameLayout.setBackgroundColor(Color.BLACK);
        // addView keeps a reference to this same object, so changing the height here also makes
        // the content frame's height MATCH_PARENT.
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        addView(mOverlayFrameLayout, params);
        mOverlayFrameLayout.setVisibility(VISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(!mIsDisallowInterceptTouchEvent) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * dispatchMediaKeyEvent returns false, so keys normally fall through to the default dispatch.
     * While an ad plays, focus is first moved to the overlay.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mPlayer == null || !mPlayer.isPlayingAd()) {
            return dispatchMediaKeyEvent(event) || super.dispatchKeyEvent(event);
        } else {
            mOverlayFrameLayout.requestFocus();
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // System keys such as back, volume, menu and call are always passed on unhandled.
        boolean isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK &&
                keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
                keyCode != KeyEvent.KEYCODE_VOLUME_UP &&
                keyCode != KeyEvent.KEYCODE_VOLUME_MUTE &&
                keyCode != KeyEvent.KEYCODE_MENU &&
                keyCode != KeyEvent.KEYCODE_CALL &&
                keyCode != KeyEvent.KEYCODE_ENDCALL;
        // Headset hook and play/pause toggle playback; play only starts; stop and pause only
        // pause. Each returns true, so the key is consumed even when the state is already as
        // requested.
        if (isInPlaybackState() && isKeyCodeSupported) {
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                    keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (mPlayer.getPlayWhenReady()) {
                    pause();
                } else {
                    start();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (!mPlayer.getPlayWhenReady()) {
                    start();
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                if (mPlayer.getPlayWhenReady()) {
                    pause();
                }
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        // Consumes every trackball event without acting on it.
        return true;
    }

    private boolean isPlayingAd() {
        return mPlayer != null && mPlayer.isPlayingAd() && mPlayer.getPlayWhenReady();
    }

    private static void setResizeModeRaw(AspectRatioFrameLayout aspectRatioFrame, int resizeMode) {
        aspectRatioFrame.setResizeMode(resizeMode);
    }


    private final class ComponentListener extends Player.DefaultEventListener
            implements TextOutput, SimpleExoPlayer.VideoListener {

        // TextOutput implementation
        @Override
        public void onCues(List<Cue> cues) {
        }

        // SimpleExoPlayer.VideoListener implementation

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            Log.d(TAG, "onVideoSizeChanged: width="+width+", height="+height+", pixelWidthHeightRatio="+pixelWidthHeightRatio);
            if (mContentFrame != null) {
                // Display aspect is width times pixel aspect divided by height. For example,
                // 1920x1080 with square pixels gives 1.78, and 720x576 with ratio 1.4222 gives
                // 1024/576, also 1.78. A zero height falls back to 1 to avoid dividing by zero.
                float videoAspectRatio = (height == 0) ? 1 : ((width * pixelWidthHeightRatio) / height);
                mContentFrame.setAspectRatio(videoAspectRatio);
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onRenderedFirstFrame() {
        }

        // Player.EventListener implementation

        @Override
        public void onTracksChanged(TrackGroupArray tracks, TrackSelectionArray selections) {
            updateForCurrentTrackSelections();
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.d(TAG, "onPlayerStateChanged: playWhenReady="+playWhenReady+", playbackState="+playbackState+", mPlayerState="+mPlayerState);
            // Only real state changes go through the switch. Example: IDLE to BUFFERING sends
            // buffering start; BUFFERING to READY sends buffering end, then onPrepared. Leaving
            // BUFFERING is always reported before the new state is handled.
            if(playbackState != mPlayerState) {
                int oldState = mPlayerState;
                mPlayerState = playbackState;
                if(oldState == Player.STATE_BUFFERING) {
                    onBufferingEnd();
                }
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        onBufferingStart();
                        break;
                    case Player.STATE_ENDED:
                        onCompletion();
                        break;
                    case Player.STATE_READY:
                        onPrepared();
                        break;
                    default:
                        break;
                }
            } else if(mPlayerState == Player.STATE_READY) {
                if(playWhenReady != mStatePlayWhenReady) {
                    onPlayPause(playWhenReady);
                    mStatePlayWhenReady = playWhenReady;
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            super.onPlayerError(e);
            Log.e(TAG, "onPlayerError: " + e.getMessage());
            if(e != null) {
                // The exception type becomes the what argument and the renderer index becomes the
                // extra argument of OnPlayerListener.onError.
                onError(e.type, e.rendererIndex);
            }
        }
    }

    private void updateForCurrentTrackSelections() {
        if (mPlayer == null) {
            return;
        }

        TrackSelectionArray selectionArray = mPlayer.getCurrentTrackSelections();
        for (int i = 0; i < selectionArray.length; i++) {
            if (mPlayer.getRendererType(i) == C.TRACK_TYPE_VIDEO) {
                if (selectionArray.get(i) != null) {
                    return;
                }
            }
        }
    }

    // Internal methods

    @SuppressLint("InlinedApi")
    private boolean isDpadKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_UP_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN_RIGHT
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_UP_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER;
    }

    /**
     * Always returns false here, so dispatchKeyEvent falls back to the default dispatch.
     */
    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        return false;
    }

    /**
     * False when no player exists.
     */
    private boolean isPlayerIdle() {
        return mPlayer != null && mPlayer.getPlaybackState() == Player.STATE_IDLE;
    }

    private boolean isInPlaybackState() {
        return mPlayer != null;
    }


    /**
     * Builds the player only once; later calls reuse it until onDestory clears it. Extension
     * renderers are preferred over the built-in ones when available, and no DRM session manager is
     * passed. The playWhenReady set at the end is overwritten by setVideoPath right after this
     * returns.
     */
    private void initializePlayer() {
        if (mPlayer == null) {

            mMediaDataSourceFactory = buildDataSourceFactory(BANDWIDTH_METER);
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            mTrackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            mLastSeenTrackGroupArray = null;
            mEventLogger = new EventLogger(mTrackSelector);

            mPlayer = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(getContext(), null, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER), mTrackSelector);
            mPlayer.addMetadataOutput(mEventLogger);
            mPlayer.setAudioDebugListener(mEventLogger);
            mPlayer.setVideoDebugListener(mEventLogger);
            mPlayer.addVideoListener(mComponentListener);
            mPlayer.addTextOutput(mComponentListener);
            mPlayer.addListener(mComponentListener);
            if(mSurfaceView instanceof TextureView) {
                mPlayer.setVideoTextureView((TextureView) mSurfaceView);
            } else if(mSurfaceView instanceof SurfaceView) {
                mPlayer.setVideoSurfaceView((SurfaceView) mSurfaceView);
            }
            updateForCurrentTrackSelections();
            mPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Returns a new DataSource factory.
     *
     * @param bandwidthMeter A {@link DefaultBandwidthMeter}
     * @return A new DataSource factory.
     */
    private DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // DefaultDataSourceFactory reads local file, asset and content URIs itself and passes http
        // and https to the HTTP factory below.
        return new DefaultDataSourceFactory(this.getContext(), bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * Returns a new HttpDataSource factory.
     *
     * @param bandwidthMeter A {@link DefaultBandwidthMeter}
     * @return A new HttpDataSource factory.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The user agent is built from the app name string resource.
        return new DefaultHttpDataSourceFactory(Utils.getUserAgent(this.getContext(), this.getContext().getString(R.string.app_name)), bandwidthMeter);
    }



    private DefaultTrackSelector mTrackSelector;

    /**
     * One meter shared by every instance; it feeds both the data sources and the adaptive track
     * selection.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    /**
     * Needs initializePlayer first, because mMediaDataSourceFactory is set there. DASH and
     * SmoothStreaming load their manifests through a new data source factory and their chunks
     * through the shared one. HLS and plain files use the shared factory, and plain files use the
     * app's own extractors.
     */
    private MediaSource buildMediaSource(Uri uri) {
        int type = inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource(uri, buildDataSourceFactory(BANDWIDTH_METER),
                        new DefaultDashChunkSource.Factory(mMediaDataSourceFactory), mHandler, mEventLogger);
            case C.TYPE_SS:
                return new SsMediaSource(uri, buildDataSourceFactory(BANDWIDTH_METER),
                        new DefaultSsChunkSource.Factory(mMediaDataSourceFactory), mHandler, mEventLogger);
            case C.TYPE_HLS:
                return new HlsMediaSource(uri, mMediaDataSourceFactory, mHandler, mEventLogger);
            case C.TYPE_OTHER:
                return new ExtractorMediaSource(uri, mMediaDataSourceFactory,
                        new SyrerioPlayerExtractorsFactory(), mHandler, mEventLogger);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * Only the path is inspected, so a query string does not affect detection: a path of
     * /live/index.m3u8 followed by ?token=1 is still treated as HLS. A URI with no path is played
     * as a plain file.
     */
    private int inferContentType(Uri uri) {
        String path = uri.getPath();
        return path == null ? C.TYPE_OTHER : inferContentType(path);
    }

    /**
     * Lowercased with Locale.US, so ".MPD" is also DASH. The regex must match the whole path:
     * ".ism" or ".isml", optionally followed by "/manifest" and an optional parenthesised suffix,
     * as in "/video.ism/manifest".
     */
    private int inferContentType(String fileName) {
        fileName = toLowerInvariant(fileName);
        if (fileName.endsWith(".mpd")) {
            return C.TYPE_DASH;
        } else if (fileName.endsWith(".m3u8")) {
            return C.TYPE_HLS;
        } else if (fileName.matches(".*\\.ism(l)?(/manifest(\\(.+\\))?)?")) {
            return C.TYPE_SS;
        } else {
            return C.TYPE_OTHER;
        }
    }
    private String toLowerInvariant(String s) {
        return s == null ? null : s.toLowerCase(Locale.US);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (mSurfaceView instanceof SurfaceView) {
            mSurfaceView.setVisibility(visibility);
        }
    }

    public void setResizeMode(int resizeMode) {
        // Fails when the content frame is null, which happens only in the layout editor.
        Assertions.checkState(mContentFrame != null);
        mContentFrame.setResizeMode(resizeMode);
    }

    public View getVideoSurfaceView() {
        return mSurfaceView;
    }

    public FrameLayout getOverlayFrameLayout() {
        return mOverlayFrameLayout;
    }

    /**
     * Detaches listeners and the video surface from the current player and attaches them to the
     * new one. The old player is not released, and the EventLogger outputs are not moved. A player
     * set here becomes the one onDestory releases.
     */
    public void setPlayer(SimpleExoPlayer player) {
        if(mPlayer == player) {
            return;
        }
        if (mPlayer != null) {
            mPlayer.removeListener(mComponentListener);
            mPlayer.removeTextOutput(mComponentListener);
            mPlayer.removeVideoListener(mComponentListener);
            if (mSurfaceView instanceof TextureView) {
                mPlayer.clearVideoTextureView((TextureView) mSurfaceView);
            } else if (mSurfaceView instanceof SurfaceView) {
                mPlayer.clearVideoSurfaceView((SurfaceView) mSurfaceView);
            }
        }
        this.mPlayer = player;
        if (player != null) {
            if (mSurfaceView instanceof TextureView) {
                player.setVideoTextureView((TextureView) mSurfaceView);
            } else if (mSurfaceView instanceof SurfaceView) {
                player.setVideoSurfaceView((SurfaceView) mSurfaceView);
            }
            player.addVideoListener(mComponentListener);
            player.addTextOutput(mComponentListener);
            player.addListener(mComponentListener);
            updateForCurrentTrackSelections();
        }
    }
}
