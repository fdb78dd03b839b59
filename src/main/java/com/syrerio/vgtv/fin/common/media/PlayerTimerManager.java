/*
 * Tracks playback statistics and drives corner advertisement timers from one background thread
 * that ticks about once a second. startTimer resets the counters and starts the thread. Each tick
 * splits the elapsed wall time into played, buffered or paused time by polling the player, then
 * checks the corner timers, then calls onTimer while playing. The display timer counts accumulated
 * played time, while the interval timer counts wall-clock time from a start stamp, and either one
 * firing clears all corner state. stopTimer or onDestroy ends the loop by clearing the running
 * flag and the thread field.
 */
package com.syrerio.vgtv.fin.common.media;

import android.util.Log;

import com.syrerio.vgtv.fin.common.media.widget.SyrerioPlayerView;

public class PlayerTimerManager {
	private static final String TAG = "PlayerTimerManager";
	private static final boolean DEBUG_LOG = true;
	private SyrerioPlayerView mMediaPlayer;
	private OnPlayerTimerListener mOnPlayerTimerListener = null;
	private OnCornerAdvTimerListener mOnCornerAdvTimerListener = null;
	/**
	 * Read by the timer thread on each tick; clearing it makes the loop exit after its current
	 * sleep.
	 */
	private volatile boolean mIsThreadRunning = false;
	private boolean mIsBuffering = false;
	private boolean mCornerTimerPaused = false;
	private boolean mIsBufferingStart = false;
	private boolean mSetCornerIntervalStartAfterRunning = false; // 计时线程启动后再设置角标间隔起始时间
	private static PlayerTimerManager mInstance;
	private int mCurrentTime = 0;
	private int mDurationTime = 0;
	private int mBufferingCount = 0;
	/**
	 * Value of mTimePlayed when the current display span began.
	 */
	private long mTimePlayedWhenCornerDisplay = 0;
	private long mTimePlayed = 0;
	private long mTimePlayedStart = 0;
	private long mTimeBuffered = 0;
	private long mTimeBufferedStart = 0;
	private long mTimePaused = 0;
	private long mTimePausedStart = 0;

	private long mCornerAdvDisplayedTimer = 0; // 总的角标展示时长
	private long mCornerAdvIntervalTimer = 0; // 总的角标展示间隔时长
	private long mCornerAdvIntervalTimerStart = 0; // 角标展示间隔的起始时间
	private long mCornerDisplayTimerCountBeforePaused = 0; // 角标暂停前累计的展示时长
	private long mCornerIntervalTimerCountBeforePaused = 0; // 角标展示间隔暂停前的计时总时长


	public interface OnPlayerTimerListener {
		public void onTimer();
	}

	public interface OnCornerAdvTimerListener {
		public void onDisplayTimer();
		public void onIntervalTimer();
	}

	private PlayerTimerManager() {
	}

	public static PlayerTimerManager getInstance() {
		if (null == mInstance) {
			mInstance = new PlayerTimerManager();
		}
		return mInstance;
	}
	
	public static void onDestroy() {
		if (null != mInstance) {
			mInstance.recycle();
			mInstance = null;
		}
	}

	public void setMediaPlayer(SyrerioPlayerView mediaPlayer) {
		mMediaPlayer = mediaPlayer;
	}

	public void setOnPlayerTimerListener(OnPlayerTimerListener listener) {
		mOnPlayerTimerListener = listener;
	}

	public void setOnCornerAdvTimerListener(OnCornerAdvTimerListener listener) {
		mOnCornerAdvTimerListener = listener;
	}

	/**
	 * Starts a display countdown in played time and clears any interval countdown, so only one of
	 * the two runs. Example: timer=5000 at mTimePlayed=12000 fires once mTimePlayed passes 17000,
	 * plus any count left from before a pause.
	 */
	public void setCornerAdvDisplayedTimer(long timer) {
		if (DEBUG_LOG) Log.d(TAG, "setCornerAdvDisplayedTimer: cornerAdvDisplayedTimer=" + timer + ", mTimePlayed=" + mTimePlayed);
		mCornerAdvDisplayedTimer = timer;
		mTimePlayedWhenCornerDisplay = mTimePlayed;
		mCornerAdvIntervalTimer = 0;
		mCornerAdvIntervalTimerStart = 0;
	}

	/**
	 * Starts an interval countdown and clears the display countdown. If the thread is not running,
	 * the start stamp stays 0 until startTimer sets it, so checkCornerAdvTimer counts no time
	 * before the thread starts.
	 */
	public void setCornerAdvIntervalTimer(long timer) {
		if (DEBUG_LOG) Log.d(TAG, "setCornerAdvIntervalTimer: cornerAdvIntervalTimer=" + timer + ", mIsThreadRunning=" + mIsThreadRunning);
		mCornerAdvIntervalTimer = timer;
		if (mIsThreadRunning) {
			mCornerAdvIntervalTimerStart = System.currentTimeMillis();
		} else {
			mSetCornerIntervalStartAfterRunning = true;
		}
		mCornerAdvDisplayedTimer = 0;
	}

	public void stopCornerAdvTimer() {
		if (DEBUG_LOG) Log.d(TAG, "stopCornerAdvTimer...");
		resetCornerAdvTimer();
	}

	/**
	 * Starts a new span at the current played time; time before the pause is already banked, and
	 * checkCornerAdvTimer adds the two.
	 */
	public void continueCornerAdvDisplayTimer() {
		if (mCornerTimerPaused) {
			if (mCornerAdvDisplayedTimer > 0) {
				mTimePlayedWhenCornerDisplay = mTimePlayed;
			}
			mCornerTimerPaused = false;
		}
	}

	/**
	 * Banks the current span. Example: a span started at 3000 and paused at 7000 adds 4000. While
	 * paused, the display check is skipped.
	 */
	public void pauseCornerAdvDisplayAdvTimer() {
		if (mCornerAdvDisplayedTimer > 0 && !mCornerTimerPaused) {
			mCornerDisplayTimerCountBeforePaused += mTimePlayed - mTimePlayedWhenCornerDisplay;
			if (DEBUG_LOG) Log.d(TAG, "Corner Adv paused: displayed=" + mCornerDisplayTimerCountBeforePaused + ", total=" + mCornerAdvDisplayedTimer);
			mCornerTimerPaused = true;
		}
	}

	public boolean isCornerAdvDisplayTimerPaused() {
		return mCornerTimerPaused;
	}

	/**
	 * Does nothing without a player. The counters reset on every call, but no second thread starts
	 * while one is running.
	 */
	public void startTimer() {
		if (mMediaPlayer != null) {
			if (DEBUG_LOG) Log.d(TAG, "startTimer...");
			mCurrentTime = 0;
			mTimePlayed = 0;
			mTimeBuffered = 0;
			getDuration();
			if (!mIsThreadRunning) {
				mIsThreadRunning = true;
				mThread = new Thread(new TimerRunnable());
				mThread.start();
				if (mSetCornerIntervalStartAfterRunning) {
					mSetCornerIntervalStartAfterRunning = false;
					mCornerAdvIntervalTimerStart = System.currentTimeMillis();
					if (DEBUG_LOG) Log.d(TAG, "startTimer: mCornerAdvIntervalTimerStart=" + mCornerAdvIntervalTimerStart);
				}
			}
		}
	}

	/**
	 * The old loop also exits because mThread no longer matches, even if startTimer sets the flag
	 * again before the old thread wakes. Played and buffered totals stay readable until the next
	 * startTimer.
	 */
	public void stopTimer() {
		if (DEBUG_LOG) Log.d(TAG, "stopTimer...");
		if (mMediaPlayer != null) {
			mCurrentTime = 0;
			mBufferingCount = 0;
			mIsBufferingStart = false;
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
	
	private volatile Thread mThread = null;

	class TimerRunnable implements Runnable {

		/**
		 * The first stamps are taken before looping, so the first tick measures about one second.
		 * An exception, including an interrupt in sleep, ends the loop and clears the fields only
		 * if this is still the current thread, which leaves a newer timer running.
		 */
		public void run() {
			try {
				updateTimeStamps(System.currentTimeMillis());
				while (mIsThreadRunning && mThread == Thread.currentThread()) {
					if (mMediaPlayer != null) {
						updateStampTime();
					}
					checkCornerAdvTimer();
					if (mOnPlayerTimerListener != null && mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						mOnPlayerTimerListener.onTimer();
					}
					Thread.sleep(1000);
				}
			} catch (Exception e) {
				Log.e(TAG, "TimerRunnable error:" + e);
				if (mThread == Thread.currentThread()) {
					mIsThreadRunning = false;
					mThread = null;
				}
			}
		}
	}

	public int getCurrentTime() {
		return mCurrentTime;
	}

	public int getDuration() {
		if (mMediaPlayer != null) {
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
		return (null != mMediaPlayer) ? mMediaPlayer.isPlaying() : false;
	}

	private boolean isMediaPlayerAvailable() {
		return false;
	}

	private void recycle() {
		if (null != mMediaPlayer) {
			mMediaPlayer = null;
		}
		if (mThread != null) {
			mIsThreadRunning = false;
			mThread = null;
		}
	}
	
	private void resetCornerAdvTimer() {
		mCornerAdvDisplayedTimer = 0;
		mCornerAdvIntervalTimer = 0;
		mCornerAdvIntervalTimerStart = 0;
		mCornerDisplayTimerCountBeforePaused = 0;
		mCornerTimerPaused = false;
	}

	/**
	 * Playing with a moved position counts as played, playing with an unchanged position counts as
	 * buffering, and not playing counts as paused. Example: a tick 1000 ms after the last, with
	 * the position moved from 4000 to 5000, adds 1000 to mTimePlayed.
	 */
	private void updateStampTime() {
		long currentStamp = System.currentTimeMillis();
		if (mMediaPlayer.isPlaying()) {
			int currentTime = mMediaPlayer.getCurrentPosition();
			if (DEBUG_LOG) Log.d(TAG, "updateStatTime, current=" + currentTime + ", mCurrentTime=" + mCurrentTime);
			if (currentTime != mCurrentTime) {
				// normal playing
				mIsBufferingStart = false;
				mTimePlayed += currentStamp - mTimePlayedStart;			
				if (DEBUG_LOG) Log.d(TAG, "updateStatTime, time played: " + mTimePlayed + "ms.");
			} else {
				// buffering
				if (!mIsBufferingStart) {
					// Counted once per stall; the flag stays set until the position moves again.
					mBufferingCount++;
					mIsBufferingStart = true;
				}
				mTimeBuffered += currentStamp - mTimeBufferedStart;
				if (DEBUG_LOG) Log.d(TAG, "updateStatTime, time buffered: " + mTimeBuffered + "ms.");
			}
			mCurrentTime = currentTime;
		} else {
			mTimePaused += currentStamp - mTimePausedStart ;
			if (DEBUG_LOG) Log.d(TAG, "updateStatTime, time paused: " + mTimePaused + "ms.");
		}
		// All three start stamps move together, so each tick's elapsed time lands in exactly one
		// total.
		updateTimeStamps(currentStamp);
	}

	private void updateTimeStamps(long currentStamp) {
		mTimePlayedStart = currentStamp;
		mTimeBufferedStart = currentStamp;
		mTimePausedStart = currentStamp;
	}

	private void checkCornerAdvTimer() {
		if (isMediaPlayerPlaying()) {
			if (DEBUG_LOG) Log.d(TAG, "checkCornerAdvTimer: mCornerAdvIntervalTimer=" + mCornerAdvIntervalTimer + ", mCornerAdvIntervalTimerStart="
					+ mCornerAdvIntervalTimerStart);
			if (mCornerAdvIntervalTimer > 0 && mCornerAdvIntervalTimerStart > 0) {
				// start interval timer counting
				long currentStamp = System.currentTimeMillis();
				// Until some played time is counted, the start keeps moving to now, so the
				// interval counts only from real playback.
				if (mTimePlayed == 0) {
					Log.d(TAG, "checkCornerAdvTimer: player buffering, ignored");
					mCornerAdvIntervalTimerStart = currentStamp;
				} else {
					if (DEBUG_LOG) Log.d(TAG, "checkCornerAdvTimer: current=" + currentStamp + ", mCornerAdvIntervalTimerStart=" + mCornerAdvIntervalTimerStart);
					// Example: a 30000 interval started at stamp 100000 fires on the first tick
					// after 130000. Firing resets everything, so nothing repeats until a setter is
					// called again.
					if (currentStamp - mCornerAdvIntervalTimerStart > mCornerAdvIntervalTimer) {
						if (DEBUG_LOG) Log.d(TAG, "checkCornerAdvTimer, interval timer: mCornerAdvIntervalTimer=" + mCornerAdvIntervalTimer);
						if (mOnCornerAdvTimerListener != null) {
							mOnCornerAdvTimerListener.onIntervalTimer();
						}
						resetCornerAdvTimer();
					}
				}
			}
			if (!mCornerTimerPaused && mCornerAdvDisplayedTimer > 0 ) {
				// start displayed timer counting
				if (mCornerDisplayTimerCountBeforePaused + mTimePlayed - mTimePlayedWhenCornerDisplay > mCornerAdvDisplayedTimer) {
					if (DEBUG_LOG) Log.d(TAG, "checkCornerAdvTimer, display timer: mCornerAdvDisplayedTimer=" + mCornerAdvDisplayedTimer);
					if (mOnCornerAdvTimerListener != null) {
						mOnCornerAdvTimerListener.onDisplayTimer();
					}
					resetCornerAdvTimer();
				}
			}
		}
	}

}
