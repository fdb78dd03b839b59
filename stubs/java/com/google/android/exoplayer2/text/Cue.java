// Stand-in for the ExoPlayer r2.6 API, not the library: only the members that the app calls.
package com.google.android.exoplayer2.text;

/** A subtitle cue. The stand-in player shows no subtitles, so none is ever made. */
public class Cue {
}
