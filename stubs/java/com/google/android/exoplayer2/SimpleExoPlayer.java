// Stand-in for the ExoPlayer r2.6 API, not the library: only the members that the app calls.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A player that decodes and fetches nothing; its state and position move by the clock.
 * <ul>
 * <li>prepare() posts STATE_BUFFERING on the player's looper, and STATE_READY LOAD_TIME_MS later
 * with the source's duration (MediaSource.DEFAULT_DURATION_MS, 10 minutes, unless the URI carries
 * "#t=start,end") and a VIDEO_WIDTH x VIDEO_HEIGHT video size. A missing local file gives
 * STATE_IDLE and onPlayerError instead.</li>
 * <li>In STATE_READY with playWhenReady the position grows with SystemClock.uptimeMillis();
 * otherwise it stays. seekTo() moves it within [0, duration].</li>
 * <li>At the duration the player turns STATE_ENDED, or starts again from 0 with a repeat mode.</li>
 * </ul>
 * Listeners are called on the player's looper: posted for prepare, ready and end, and directly
 * from setPlayWhenReady, seekTo and stop. The getters may be read from any thread.
 */
public class SimpleExoPlayer implements Player {

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    /** The time that opening a source takes. */
    public static final long LOAD_TIME_MS = 500;
    public static final int VIDEO_WIDTH = 1280;
    public static final int VIDEO_HEIGHT = 720;

    private static final int[] RENDERER_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO};

    private final Handler handler;
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<VideoListener> videoListeners = new CopyOnWriteArraySet<>();
    private VideoRendererEventListener videoDebugListener;
    private Object videoOutput;

    private volatile int playbackState = STATE_IDLE;
    private volatile boolean playWhenReady;
    private volatile long durationMs = C.TIME_UNSET;
    private int repeatMode = REPEAT_MODE_OFF;
    // The position held at clockMs; in READY with playWhenReady it grows from there.
    private long positionMs;
    private long clockMs;

    private final Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            setPosition(getCurrentPosition());
            if (getCurrentPosition() < durationMs) {
                scheduleEnd();
            } else if (repeatMode != REPEAT_MODE_OFF) {
                setPosition(0);
                scheduleEnd();
                for (EventListener listener : listeners) {
                    listener.onPositionDiscontinuity(DISCONTINUITY_REASON_PERIOD_TRANSITION);
                }
            } else {
                setState(STATE_ENDED);
            }
        }
    };

    SimpleExoPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        handler.removeCallbacksAndMessages(null);
        if (resetPosition) {
            setPosition(0);
        }
        if (resetState) {
            durationMs = C.TIME_UNSET;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                setState(STATE_BUFFERING);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onSourceOpened(mediaSource);
            }
        }, LOAD_TIME_MS);
    }

    private void onSourceOpened(MediaSource mediaSource) {
        try {
            durationMs = mediaSource.open();
        } catch (IOException e) {
            setState(STATE_IDLE);
            ExoPlaybackException error = ExoPlaybackException.createForSource(e);
            for (EventListener listener : listeners) {
                listener.onPlayerError(error);
            }
            return;
        }
        setPosition(Math.min(getCurrentPosition(), durationMs));
        for (EventListener listener : listeners) {
            listener.onTracksChanged(new TrackGroupArray(), getCurrentTrackSelections());
        }
        for (VideoListener listener : videoListeners) {
            listener.onVideoSizeChanged(VIDEO_WIDTH, VIDEO_HEIGHT, 0, 1f);
            if (videoOutput != null) {
                listener.onRenderedFirstFrame();
            }
        }
        if (videoDebugListener != null) {
            videoDebugListener.onVideoSizeChanged(VIDEO_WIDTH, VIDEO_HEIGHT, 0, 1f);
        }
        setState(STATE_READY);
    }

    private void setState(int state) {
        setPosition(getCurrentPosition());
        playbackState = state;
        scheduleEnd();
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private synchronized void setPosition(long position) {
        positionMs = position;
        clockMs = SystemClock.uptimeMillis();
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endRunnable);
        if (playbackState == STATE_READY && playWhenReady) {
            handler.postDelayed(endRunnable, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            setPosition(getCurrentPosition());
            this.playWhenReady = playWhenReady;
            scheduleEnd();
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    public void seekTo(long positionMs) {
        long duration = durationMs;
        long position = duration == C.TIME_UNSET ? positionMs : Math.min(positionMs, duration);
        setPosition(Math.max(0, position));
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        if (playbackState == STATE_ENDED && position < duration) {
            setState(STATE_READY);
        } else {
            scheduleEnd();
        }
    }

    /** Drops the source: STATE_IDLE until the next prepare. The position stays. */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        if (playbackState != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        setPosition(getCurrentPosition());
        playbackState = STATE_IDLE;
        listeners.clear();
        videoListeners.clear();
        videoDebugListener = null;
        videoOutput = null;
    }

    /** C.TIME_UNSET until the source is ready. */
    public long getDuration() {
        return durationMs;
    }

    public synchronized long getCurrentPosition() {
        long position = positionMs;
        if (playbackState == STATE_READY && playWhenReady) {
            position += SystemClock.uptimeMillis() - clockMs;
            if (durationMs != C.TIME_UNSET) {
                position = Math.min(position, durationMs);
            }
        }
        return position;
    }

    public boolean isPlayingAd() {
        return false;
    }

    /** The stand-in plays no sound. */
    public void setVolume(float audioVolume) {
    }

    /** No track is selected, since nothing is decoded. */
    public TrackSelectionArray getCurrentTrackSelections() {
        return new TrackSelectionArray(new TrackSelection[RENDERER_TYPES.length]);
    }

    public int getRendererType(int index) {
        return RENDERER_TYPES[index];
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    /** No subtitles are shown, so text outputs get no call. */
    public void addTextOutput(TextOutput output) {
    }

    public void removeTextOutput(TextOutput output) {
    }

    /** No stream is read, so metadata outputs get no call. */
    public void addMetadataOutput(MetadataOutput output) {
    }

    /** No sound is played, so the audio listener gets no call. */
    public void setAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListener = listener;
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        videoOutput = surfaceView;
    }

    public void clearVideoSurfaceView(SurfaceView surfaceView) {
        if (videoOutput == surfaceView) {
            videoOutput = null;
        }
    }

    public void setVideoTextureView(TextureView textureView) {
        videoOutput = textureView;
    }

    public void clearVideoTextureView(TextureView textureView) {
        if (videoOutput == textureView) {
            videoOutput = null;
        }
    }
}
