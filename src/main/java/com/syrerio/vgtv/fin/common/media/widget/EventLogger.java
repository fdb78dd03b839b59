package com.syrerio.vgtv.fin.common.media.widget;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.Locale;

/**
 * Logs the player's renderer and media-source events, with the seconds since it was made. It is
 * for debugging only and changes no playback state.
 */
public class EventLogger implements MetadataOutput, AudioRendererEventListener,
        VideoRendererEventListener, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener {

    private static final String TAG = "EventLogger";

    private final long mStartTimeMs;

    /**
     * The track selector is the one the player uses; no event that this logger receives needs it.
     */
    public EventLogger(MappingTrackSelector trackSelector) {
        mStartTimeMs = SystemClock.elapsedRealtime();
    }

    // VideoRendererEventListener

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.d(TAG, "videoSizeChanged [" + getSessionTimeString() + ", " + width + ", " + height + "]");
    }

    // ExtractorMediaSource.EventListener

    @Override
    public void onLoadError(IOException error) {
        Log.e(TAG, "internalError [" + getSessionTimeString() + ", loadError]", error);
    }

    private String getSessionTimeString() {
        long ms = SystemClock.elapsedRealtime() - mStartTimeMs;
        return String.format(Locale.US, "%.2f", ms / 1000f);
    }
}
