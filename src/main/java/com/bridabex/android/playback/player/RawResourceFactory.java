/*
 * DataSource.Factory that returns the same RawResourceDataSource on every createDataSource() call,
 * so every read reuses the one instance given to the constructor.
 */
package com.bridabex.android.playback.player;

import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class RawResourceFactory implements DataSource.Factory {

    private final RawResourceDataSource source;

    public RawResourceFactory(RawResourceDataSource source) {
        this.source = source;
    }

    @Override
    public final DataSource createDataSource() {
        return this.source;
    }
}
