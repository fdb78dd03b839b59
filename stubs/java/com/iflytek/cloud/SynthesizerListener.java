// Stand-in for the iFlytek MSC speech SDK, not the library: only the members that the app calls.
package com.iflytek.cloud;

import android.os.Bundle;

/**
 * Called on the main thread. Progress is a percent of the text, with the range of characters
 * [beginPos, endPos) that the step covered.
 */
public interface SynthesizerListener {
    void onSpeakBegin();

    void onSpeakPaused();

    void onSpeakResumed();

    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onSpeakProgress(int percent, int beginPos, int endPos);

    /** error is null when the whole text was spoken. */
    void onCompleted(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
