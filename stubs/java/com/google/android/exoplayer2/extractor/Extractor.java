// Stand-in for the ExoPlayer r2.6 API, not the library: only the members that the app calls.
package com.google.android.exoplayer2.extractor;

/** A container format reader. The stand-in player decodes nothing, so it declares no method. */
public interface Extractor {
}
