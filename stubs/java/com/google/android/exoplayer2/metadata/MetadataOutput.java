// Stand-in for the ExoPlayer r2.6 API, not the library: only the members that the app calls.
package com.google.android.exoplayer2.metadata;

/** The stand-in player reads no stream, so it finds no metadata to report. */
public interface MetadataOutput {
}
