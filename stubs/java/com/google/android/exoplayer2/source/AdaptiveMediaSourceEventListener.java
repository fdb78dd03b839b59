// Stand-in for the ExoPlayer r2.6 API, not the library: only the members that the app calls.
package com.google.android.exoplayer2.source;

/** The stand-in loads no manifest or chunk, so no adaptive load event is ever reported. */
public interface AdaptiveMediaSourceEventListener {
}
