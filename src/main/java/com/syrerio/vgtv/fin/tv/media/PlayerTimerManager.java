/*
 * Tracks playback statistics and corner advert timing for one shared player view on a background
 * loop that ticks about once a second. A lazily created singleton holds the player, the listeners
 * and every counter. startTimer resets the play and buffer totals and launches the worker thread.
 * stopTimer or onDestroy clears the running state, so the loop exits at its next check. Each tick
 * sorts the wall-clock time since the previous tick into played, buffered or paused time, then
 * checks the two advert timers and calls the tick listener while playing.
 */
package com.syrerio.vgtv.fin.tv.media;

import android.util.Log;

import com.syrerio.vgtv.fin.common.media.widget.SyrerioPlayerView;

public class PlayerTimerManager {
    private static final String TAG = "TvPlayerTimerManager";

    private static final boolean DEBUG_LOG = true;

    /**
     * Created on the first getInstance call and cleared by onDestroy, which also releases the
     * player and ends the loop.
     */
    private static PlayerTimerManager mInstance = null;

    private SyrerioPlayerView mMediaPlayer = null;

    private OnPlayerTimerListener mOnPlayerTimerListener = null;
    private OnCornerAdvTimerListener mOnCornerAdvTimerListener = null;

    private volatile boolean mIsThreadRunning = false;
    /**
     * Set through setBuffering and read only by getDuration, so reading the duration is put off
     * while buffering.
     */
    private boolean mIsBuffering = false;
    private boolean mCornerTimerPaused = false;
    /**
     * True while a stall is in progress, so mBufferingCount grows once per stall rather than once
     * per stalled tick.
     */
    private boolean mIsBufferingStart = false;
    /**
     * Records that the interval timer was armed while no loop ran; startTimer then stamps its
     * start time.
     */
    private boolean mSetCornerIntervalStartAfterRunning = false;

    private int mCurrentTime = 0;
    private int mDurationTime = 0;
    private int mBufferingCount = 0;

    /* ms played when the corner adv display started */
    private long mTimePlayedWhenCornerDisplay = 0;

    /* ms for player playing */
    private long mTimePlayed = 0;

    /* ms for player playing start point */
    private long mTimePlayedStart = 0;

    /* ms for player buffering */
    private long mTimeBuffered = 0;

    /* ms for player buffer start point */
    private long mTimeBufferedStart = 0;

    /* ms for player paused */
    private long mTimePaused = 0;

    /* ms for player pause start point */
    private long mTimePausedStart = 0;

    /**
     * Display length in ms of played time, counted from mTimePlayedWhenCornerDisplay; zero means
     * the display timer is off.
     */
    private long mCornerAdvDisplayedTimer = 0;
    private long mCornerAdvIntervalTimer = 0;
    /**
     * A zero start leaves the interval timer idle, because checkCornerAdvTimer needs both the
     * length and the start to be positive.
     */
    private long mCornerAdvIntervalTimerStart = 0;

    /**
     * Played time the display timer gathered before pauses, added back when it checks for expiry.
     */
    private long mCornerDisplayTimerCountBeforePaused = 0;
    private long mCornerIntervalTimerCountBeforePaused = 0;

    /**
     * The loop runs only while this equals its own thread. Replacing or nulling it retires an old
     * loop even if the running flag is set again, as in a stopTimer then startTimer before the old
     * thread wakes.
     */
    private volatile Thread mThread = null;

    private PlayerTimerManager() {

    }

    public static PlayerTimerManager getInstance() {
        if (mInstance == null) {
            mInstance = new PlayerTimerManager();
        }

        return mInstance;
    }

    public static void onDestroy() {
        if (mInstance != null) {
            mInstance.recycle();
            mInstance = null;
        }
    }

    public void setMediaPlayer(SyrerioPlayerView mp) {
        mMediaPlayer = mp;
    }

    public void setOnPlayerTimerListener(OnPlayerTimerListener listener) {
        mOnPlayerTimerListener = listener;
    }

    public void setOnCornerAdvTimerListener(OnCornerAdvTimerListener listener) {
        mOnCornerAdvTimerListener = listener;
    }

    // ms
    public void setCornerAdvDisplayedTimer(long timer) {
        if (DEBUG_LOG) {
            Log.d(TAG, "setCornerAdvDisplayedTimer: cornerAdvDisplayedTimer=" + timer + ", mTimePlayed=" + mTimePlayed);
        }

        // Expiry is measured against a snapshot of played time. With timer 5000 armed at
        // mTimePlayed 12000, it fires on the first playing tick after played time passes 17000.
        mCornerAdvDisplayedTimer = timer;
        mTimePlayedWhenCornerDisplay = mTimePlayed;

        // Arming the display timer disarms the interval timer, and the reverse happens in
        // setCornerAdvIntervalTimer, so only one runs at a time.
        mCornerAdvIntervalTimer = 0;
        mCornerAdvIntervalTimerStart = 0;
    }

    // ms
    public void setCornerAdvIntervalTimer(long timer) {
        if (DEBUG_LOG) {
            Log.d(TAG, "setCornerAdvIntervalTimer: cornerAdvIntervalTimer=" + timer + ", mIsThreadRunning=" + mIsThreadRunning);
        }

        mCornerAdvIntervalTimer = timer;
        // With no loop running, the start stamp is put off, so the wait for the loop's first tick
        // is not counted.
        if (mIsThreadRunning) {
            mCornerAdvIntervalTimerStart = System.currentTimeMillis();
        } else {
            mSetCornerIntervalStartAfterRunning = true;
        }

        mCornerAdvDisplayedTimer = 0;
    }

    public void stopCornerAdvTimer() {
        if (DEBUG_LOG) {
            Log.d(TAG, "stopCornerAdvTimer...");
        }
        resetCornerAdvTimer();
    }

    public void continueCornerAdvDisplayTimer() {
        // Taking a new snapshot on resume leaves out time played while paused. Paused at played
        // 13000 from snapshot 10000 gives a count of 3000; resumed at 20000, expiry is 3000 +
        // played − 20000 > total.
        if (mCornerTimerPaused) {
            if (mCornerAdvDisplayedTimer > 0) {
                mTimePlayedWhenCornerDisplay = mTimePlayed;
            }
            mCornerTimerPaused = false;
        }
    }

    public void pauseCornerAdvDisplayAdvTimer() {
        if (mCornerAdvDisplayedTimer > 0 && !mCornerTimerPaused) {
            mCornerDisplayTimerCountBeforePaused += mTimePlayed - mTimePlayedWhenCornerDisplay;

            if (DEBUG_LOG) {
                Log.d(TAG, "Corner Adv paused: displayed=" + mCornerDisplayTimerCountBeforePaused + ", total=" + mCornerAdvDisplayedTimer);
            }

            mCornerTimerPaused = true;
        }
    }

    public boolean isCornerAdvDisplayTimerPaused() {
        return mCornerTimerPaused;
    }

    public void startTimer() {
        if (mMediaPlayer != null) {
            if (DEBUG_LOG) {
                Log.d(TAG, "startTimer...");
            }

            // Resets position, played and buffered totals; paused time and the buffering count
            // carry over.
            mCurrentTime = 0;

            mTimePlayed = 0;
            mTimeBuffered = 0;

            getDuration();

            // If a loop is already running, only the counters are reset and that loop keeps going.
            if (!mIsThreadRunning) {
                mIsThreadRunning = true;

                mThread = new Thread(new TimerRunnable());
                mThread.start();

                if (mSetCornerIntervalStartAfterRunning) {
                    mSetCornerIntervalStartAfterRunning = false;
                    mCornerAdvIntervalTimerStart = System.currentTimeMillis();

                    if (DEBUG_LOG) {
                        Log.d(TAG, "startTimer: mCornerAdvIntervalTimerStart=" + mCornerAdvIntervalTimerStart);
                    }
                }
            }
        }
    }

    public void stopTimer() {
        if (DEBUG_LOG) {
            Log.d(TAG, "stopTimer...");
        }
        if (mMediaPlayer != null) {
            mCurrentTime = 0;
            mBufferingCount = 0;
            mIsBufferingStart = false;
            // Nothing waits for the worker; it notices within about one tick and exits.
            if (mIsThreadRunning) {
                mIsThreadRunning = false;
                mThread = null;
            }

            stopCornerAdvTimer();
        }
    }

    public void setBuffering(boolean isBuffering) {
        mIsBuffering = isBuffering;
    }

    public int getCurrentTime() {
        return mCurrentTime;
    }

    public int getDuration() {
        // The duration is read from the player only while the cached value is zero and the player
        // is playing and not buffering; after that the cached value is returned.
        if ((mDurationTime == 0) && (mMediaPlayer != null) && mMediaPlayer.isPlaying() && (!mIsBuffering)) {
            mDurationTime = mMediaPlayer.getDuration();
        }
        return mDurationTime;
    }

    public long getTimePlayed() {
        return mTimePlayed;
    }

    public long getTimeBuffered() {
        return mTimeBuffered;
    }

    public int getBufferingCount() {
        return mBufferingCount;
    }

    public boolean isMediaPlayerPlaying() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        }

        return false;
    }

    /**
     * Clearing mThread ends the worker loop at its next check.
     */
    private void recycle() {
        if (mMediaPlayer != null) {
            mMediaPlayer = null;
        }

        if (mThread != null) {
            mIsThreadRunning = false;
            mThread = null;
        }
    }

    /**
     * Clears both advert timers and the pause state; mTimePlayedWhenCornerDisplay stays, since
     * arming the display timer takes a new snapshot.
     */
    private void resetCornerAdvTimer() {
        mCornerAdvDisplayedTimer = 0;
        mCornerAdvIntervalTimer = 0;
        mCornerAdvIntervalTimerStart = 0;
        mCornerDisplayTimerCountBeforePaused = 0;
        mCornerTimerPaused = false;
    }

    class TimerRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // Seeds the three start stamps so the first tick measures from thread start.
                updateTimeStamps(System.currentTimeMillis());

                while (mIsThreadRunning && mThread == Thread.currentThread()) {
                    // Play, buffer and pause time are measured on every tick, so each tick adds
                    // its wall-clock gap to exactly one bucket.
                    if (mMediaPlayer != null) {
                        updateStampTime();
                    }

                    checkCornerAdvTimer();

                    // The listener runs on this worker thread, not on the caller's thread.
                    if (mOnPlayerTimerListener != null && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        mOnPlayerTimerListener.onTimer();
                    }

                    // An interrupt during this sleep throws and ends the loop through the catch
                    // below.
                    Thread.sleep(1000);
                }

            } catch (Exception e) {
                Log.e(TAG, "TimerRunnable error:" + e);
                // A failing stale loop clears shared state only if it is still the current thread,
                // so it cannot stop a newer one.
                if (mThread == Thread.currentThread()) {
                    mIsThreadRunning = false;
                    mThread = null;
                }
            }
        }
    }

    private void updateStampTime() {
        long now = System.currentTimeMillis();

        if (mMediaPlayer.isPlaying()) {
            int currentTime = mMediaPlayer.getCurrentPosition();
            if (DEBUG_LOG) {
                Log.d(TAG, "updateStatTime, current=" + String.valueOf(currentTime) + ", mCurrentTime=" + String.valueOf(mCurrentTime));
            }

            // A moved position counts the gap as played. A position unchanged while isPlaying
            // reports true counts it as buffered. Positions 4000 then 4000 add about 1000 ms to
            // buffered and one stall.
            if (currentTime != mCurrentTime) {
                mIsBufferingStart = false;
                mTimePlayed += (now - mTimePlayedStart);

                if (DEBUG_LOG) {
                    Log.d(TAG, "updateStatTime, time played: " + String.valueOf(mTimePlayed) + "ms.");
                }
            } else {
                if (!mIsBufferingStart) {
                    mBufferingCount++;
                    mIsBufferingStart = true;
                }
                mTimeBuffered += now - mTimeBufferedStart;

                if (DEBUG_LOG) {
                    Log.d(TAG, "updateStatTime, time buffered: " + String.valueOf(mTimeBuffered) + "ms.");
                }
            }
            mCurrentTime = currentTime;
        } else {
            // When not playing, the whole gap since the last tick goes to paused time.
            mTimePaused += now - mTimePausedStart;

            if (DEBUG_LOG) {
                Log.d(TAG, "updateStatTime, time paused: " + String.valueOf(mTimePaused) + "ms.");
            }
        }

        // Resetting all stamps each tick keeps gaps from overlapping between buckets.
        updateTimeStamps(now);
    }

    private void updateTimeStamps(long now) {
        mTimePlayedStart = now;
        mTimeBufferedStart = now;
        mTimePausedStart = now;
    }

    private void checkCornerAdvTimer() {
        // Advert checks run only on playing ticks. The interval is wall-clock, so paused time
        // still counts and it fires on the first playing tick afterward.
        if (isMediaPlayerPlaying()) {
            if (DEBUG_LOG) {
                Log.d(TAG, "checkCornerAdvTimer: mCornerAdvIntervalTimer=" + mCornerAdvIntervalTimer + ", mCornerAdvIntervalTimerStart=" + mCornerAdvIntervalTimerStart);
            }

            if (mCornerAdvIntervalTimer > 0 && mCornerAdvIntervalTimerStart > 0) {
                long now = System.currentTimeMillis();
                // Until any play time is recorded after startTimer, the start is pushed forward
                // each tick, so the wait for playback is not counted. Armed at t=0 with play first
                // moving at 3000, the interval is measured from about 3000.
                if (mTimePlayed == 0) {
                    if (DEBUG_LOG) {
                        Log.d(TAG, "checkCornerAdvTimer: player buffering, ignored");
                    }

                    mCornerAdvIntervalTimerStart = now;
                } else if (now - mCornerAdvIntervalTimerStart > mCornerAdvIntervalTimer) {
                    if (DEBUG_LOG) {
                        Log.d(TAG, "checkCornerAdvTimer, interval timer: mCornerAdvIntervalTimer=" + mCornerAdvIntervalTimer);
                    }
                    if (mOnCornerAdvTimerListener != null) {
                        mOnCornerAdvTimerListener.onIntervalTimer();
                    }

                    resetCornerAdvTimer();
                }
            }

            // Skipped while paused; the pause already moved the elapsed part into
            // mCornerDisplayTimerCountBeforePaused.
            if (!mCornerTimerPaused && mCornerAdvDisplayedTimer > 0) {
                if ((mCornerDisplayTimerCountBeforePaused + mTimePlayed - mTimePlayedWhenCornerDisplay) > mCornerAdvDisplayedTimer) {
                    if (DEBUG_LOG) {
                        Log.d(TAG, "checkCornerAdvTimer, display timer: mCornerAdvDisplayedTimer=" + mCornerAdvDisplayedTimer);
                    }

                    if (mOnCornerAdvTimerListener != null) {
                        mOnCornerAdvTimerListener.onDisplayTimer();
                    }

                    resetCornerAdvTimer();
                }
            }
        }
    }

    private boolean isMediaPlayerAvailable() {
        return false;
    }

    public interface OnPlayerTimerListener {
        void onTimer();
    }

    /**
     * Both callbacks run on the worker thread, and after either fires both advert timers are
     * cleared.
     */
    public interface OnCornerAdvTimerListener {
        void onIntervalTimer();
        void onDisplayTimer();
    }
}
