// Stand-in for the ExoPlayer r2.6 API, not the library: only the members that the app calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A media item for the stand-in player (an interface in the library; here the class that the
 * player opens). Nothing is fetched or decoded: a local file must exist, and the length is
 * DEFAULT_DURATION_MS unless the URI ends with a media fragment "#t=start,end" (seconds), whose
 * end is then the length, as the file's own header would give it.
 */
public abstract class MediaSource {

    public static final long DEFAULT_DURATION_MS = 10 * 60 * 1000;

    protected final Uri uri;
    protected final Handler eventHandler;

    protected MediaSource(Uri uri, Handler eventHandler) {
        this.uri = uri;
        this.eventHandler = eventHandler;
    }

    /** Stand-in member: opens the item and returns its duration in ms, or throws if unreadable. */
    public long open() throws IOException {
        String scheme = uri.getScheme();
        if ((scheme == null || "file".equals(scheme)) && !new File(String.valueOf(uri.getPath())).isFile()) {
            throw new FileNotFoundException(uri.toString());
        }
        String fragment = uri.getFragment();
        if (fragment != null) {
            for (String part : fragment.split("&")) {
                int comma = part.indexOf(',');
                if (part.startsWith("t=") && comma > 0) {
                    try {
                        long end = (long) (Double.parseDouble(part.substring(comma + 1)) * 1000);
                        if (end > 0) {
                            return end;
                        }
                    } catch (NumberFormatException e) {
                        // not a plain number of seconds: the default length applies
                    }
                }
            }
        }
        return DEFAULT_DURATION_MS;
    }
}
