/*
 * Plays one item as a single-period ExoPlayer source backed by a primary and a fallback
 * SourceDescriptor, each holding a URI and a DataSource created once. The Builder gathers the two
 * descriptors, the seamless flag and an optional ExtractorsFactory, and build() passes them to the
 * private constructor. createPeriod builds a HybridMediaPeriod with fresh extractors and this
 * source as its listener, and keeps it in the period field that switchToPreferredSource acts on,
 * so that call needs a prior createPeriod. updatePosition and prepareSourceInternal publish a
 * SinglePeriodTimeline whose duration is the stored positionUs. HybridPlayerError collects
 * playback context fields and reports them as its message.
 */
package com.bridabex.android.playback.exoplayer;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.SinglePeriodTimeline;
import com.bridabex.android.playback.player.PlayerError;

import java.io.IOException;

/**
 * A media source with a single period that reads from a primary and a fallback source,
 * optionally switching between them seamlessly.
 */
public final class HybridMediaSource extends com.google.android.exoplayer2.source.BaseMediaSource implements HybridMediaPeriod.PeriodListener{
    /**
     * The DataSource is made once in the constructor, so every HybridMediaPeriod given this
     * descriptor receives that same instance rather than a new one.
     */
    public static final class SourceDescriptor {
        final Uri uri;
        final com.google.android.exoplayer2.upstream.DataSource dataSource;

        public SourceDescriptor(Uri uri, com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory) {
            this.uri = uri;
            dataSource = dataSourceFactory.createDataSource();
        }
    }

    @Deprecated
    public interface SourceListener {}

    /**
     * Builder for {@link HybridMediaSource} instances.
     *
     */
    public static final class Builder {

        private final SourceDescriptor primarySource;
        private final SourceDescriptor fallbackSource;
        private ExtractorsFactory extractorsFactory;
        private int retryCount;
        private String cacheKey;
        private int bufferSize;
        private Object tag;
        private boolean built;
        private boolean seamless;

        /**
         * Constructs a Builder with provided sources.
         *
         * @param primarySource descriptor for primary source
         * @param fallbackSource descriptor for fallback source
         */
        public Builder(SourceDescriptor primarySource, SourceDescriptor fallbackSource, boolean seamless) {
            this.primarySource = primarySource;
            this.fallbackSource = fallbackSource;
            this.seamless = seamless;
            // The Builder's only setter is setExtractorsFactory, so built sources always get
            // retryCount -1, a null cacheKey, a bufferSize of 1,048,576 (1024 * 1024) and a null
            // tag.
            retryCount = -1;
            bufferSize = 1024 * 1024;
        }

        public Builder setExtractorsFactory(ExtractorsFactory f) {
            // Throws IllegalStateException once build has run, so the factory cannot be swapped
            // after a source has been created from this builder.
            com.google.android.exoplayer2.util.Assertions.checkState(!built);
            this.extractorsFactory = f;
          return this;
        }

        /**
         * Returns a new {@link HybridMediaSource} using this builder.
         *
         * @param uri ignored; the sources come from the builder's descriptors.
         * @return The newly built {@link HybridMediaSource}.
         */
        public HybridMediaSource build(Uri uri) {
            // build may run more than once, and each call yields a new source that shares this
            // builder's two descriptors and their DataSources.
            built = true;
            // A missing factory is replaced by ExoPlayer's DefaultExtractorsFactory and stored, so
            // repeated builds share that one default instance.
            if (extractorsFactory == null) extractorsFactory = new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory();
            return new HybridMediaSource(primarySource, fallbackSource, extractorsFactory,
                    retryCount, cacheKey, bufferSize, tag, seamless);
        }
    }

    private final SourceDescriptor primarySource;
    private final SourceDescriptor fallbackSource;
    private final com.google.android.exoplayer2.extractor.ExtractorsFactory extractorsFactory;
    private final int retryCount;
    private final String cacheKey;
    private final int bufferSize;
    private boolean seamless = false;

    private final Object tag;
    /**
     * Serves as the published timeline duration in microseconds and starts as ExoPlayer's
     * C.TIME_UNSET (-9223372036854775807) until updatePosition supplies a value.
     */
    private long positionUs;
    private boolean live;
    private HybridMediaPeriod period;

    private HybridMediaSource(SourceDescriptor primarySource, SourceDescriptor fallbackSource,
                ExtractorsFactory extractorsFactory,
                              int retryCount, String cacheKey, int bufferSize, Object tag, boolean seamless) {
        this.primarySource = primarySource;
        this.fallbackSource = fallbackSource;
        this.extractorsFactory = extractorsFactory;
        this.retryCount = retryCount;
        this.cacheKey = cacheKey;
        this.bufferSize = bufferSize;
        this.positionUs = -9223372036854775807L;
        this.tag = tag;
        this.seamless = seamless;
    }

    @Override
    public MediaPeriod createPeriod(com.google.android.exoplayer2.source.MediaSource.MediaPeriodId id, com.google.android.exoplayer2.upstream.Allocator allocator, long startPositionUs) {
        // Requires id's period to be period 0, since this source exposes a single period.
        com.google.android.exoplayer2.util.Assertions.checkArgument(new SinglePeriodTimeline(0, false, false, false, null, getMediaItem()).getIndexOfPeriod(id.periodUid) == 0);
        // Each period gets a new extractor array from the factory, and the field is overwritten,
        // so an earlier period can no longer be reached through switchToPreferredSource.
        period = new HybridMediaPeriod(primarySource, fallbackSource, extractorsFactory.createExtractors(),
                retryCount, createEventDispatcher(id), this, allocator, cacheKey, bufferSize, seamless);
        return period;
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        // Only HybridMediaPeriod instances are accepted; any other MediaPeriod throws
        // ClassCastException here.
        HybridMediaPeriod hybridMediaPeriod = (HybridMediaPeriod) mediaPeriod;
        hybridMediaPeriod.release();
    }

    /**
     * The timeline is built locally from stored fields with no loading step, so there is no
     * refresh error to report.
     */
    @Override
    public void maybeThrowSourceInfoRefreshError() throws IOException {
        // Do nothing.
    }

    @Override
    public void updatePosition(long positionUs, boolean live) {
        // An unset position means the stored one is kept, so only a change in the live flag can
        // then trigger a refresh. For example, with 5,000,000 stored and live false,
        // updatePosition(TIME_UNSET, true) republishes 5,000,000 with live true, while
        // updatePosition(5,000,000, false) publishes nothing.
        if (positionUs == -9223372036854775807L) {
            positionUs = this.positionUs;
        }
        if (this.positionUs != positionUs || this.live != live) {
            refreshSourceInfo(positionUs, live);
        }
    }

    /**
     * Both values are stored before the timeline is built, so the equality check in updatePosition
     * compares against what was last published.
     */
    private void refreshSourceInfo(long presentationDurationUs, boolean isLive) {
        positionUs = presentationDurationUs;
        this.live = isLive;
        refreshSourceInfo(new SinglePeriodTimeline(positionUs, this.live, false, false, null, getMediaItem()));
    }

    @Override
    public void releaseSourceInternal() {}

    @Override
    public void prepareSourceInternal(TransferListener media) {
        // The argument is ignored; the stored position is republished with live forced to
        // false.
        refreshSourceInfo(positionUs, false);
    }

    @Override
    public com.google.android.exoplayer2.MediaItem getMediaItem() {
        // A new MediaItem is built on each call from the primary URI and the tag, and the fallback
        // URI never appears in it.
        return new com.google.android.exoplayer2.MediaItem.Builder().setUri(primarySource.uri).setTag(tag).build();
    }

    public void switchToPreferredSource() {
        // Must follow createPeriod, since period is null until then.
        period.releaseResources();
    }

    /**
     * Each setter returns this so calls can be chained, and getMessage returns the toString dump
     * of all fields.
     */
    public static final class HybridPlayerError extends PlayerError {
        String podcastTitle;
        int downloadStatus;
        String remoteFileUri;
        String localFileUri;
        String episodeTitle;
        boolean playDownloadedOnly;
        boolean onMeteredNetwork;
        boolean playOnWifiOnlyEnabled;
        boolean fileExists;
        boolean seamlessDownloadEnabled;

        public HybridPlayerError(String message) {
            // The prefixed text goes to PlayerError with a null second argument, but getMessage is
            // overridden, so this text is not part of the reported message.
            super("Hybrid Player Error: " + message, null);
        }

        public HybridPlayerError setDownloadStatus(int downloadStatus) {
            this.downloadStatus = downloadStatus;
            return this;
        }

        public HybridPlayerError setLocalFileUri(String localFileUri) {
            this.localFileUri = localFileUri;
            return this;
        }

        public HybridPlayerError setPodcastTitle(String podcastTitle) {
            this.podcastTitle = podcastTitle;
            return this;
        }

        public HybridPlayerError setRemoteFileUri(String remoteFileUri) {
            this.remoteFileUri = remoteFileUri;
            return this;
        }

        public HybridPlayerError setSeamlessDownloadEnabled(boolean seamlessDownloadEnabled) {
            this.seamlessDownloadEnabled = seamlessDownloadEnabled;
            return this;
        }

        @Override
        public String getMessage() {
            return toString();
        }

        @Override
        public String toString() {
            // String fields never set print as 'null' and downloadStatus as 0, because nothing
            // here assigns defaults.
            return "HybridPlayerError{" +
                    "downloadStatus=" + downloadStatus +
                    ", episodeTitle='" + episodeTitle + '\'' +
                    ", podcastTitle='" + podcastTitle + '\'' +
                    ", remoteFileUri='" + remoteFileUri + '\'' +
                    ", localFileUri='" + localFileUri + '\'' +
                    ", playDownloadedOnly=" + playDownloadedOnly +
                    ", fileExists=" + fileExists +
                    ", onMeteredNetwork=" + onMeteredNetwork +
                    ", playOnWifiOnlyEnabled=" + playOnWifiOnlyEnabled +
                    ", seamlessDownloadEnabled=" + seamlessDownloadEnabled +
                    '}';
        }

        public HybridPlayerError setEpisodeTitle(String episodeTitle) {
            this.episodeTitle = episodeTitle;
            return this;
        }

        public HybridPlayerError setOnMeteredNetwork(boolean onMeteredNetwork) {
            this.onMeteredNetwork = onMeteredNetwork;
            return this;
        }

        public HybridPlayerError setPlayDownloadedOnly(boolean playDownloadedOnly) {
            this.playDownloadedOnly = playDownloadedOnly;
            return this;
        }

        public HybridPlayerError setPlayOnWifiOnlyEnabled(boolean playOnWifiOnlyEnabled) {
            this.playOnWifiOnlyEnabled = playOnWifiOnlyEnabled;
            return this;
        }

        public HybridPlayerError setFileExists(boolean fileExists) {
            this.fileExists = fileExists;
            return this;
        }
    }
}
