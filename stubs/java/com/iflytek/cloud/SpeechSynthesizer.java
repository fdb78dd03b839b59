// Stand-in for the iFlytek MSC speech SDK, not the library: only the members that the app calls.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Speaks by the clock, silently: startSpeaking posts onSpeakBegin on the main looper, then every
 * TICK_MS reports onBufferProgress (synthesis runs SYNTHESIS_AHEAD times faster than speech) and
 * onSpeakProgress, at CHARS_PER_SECOND characters per second of SystemClock.uptimeMillis(), and
 * onCompleted(null) after the last character. Pausing holds the progress. Only the engine type is
 * read from the parameters: the local engine is not installed here, so it returns
 * ErrorCode.ERROR_COMPONENT_NOT_INSTALLED. No audio file is written.
 */
public class SpeechSynthesizer {

    public static final int CHARS_PER_SECOND = 5;
    public static final long TICK_MS = 200;
    private static final int SYNTHESIS_AHEAD = 4;
    private static final String TYPE_LOCAL = "local";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mParams = new HashMap<>();

    // The utterance being spoken: no listener when idle.
    private SynthesizerListener mListener;
    private int mLength;
    private long mHeldMs;
    private long mResumedAt;
    private boolean mPaused;
    private int mSpoken;
    private int mBuffered;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    private SpeechSynthesizer() {
    }

    /** Returns null until SpeechUtility.createUtility has been called. */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            synthesizer.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            mParams.clear();
        } else if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    public int startSpeaking(String text, final SynthesizerListener listener) {
        stopSpeaking();
        if (TYPE_LOCAL.equals(mParams.get(SpeechConstant.ENGINE_TYPE))) {
            return ErrorCode.ERROR_COMPONENT_NOT_INSTALLED;
        }
        mListener = listener;
        mLength = text == null ? 0 : text.length();
        mHeldMs = 0;
        mResumedAt = SystemClock.uptimeMillis();
        mPaused = false;
        mSpoken = 0;
        mBuffered = 0;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSpeakBegin();
            }
        });
        mHandler.postDelayed(mTick, TICK_MS);
        return ErrorCode.SUCCESS;
    }

    public void pauseSpeaking() {
        if (mListener != null && !mPaused) {
            mHeldMs += SystemClock.uptimeMillis() - mResumedAt;
            mPaused = true;
            mHandler.removeCallbacks(mTick);
            final SynthesizerListener listener = mListener;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSpeakPaused();
                }
            });
        }
    }

    public void resumeSpeaking() {
        if (mListener != null && mPaused) {
            mResumedAt = SystemClock.uptimeMillis();
            mPaused = false;
            final SynthesizerListener listener = mListener;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSpeakResumed();
                }
            });
            mHandler.postDelayed(mTick, TICK_MS);
        }
    }

    /** Drops the utterance and every callback still pending for it. */
    public void stopSpeaking() {
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }

    private void onTick() {
        SynthesizerListener listener = mListener;
        long elapsedMs = mHeldMs + SystemClock.uptimeMillis() - mResumedAt;
        int spoken = (int) Math.min(mLength, elapsedMs * CHARS_PER_SECOND / 1000);
        int buffered = (int) Math.min(mLength, elapsedMs * CHARS_PER_SECOND * SYNTHESIS_AHEAD / 1000);
        int bufferedBefore = mBuffered;
        int spokenBefore = mSpoken;
        mBuffered = buffered;
        mSpoken = spoken;
        boolean done = spoken >= mLength;
        if (done) {
            mListener = null;
        } else {
            mHandler.postDelayed(mTick, TICK_MS);
        }
        if (buffered != bufferedBefore) {
            listener.onBufferProgress(percent(buffered), bufferedBefore, buffered, null);
        }
        if (spoken != spokenBefore) {
            listener.onSpeakProgress(percent(spoken), spokenBefore, spoken);
        }
        if (done) {
            listener.onCompleted(null);
        }
    }

    private int percent(int chars) {
        return mLength == 0 ? 100 : chars * 100 / mLength;
    }
}
