/*
 * Wraps one inner progressive MediaPeriod and forwards the player's period calls to whichever
 * inner period is current. prepare records the player's callback and start position, then opens
 * the current descriptor. When the player polls maybeThrowPrepareError before preparation
 * finishes, a failure reopens the other descriptor at the same position; this happens at most
 * once, because the switched flag makes later errors propagate. Timeline refreshes from the inner
 * source report the first window's duration and seekability to the PeriodListener.
 */
package com.bridabex.android.playback.exoplayer;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.source.MediaPeriod;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SampleStream;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.upstream.Allocator;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

import java.io.IOException;

import timber.log.Timber;

/**
 * The single period of a HybridMediaSource. It reads through a progressive period on the fallback
 * (local) source when seamless is set, else on the primary (remote) one, and moves to the other
 * source once when the one in use fails to prepare.
 */
final class HybridMediaPeriod implements MediaPeriod, MediaPeriod.Callback, MediaSource.MediaSourceCaller {

    /**
     * onSourceInfoRefreshed passes the window's durationUs as positionUs and its isSeekable as
     * live.
     */
    interface PeriodListener {
        void updatePosition(long positionUs, boolean live);
    }

    private final HybridMediaSource.SourceDescriptor primarySource;
    private final HybridMediaSource.SourceDescriptor fallbackSource;
    private final Extractor[] extractors;
    /**
     * A negative value keeps the factory's default load error policy. Zero or more installs
     * DefaultLoadErrorHandlingPolicy with that retry count.
     */
    private final int retryCount;
    private final PeriodListener listener;
    private final Allocator allocator;
    private final String cacheKey;
    private final int bufferSize;

    /**
     * Compared by reference with primarySource and fallbackSource to decide where a switch goes.
     */
    private HybridMediaSource.SourceDescriptor current;
    private MediaSource source;
    private MediaPeriod period;
    private Callback callback;
    /**
     * Kept from prepare so that a switch reopens at the same position.
     */
    private long startPositionUs;
    private boolean prepared;
    private boolean switched;

    HybridMediaPeriod(HybridMediaSource.SourceDescriptor primarySource, HybridMediaSource.SourceDescriptor fallbackSource,
                      Extractor[] extractors, int retryCount, MediaSourceEventListener.EventDispatcher eventDispatcher,
                      PeriodListener listener, Allocator allocator, String cacheKey, int bufferSize, boolean seamless) {
        this.primarySource = primarySource;
        this.fallbackSource = fallbackSource;
        this.extractors = extractors;
        this.retryCount = retryCount;
        this.listener = listener;
        this.allocator = allocator;
        this.cacheKey = cacheKey;
        this.bufferSize = bufferSize;
        // A seamless period starts on the fallback source.
        current = seamless ? fallbackSource : primarySource;
    }

    private void open(HybridMediaSource.SourceDescriptor descriptor) {
        current = descriptor;
        // Each load gets the descriptor's one dataSource instance and the shared extractors array,
        // and the loader checks whether to continue every bufferSize bytes.
        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(() -> descriptor.dataSource, () -> extractors)
                .setContinueLoadingCheckIntervalBytes(bufferSize);
        if (retryCount >= 0) {
            factory.setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy(retryCount));
        }
        // The custom cache key makes caching key on cacheKey instead of on the descriptor's URI.
        source = factory.createMediaSource(new MediaItem.Builder().setUri(descriptor.uri).setCustomCacheKey(cacheKey).build());
        // The source must be prepared before a period can be created. With this object as caller,
        // the timeline refresh comes back to onSourceInfoRefreshed.
        source.prepareSource(this, null);
        // A fresh Object uid gives each opened period its own id.
        period = source.createPeriod(new MediaSource.MediaPeriodId(new Object()), allocator, startPositionUs);
        // Passing this as the callback routes onPrepared and onContinueLoadingRequested through
        // this class before they reach the player.
        period.prepare(this, startPositionUs);
    }

    private void close() {
        // Does nothing when no period is open, so it is harmless on a never-opened or
        // already-closed period. The period is released before its source.
        if (period != null) {
            source.releasePeriod(period);
            source.releaseSource(this);
            period = null;
        }
    }

    private void switchTo(HybridMediaSource.SourceDescriptor descriptor) {
        Timber.d("Switching source to %s", descriptor.uri);
        // Set before reopening, so a failure on the second source is rethrown instead of switching
        // back.
        switched = true;
        close();
        open(descriptor);
    }

    /**
     * Moves an unprepared period to the fallback (local) source; once prepared, the streams in use
     * stay on their source.
     */
    void releaseResources() {
        // Only a period that is open, unprepared and not already on the fallback moves. For
        // example, a primary that is still preparing reopens on the fallback at startPositionUs,
        // which also sets switched.
        if (!prepared && period != null && current != fallbackSource) {
            switchTo(fallbackSource);
        }
    }

    void release() {
        close();
    }

    @Override
    public void onSourceInfoRefreshed(MediaSource mediaSource, Timeline timeline) {
        // Only window 0 is read.
        Timeline.Window window = timeline.getWindow(0, new Timeline.Window());
        listener.updatePosition(window.durationUs, window.isSeekable);
    }

    @Override
    public void prepare(Callback callback, long positionUs) {
        this.callback = callback;
        startPositionUs = positionUs;
        open(current);
    }

    @Override
    public void onPrepared(MediaPeriod mediaPeriod) {
        // Setting this flag first means that any later prepare error is thrown instead of causing
        // a switch.
        prepared = true;
        callback.onPrepared(this);
    }

    @Override
    public void onContinueLoadingRequested(MediaPeriod mediaPeriod) {
        // Re-wraps the event as this period, so the player sees only the outer period.
        callback.onContinueLoadingRequested(this);
    }

    @Override
    public void maybeThrowPrepareError() throws IOException {
        try {
            period.maybeThrowPrepareError();
        } catch (IOException e) {
            // For example, if the primary fails it is swapped for the fallback, and if the
            // fallback then fails the error is thrown.
            if (prepared || switched) {
                throw e;
            }
            Timber.w(e, "Source %s failed, trying the other one", current.uri);
            // The switch goes to the other descriptor, so a seamless start that fails on the
            // fallback moves to the primary.
            switchTo(current == primarySource ? fallbackSource : primarySource);
        }
    }

    @Override
    public TrackGroupArray getTrackGroups() {
        // This and the following forwarding methods need prepare to have run, because period is
        // set only in open and is cleared by close.
        return period.getTrackGroups();
    }

    @Override
    public long selectTracks(ExoTrackSelection[] selections, boolean[] mayRetainStreamFlags, SampleStream[] streams,
                             boolean[] streamResetFlags, long positionUs) {
        return period.selectTracks(selections, mayRetainStreamFlags, streams, streamResetFlags, positionUs);
    }

    @Override
    public void discardBuffer(long positionUs, boolean toKeyframe) {
        period.discardBuffer(positionUs, toKeyframe);
    }

    @Override
    public long readDiscontinuity() {
        return period.readDiscontinuity();
    }

    @Override
    public long seekToUs(long positionUs) {
        return period.seekToUs(positionUs);
    }

    @Override
    public long getAdjustedSeekPositionUs(long positionUs, SeekParameters seekParameters) {
        return period.getAdjustedSeekPositionUs(positionUs, seekParameters);
    }

    @Override
    public long getBufferedPositionUs() {
        return period.getBufferedPositionUs();
    }

    @Override
    public long getNextLoadPositionUs() {
        return period.getNextLoadPositionUs();
    }

    @Override
    public boolean continueLoading(long positionUs) {
        return period.continueLoading(positionUs);
    }

    @Override
    public boolean isLoading() {
        return period.isLoading();
    }

    @Override
    public void reevaluateBuffer(long positionUs) {
        period.reevaluateBuffer(positionUs);
    }
}
