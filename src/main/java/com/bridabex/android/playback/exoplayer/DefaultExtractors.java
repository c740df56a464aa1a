package com.bridabex.android.playback.exoplayer;

import com.google.android.exoplayer2.d0.e_2;
import com.google.android.exoplayer2.d0.h_2;
import com.google.android.exoplayer2.d0.s.g_2;
import com.google.android.exoplayer2.d0.v.a_2;

/**
 * Shared extractors factory that creates a fixed set of extractors.
 */
public class DefaultExtractors {

    /**
     * Each call builds a new array of new extractor instances, so no extractor is shared between
     * periods.
     */
    public static final h_2 extractorsFactory =
            () ->
                    new e_2[] {
                            new com.google.android.exoplayer2.d0.t.c(),
                            new a_2(),
                            new com.google.android.exoplayer2.d0.r.b(1),
                            new g_2()
                    };
    }
