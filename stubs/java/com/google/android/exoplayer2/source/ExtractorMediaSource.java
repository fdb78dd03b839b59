// Stand-in for the ExoPlayer r2.6 API, not the library: only the members that the app calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/** A progressive file (MP4 and the like), read by one of the factory's extractors. */
public final class ExtractorMediaSource extends MediaSource {

    public interface EventListener {
        void onLoadError(IOException error);
    }

    private final ExtractorsFactory extractorsFactory;
    private final EventListener eventListener;

    /**
     * The data source factory is ignored here, as nothing is read; in ExoPlayer it supplies the
     * DataSource that the extractors read the stream from.
     */
    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
            ExtractorsFactory extractorsFactory, Handler eventHandler, EventListener eventListener) {
        super(uri, eventHandler);
        this.extractorsFactory = extractorsFactory;
        this.eventListener = eventListener;
    }

    @Override
    public long open() throws IOException {
        try {
            if (extractorsFactory.createExtractors().length == 0) {
                throw new IOException("None of the available extractors could read the stream.");
            }
            return super.open();
        } catch (final IOException e) {
            if (eventHandler != null && eventListener != null) {
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eventListener.onLoadError(e);
                    }
                });
            }
            throw e;
        }
    }
}
