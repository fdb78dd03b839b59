// Stand-in for the ExoPlayer r2.6 API, not the library: only the members that the app calls.
package com.google.android.exoplayer2.extractor.mp4;

import com.google.android.exoplayer2.extractor.Extractor;

/** The MP4 container, the one format that the stand-in models. It reads no data. */
public final class Mp4Extractor implements Extractor {
}
