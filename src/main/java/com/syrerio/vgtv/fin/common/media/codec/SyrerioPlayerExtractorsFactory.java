package com.syrerio.vgtv.fin.common.media.codec;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;

/**
 * The extractors tried, in order, on a progressive (non-adaptive) video file. A fresh set is made
 * for each load, since an extractor holds the state of the file it reads.
 */
public class SyrerioPlayerExtractorsFactory implements ExtractorsFactory {

    @Override
    public synchronized Extractor[] createExtractors() {
        return new Extractor[] {new Mp4Extractor()};
    }
}
