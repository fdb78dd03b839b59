// Stand-in for the ExoPlayer r2.6 API, not the library: only the members that the app calls.
package com.google.android.exoplayer2.audio;

/** The stand-in player plays no sound, so no audio renderer event is ever reported. */
public interface AudioRendererEventListener {
}
