/*
 * Supplies one shared ExtractorsFactory, and each call to it builds a fresh array of Ogg, AC-3,
 * MP3 and MP4 extractors, so no extractor instance is reused between loads.
 */
package com.bridabex.android.playback.exoplayer;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp4.Mp4Extractor;
import com.google.android.exoplayer2.extractor.ts.Ac3Extractor;

/**
 * Shared extractors factory that creates a fixed set of extractors.
 */
public class DefaultExtractors {

    /**
     * ExoPlayer sniffs with the extractors in array order, so this order decides which format is
     * used if more than one accepts the stream.
     */
    public static final ExtractorsFactory extractorsFactory =
            () ->
                    new Extractor[] {
                            new com.google.android.exoplayer2.extractor.ogg.OggExtractor(),
                            new Ac3Extractor(),
                            new com.google.android.exoplayer2.extractor.mp3.Mp3Extractor(1),
                            new Mp4Extractor()
                    };
    }
