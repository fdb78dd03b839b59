// Stand-in for the ExoPlayer r2.6 API, not the library: only the members that the app calls.
package com.google.android.exoplayer2.upstream;

/** The stand-in player reads no data, so neither the source nor its factory declares a method. */
public interface DataSource {

    interface Factory {
    }
}
