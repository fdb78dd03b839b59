package com.syrerio.vgtv.fin.common.media;

import android.media.MediaPlayer;

/**
 * Every callback is empty. Registering this class only gives the return values below.
 */
public class VogueMediaPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
        // called periodically to update the buffering percentage (if streaming)

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // called when media play the end of the stream

    }

    /**
     * Returning false marks the error as unhandled, so MediaPlayer then calls its completion
     * listener.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // called if the player encounters an error

        return false;
    }

    /**
     * Returning false reports the info event as not handled.
     */
    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // way of communicating information on events from our media player

        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // after media player is prepared

    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // called when our media player completes a seek

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        // for when the video size is determined or changed

    }
}
