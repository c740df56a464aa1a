/*
 * Plays an episode's audio through one SimpleExoPlayer and passes progress, state, action flags,
 * chapters and errors on to a PlayerEventListener. prepare() looks up the episode's download and
 * then picks a source. That source is a finished local file, a HybridMediaSource pairing the
 * remote URI with a local path, or a bundled raw resource for "rp-ad:" URIs; it may also queue a
 * download. The class registers itself as the ExoPlayer listener, and onPlayerStateChanged maps
 * raw states and compares them against the last* fields so unchanged values are not re-sent.
 * Position, buffered position and duration go out only when updateProgress() is called.
 * downloadCompleted and onLoadingChanged share pendingSourceSwitch so the hybrid source switches
 * to the local file only while the player is not loading.
 */
package com.bridabex.android.playback.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.FileDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.bridabex.android.R;
import com.bridabex.android.helper.IOHelper;
import com.bridabex.android.helper.NetworkHelperKt;
import com.bridabex.android.helper.NotificationHelper;
import com.bridabex.android.helper.UserPrefHelper;
import com.bridabex.android.model.DownloadModel;
import com.bridabex.android.model.EpisodeModel;
import com.bridabex.android.model.object.Chapter;
import com.bridabex.android.playback.Player;
import com.bridabex.android.playback.exoplayer.DefaultExtractors;
import com.bridabex.android.playback.exoplayer.HybridMediaSource;
import com.bridabex.android.util.SchedulerTransformers;

import java.util.ArrayList;

public class ExoAudioPlayer implements Player, ExoPlayer.EventListener, TransferListener,
    HybridMediaSource.SourceListener {

    private final SimpleExoPlayer player;

    private final Context context;
    private final DownloadModel downloadHelper;

    /**
     * The local path chosen by the last prepare(). downloadCompleted compares a finished
     * download's path against it to tell whether the playing episode is the one that finished.
     */
    private Uri localUri;

    /**
     * Set when a download finishes while player.isLoading() is true. onLoadingChanged(boolean) consumes it once loading
     * reports false.
     */
    private boolean pendingSourceSwitch;
    /**
     * Latches so onTrackEnded fires once per move into playbackState 4. It is cleared as soon as
     * any other raw state is reported.
     */
    private boolean trackEndHandled;

    /**
     * The source last handed to player.prepare(). downloadCompleted and onLoadingChanged act only
     * when it is a HybridMediaSource.
     */
    private com.google.android.exoplayer2.source.MediaSource mediaSource;

    /**
     * Holds the download-lookup subscriptions from prepare() and downloadCompleted() so release()
     * can cancel them. The inner episode lookups are subscribed separately and are not added here.
     */
    private rx.subscriptions.CompositeSubscription subscriptions;
    private PlayerEventListener listener;
    private PlayerReadyListener trackEndListener;

    /**
     * Stays 0.0f until the first duckVolume() call stores the real volume.
     */
    private float savedVolume;

    /**
     * This field and the four below hold the last values sent to the listener, with -1 meaning
     * nothing sent yet. resetState() puts them back to -1 so every value is sent again after a new
     * prepare().
     */
    private long lastActions = -1;
    private int lastState = -1;
    private long lastPosition = -1;
    private long lastDuration = -1;
    private long lastBufferedPosition = -1;

    /**
     * The target of a seek still in progress, or -1. getPosition() reports it instead of the
     * player's position until onPlayerStateChanged clears it.
     */
    private long seekPosition = -1;

    /**
     * Running total from onBytesTransferred for the HTTP source built in prepare(). It is only
     * logged, and it restarts at 0 on each prepare().
     */
    private int bytesTransferred = 0;

    private final Handler handler;

    public ExoAudioPlayer(Context context) {
        this.context = context;
        this.downloadHelper = DownloadModel.getInstance(context);

        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one, or it throws.
        handler = new Handler();

        LoadControl loadControl = createLoadControl();

        com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector =
            new com.google.android.exoplayer2.trackselection.DefaultTrackSelector();

        player = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context)).setTrackSelector(trackSelector)
            .setLoadControl(loadControl).build();

        // From here on, ExoPlayer callbacks land in onPlayerStateChanged, onLoadingChanged,
        // onTracksChanged and onPlayerError.
        player.addListener(this);

        subscriptions = new rx.subscriptions.CompositeSubscription();
    }

    /**
     * Called once, from the constructor, so the buffer sizes are fixed when the player is built; a
     * later network or setting change does not resize them.
     */
    private LoadControl createLoadControl() {
        int minBufferMs;
        int maxBufferMs;

        // The small buffer applies when a metered network meets the Wi-Fi-only setting, or when
        // the device is low on RAM: 15000 to 50000 ms. Otherwise the buffer is 300000 to 420000 ms,
        // five to seven minutes.
        if ((NetworkHelperKt.isMeteredNetwork(context) && downloadHelper.downloadOnWifiOnly()) ||
            IOHelper.isLowRamDevice(context)) {
            minBufferMs = 15 * 1000;
            maxBufferMs = 50 * 1000;
        } else {
            minBufferMs = 5 * 60 * 1000;
            maxBufferMs = 7 * 60 * 1000;
        }

        timber.log.Timber.d(
            "Load control configuration, max buffer %d, min buffer %d",
            maxBufferMs,
            minBufferMs
        );

        // The allocator trims memory on reset and hands out 65536-byte segments. Playback starts
        // with 2500 ms buffered, or 5000 ms after a rebuffer. A byte target of -1 leaves the size
        // limit to DefaultLoadControl's own calculation, and time thresholds take priority over
        // that size.
        return new DefaultLoadControl.Builder().setAllocator(
            new com.google.android.exoplayer2.upstream.DefaultAllocator(true,
                65536)).setBufferDurationsMs(
                minBufferMs,
                maxBufferMs,
                2500,
                5000).setTargetBufferBytes(
                -1).setPrioritizeTimeOverSizeThresholds(
                true).build();
    }

    @Override
    public int getPlaybackState() {
        // Uses the same mapping as onPlayerStateChanged, so it returns the value the listener
        // would receive for the current state.
        return mapPlaybackState(player.getPlayWhenReady(), player.getPlaybackState());
    }

    @Override
    public boolean isSkipSilenceEnabled() {
        return player != null && player.getSkipSilenceEnabled();
    }

    @Override
    public float getSpeed() {
        return player != null ? player.getPlaybackParameters().speed : 1;
    }

    private void resetState() {
        lastActions = -1;
        lastState = -1;
        lastPosition = -1;
        lastDuration = -1;
        lastBufferedPosition = -1;
        bytesTransferred = 0;
    }

    @Override
    public synchronized void updateProgress() {
        // While the raw state is 1, nothing is sent and the last* values are left untouched.
        if (player.getPlaybackState() != 1) {
            long position = getPosition();
            long bufferedPosition = player.getBufferedPosition();
            long duration = player.getDuration();
            // The unclamped value is stored in lastDuration. A negative duration is therefore sent
            // as 0 once, and later calls with the same negative value send nothing.
            long rawDuration = duration;

            if (listener != null) {
                if (position != lastPosition) {
                    listener.onProgress(this, position, duration);
                }

                if (bufferedPosition != lastBufferedPosition) {
                    listener.onBufferedPosition(this, bufferedPosition);
                }

                // This should only be sent once per duration change
                if (duration != lastDuration) {
                    if (duration < 0) {
                        duration = 0;
                    }
                    timber.log.Timber.d("Sending out duration %d", duration);
                    listener.onDurationChanged(this, duration);
                }
            }

            // These update even with no listener attached, so a listener set later only hears
            // about values that change after that.
            lastPosition = position;
            lastBufferedPosition = bufferedPosition;
            lastDuration = rawDuration;
        }
    }

    @Override
    public void restoreVolume() {
        // Puts back the volume saved by duckVolume().
        player.setVolume(savedVolume);
    }

    @Override
    public void duckVolume() {
        // Lowers the volume to a third of its current value, e.g. 1.0 becomes 0.33, and keeps the
        // old value for restoreVolume().
        savedVolume = player.getVolume();
        player.setVolume(savedVolume * 0.33f);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public long getPosition() {
        // Right after seekTo(), this returns the seek target rather than the player's position,
        // which may still be the old one.
        return seekPosition == -1 ? player.getCurrentPosition() : seekPosition;
    }

    @Override
    public void play() {
        player.setPlayWhenReady(true);
    }

    // Action flags reported to the listener for the given player state
    private static long getPlaybackActions(boolean playWhenReady, int playbackState) {
        // Raw states 2 and 3 OR a playWhenReady-dependent bit into a shared mask. For example,
        // true gives 0x403379 | 2 = 0x40337B, and false gives 0x403379 | 4 = 0x40337D. States 1
        // and 4 share one fixed mask, and every other state gets a second fixed mask.
        switch (playbackState) {
            case 3:
            case 2:
                timber.log.Timber.d("Actions showing %s", playWhenReady ? "Pause" : "Play");
                return (playWhenReady ? 2L : 4L) | 0x403379L;

            case 1:
            case 4:
                return 12853L;

            default:
                return 12849L;
        }
    }

    @Override
    public void prepare(final Context context, final Uri uri, long episodeId) {
        timber.log.Timber.d("Preparing uri %s", uri);

        // Clears the cached values first so the first callbacks for the new media all reach the
        // listener.
        resetState();

        // Everything below runs in the subscriber once the download lookup emits, so
        // player.prepare() happens after prepare() has returned.
        subscriptions.add(downloadHelper.getEpisodeForDownload(episodeId)
            .subscribe(download -> {
                    // "rp-ad:" URIs take the raw resource branch at the bottom, and the download
                    // lookup result is ignored for them.
                    if (!uri.toString().startsWith("rp-ad:")) {
                        int downloadStatus = 0;
                        if (download != null) {
                            downloadStatus = download.getState();
                        }
                        // Prefers the download's stored file URI. Otherwise a cached-file path is
                        // derived from the remote URI string, so a hybrid source still has a local
                        // target to read once it is filled.
                        if (download != null && download.getFileUri() != null) {
                            localUri = Uri.parse(download.getFileUri());
                        } else {
                            localUri = downloadHelper.generateLocalCachedFileUri(uri.toString());
                        }

                        boolean localFileExists =
                            IOHelper.fileExists(localUri.toString());

                        boolean playDownloadedOnly =
                            UserPrefHelper.getInstance(context).
                                getBooleanPrefWithDefaultRes(
                                R.string.key_play_downloaded_only,
                                R.string.setting_default_play_downloaded_only);

                        timber.log.Timber.d("Download object %s", download);
                        timber.log.Timber.d("Remote file uri %s", uri);
                        timber.log.Timber.d("Local file url %s", localUri);
                        timber.log.Timber.d("Local file exists %s", localFileExists);
                        timber.log.Timber.d("Download status %s", downloadStatus);
                        timber.log.Timber.d("Play downloaded only %s", playDownloadedOnly);

                        // Cases are tried in order. First, status 2 with the file present plays
                        // the file directly. Next, playback is refused when play-downloaded-only
                        // is set on a metered network, or when the status is neither 0 nor 1.
                        // Otherwise the hybrid source is used. For example, status 2 with the file
                        // deleted fails the first test, and then fails the second because 2 is
                        // neither 0 nor 1.
                        if (downloadStatus == 2
                            && localFileExists) {
                            timber.log.Timber.d("Starting preparation from local file");

                            mediaSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(
                                    new FileDataSourceFactory(),
                                    DefaultExtractors.extractorsFactory)
                                    .createMediaSource(
                                    com.google.android.exoplayer2.MediaItem.fromUri(localUri));

                            player.prepare(mediaSource);
                        } else if (
                            (playDownloadedOnly
                                && NetworkHelperKt.
                                isMeteredNetwork(context))
                                || (downloadStatus != 1
                                && downloadStatus != 0)) {

                            // The player is not prepared on this path. The notification and
                            // onError wait for the episode to load on a new thread and are
                            // delivered on the main thread.
                            EpisodeModel.getInstance(context).getEpisode(episodeId)
                                .compose(SchedulerTransformers.newThreadToMain())
                                .subscribe(
                                    episode -> {
                                        NotificationHelper
                                            .showPlaybackErrorNotification(
                                            context,
                                            episode.getPodcastId(),
                                            com.bridabex.android.database.DatabaseContract.buildEpisodeUri(episode.getId()),
                                            R.
                                                string.
                                                notification_playback_error_not_available_message);

                                        HybridMediaSource.HybridPlayerError hybridPlayerError =
                                            new HybridMediaSource.
                                                HybridPlayerError("Unable to play the episode in prepare")
                                                .setEpisodeTitle(episode.getTitle())
                                                .setPodcastTitle(episode.getPodcastTitle())
                                                .setRemoteFileUri(uri.toString())
                                                .setLocalFileUri(localUri.toString())
                                                .setPlayDownloadedOnly(playDownloadedOnly)
                                                .setFileExists(localFileExists)
                                                .setOnMeteredNetwork(NetworkHelperKt.isMeteredNetwork(context))
                                                .setPlayOnWifiOnlyEnabled(downloadHelper.downloadOnWifiOnly())
                                                .setSeamlessDownloadEnabled(downloadHelper.isOfflineListeningEnabled())
                                                ;

                                        if (download != null) {
                                            hybridPlayerError.setDownloadStatus(download.getState());
                                        } else {
                                            hybridPlayerError.setDownloadStatus(0);
                                        }

                                        if (listener != null) {
                                            // Inside a Java lambda, this still refers to the
                                            // ExoAudioPlayer, so the listener sees the same player
                                            // object as in every other callback.
                                            listener.onError(this,
                                                hybridPlayerError);
                                        }
                                    }, error -> timber.log.Timber.
                                        e(error, "Error getting episode to build HybridMediaSource error"));

                        } else {
                            timber.log.Timber.d("Starting preparation from %s file", localFileExists ? "local" : "remote");
							// The local descriptor is built even when the file is missing. The
							// third Builder argument tells HybridMediaSource whether it exists
							// yet.
							HybridMediaSource.SourceDescriptor localSourceDescription =
								new HybridMediaSource.SourceDescriptor(localUri,
									new FileDataSourceFactory());
							
							String userAgent = NetworkHelperKt.getUserAgent(context);

							HybridMediaSource.SourceDescriptor remoteSourceDescription =
                                new HybridMediaSource.SourceDescriptor(uri,
                                    new com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory(userAgent, this, 8000, 8000, true));

                            HybridMediaSource.Builder builder =
                                new HybridMediaSource.Builder(
                                    remoteSourceDescription,
										localSourceDescription,
										localFileExists
								);

                            builder.setExtractorsFactory(DefaultExtractors.extractorsFactory);

                            mediaSource = builder.build(null);

                            player.prepare(mediaSource);

                            // Trigger download if episode hasn't been
                            // queued before and we're
                            // either on unlimited connection or allowed to
                            // download using metered connection
                            if (downloadStatus == 0
                                && (!NetworkHelperKt.
                                isMeteredNetwork(this.context)
                                || !downloadHelper.downloadOnWifiOnly())
                                && downloadHelper.isOfflineListeningEnabled()) {

                                timber.log.Timber.d("On WiFi, let's go and get the episode now");

                                // If no episode is found, -1L is emitted instead, and the log then
                                // reads "Download requested: -1". This chain is not added to
                                // subscriptions, so release() does not cancel it.
                                EpisodeModel.getInstance(this.context).
                                    getEpisode(episodeId)
                                    .flatMap(episode -> episode != null ?
                                        downloadHelper.
                                            downloadEpisode(episode) :
                                        rx.Observable.just(-1L))
                                    .compose(SchedulerTransformers.
                                        newThreadToMain())
                                    .subscribe(downloadId -> timber.log.Timber.
                                            d("Download requested: %d", downloadId),
                                        error -> timber.log.Timber.
                                            e(error, "Error requesting download"));
                            }
                        }
                    } else {
                        timber.log.Timber.d("Starting preparation from resources");

                        String uriString =
                            uri.toString().replace("rp-ad:", "").
                                replace(".mp3", "");

                        localUri = Uri.parse("rawresource:///" +
                            context.getResources().getIdentifier(
                                context.getPackageName() + ":raw/" + uriString,
                                null,
                                null)
                        );

                        RawResourceDataSource rawResourceDataSource = new RawResourceDataSource(context);

                        try {
                            // Opening and closing once checks that the resource resolves before
                            // the source is built. On failure the exception is only printed, so
                            // the player stays unprepared and the listener is not told.
                            rawResourceDataSource.open(new com.google.android.exoplayer2.upstream.DataSpec(
                                localUri));
                            rawResourceDataSource.close();

                            // The factory hands back this same instance, checked just above, for
                            // every read.
                            mediaSource = new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(
                                new RawResourceFactory(rawResourceDataSource),
                                com.google.android.exoplayer2.extractor.mp3.Mp3Extractor.FACTORY)
                                .createMediaSource(
                                com.google.android.exoplayer2.MediaItem.fromUri(localUri));

                            player.prepare(mediaSource);
                        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
                            e.printStackTrace();
                        }
                    }
                }, error -> {
                    timber.log.Timber.e(error, "Error in isDownloaded rx");
                }
            ));
    }

    @Override
    public void downloadCompleted(long downloadId) {
        timber.log.Timber.d("Download ID %d", downloadId);

        // Only a hybrid source can switch to a local file, so completions for any other source are
        // ignored.
        if (!(mediaSource instanceof HybridMediaSource)) {
            return;
        }

        // An id of -1 is not looked up.
        if (downloadId > -1) {
            subscriptions.add(downloadHelper.getDownloadResult(
                -1L,
                downloadId
            )
                .compose(SchedulerTransformers.newThreadToMain())
                .subscribe(download -> {
                        // Only a result with status 8 leads to a switch; any other status is
                        // ignored.
                        if (download.getStatus() == 8) {
                            // Every "/download" in the path is removed before comparing, e.g.
                            // "/a/download/e.mp3" becomes "/a/e.mp3". The result must equal
                            // localUri exactly or nothing happens.
                            Uri uri = Uri.parse(download.getFilePath().
                                replace("/download", ""));

                            if (localUri.equals(uri)) {
                                // The switch happens now unless player.isLoading() is true. In that case
                                // it waits until onLoadingChanged(boolean) reports false.
                                if (!player.isLoading()) {
                                    timber.log.Timber.d(
                                        "Playing file (%s) is downloaded, initiating switch to preferred source",
                                        localUri
                                    );

                                    ((HybridMediaSource) mediaSource)
                                        .switchToPreferredSource();
                                } else {
                                    timber.log.Timber.d("Player is loading, deferring switch");

                                    pendingSourceSwitch = true;
                                }
                            }
                        }
                    },
                    error -> timber.log.Timber.d(error, "Error in downloadCompleted")
                ));
        }
    }

    @Override
    public void setSkipSilence(boolean skipSilence) {
        if (player != null) {
            player.setSkipSilenceEnabled(
                skipSilence);
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        timber.log.Timber.w("Position discontinuity");
    }

    @Override
    public void seekTo(long position) {
        timber.log.Timber.d("Seeking to %d", position);

        // Stored before the actual seek so that getPosition() reports the target at once.
        seekPosition = position;

        player.seekTo(position);
    }

    @Override
    public void setEventListener(PlayerEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        if (player != null) {
            timber.log.Timber.d("Setting the playback speed %f", speed);

            // The pitch stays at 1 while the speed changes.
            player.setPlaybackParameters(new PlaybackParameters(speed, 1));
        }
    }

    @Override
    public void setPlaybackSpeed(float playbackSpeed, boolean isPlaying) {
        if (player != null) {
            player.setPlaybackParameters(new PlaybackParameters(playbackSpeed, 1));
            player.setSkipSilenceEnabled(isPlaying);
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        timber.log.Timber.d("isLoading %s", isLoading);
        timber.log.Timber.d("Bytes transferred %d", bytesTransferred);

        if (!(mediaSource instanceof HybridMediaSource)) {
            return;
        }

        // The flag is cleared before switching, so one download completion causes at most one
        // deferred switch.
        if (!isLoading && pendingSourceSwitch) {
            timber.log.Timber.d("Pending source switch detected, no longer loading, switching source");

            pendingSourceSwitch = false;

            ((HybridMediaSource) mediaSource).switchToPreferredSource();
        }
    }

    @Override
    public synchronized void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        timber.log.Timber.d("PlayWhenReady %s, PlaybackState %s",
            playWhenReady, playbackState);

        int state = mapPlaybackState(playWhenReady, playbackState);
        long actions = getPlaybackActions(playWhenReady, playbackState);

        // Both mapped 3 and mapped 2 come only from raw state 3, so a pending seek ends as soon as
        // the player reports ready. Mapped 2 clears the field even when no seek was pending.
        if ((seekPosition != -1 && state == 3)
            || state == 2) {
            seekPosition = -1;
        }

        // lastState holds a mapped value while playbackState is raw. The end is therefore detected
        // only when the previous mapped state was 3, meaning ready with playWhenReady set, and the
        // player now reports 4.
        boolean trackEnded =
            lastState == 3 &&
            playbackState == 4;

        if (trackEnded && !trackEndHandled) {
            trackEndHandled = true;

            timber.log.Timber.d("Track ended, stateWas %d, playbackState %d",
                lastState, playbackState);

            if (trackEndListener != null) {
                trackEndListener.onTrackEnded(this);
                // Returning skips the listener and leaves lastState at 3. A repeated state-4
                // report would match again, but trackEndHandled stops a second onTrackEnded.
                return;
            }
        } else if (playbackState != 4) {
            trackEndHandled = false;
        }

        if (listener != null) {
            if (state != lastState) {
                listener.onStateChanged(this, state);
            }

            if (actions != lastActions) {
                listener.onSeekable(this, actions);
            }
        }

        lastState = state;
        lastActions = actions;
    }

    /**
     * Raw 1 maps to 0, 2 to 6, 3 to 3 when playWhenReady or 2 when not, 4 to 1, and any other
     * value to 0.
     */
    private static int mapPlaybackState(boolean playWhenReady, int playbackState) {
        int state;
        switch (playbackState) {
            case 1:
                state = 0;
                break;
            case 2:
                state = 6;
                break;
            case 3:
                state = playWhenReady ? 3 :
                    2;
                break;
            case 4:
                state = 1;
                break;
            default:
                state = 0;
        }

        return state;
    }

    @Override
    public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups,
        com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
        if (listener == null) {
            return;
        }

        // Walks every format in every track group, so one change can produce several onChapters
        // calls.
        for (int rendererIndex = 0; rendererIndex < trackGroups.length; rendererIndex++) {
            com.google.android.exoplayer2.source.TrackGroup trackGroup = trackGroups.get(rendererIndex);

            for (int trackIndex = 0; trackIndex < trackGroup.length;
                 trackIndex++) {
                com.google.android.exoplayer2.metadata.Metadata metadata =
                    trackGroup.getFormat(trackIndex).metadata;

                // Each track that carries metadata yields its own onChapters call.
                if (metadata != null) {
                    final ChapterParser parser =
                        new ChapterParser();

                    ArrayList<Chapter> chapters =
                        parser.parse(metadata);

                    listener.onChapters(this,
                        parser.serializeChapters(chapters));
                }
            }
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        timber.log.Timber.d("onPlaybackParametersChanged %s",
            playbackParameters.speed);
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        timber.log.Timber.e(e, "onPlayerError");

        if (listener != null) {
            // The ExoPlaybackException is kept as the cause inside the PlayerError.
            listener.onError(
                this,
                new PlayerError("ExoPlayer unrecoverable error", e)
            );
        }
    }

    @Override
    public void release() {
        // Listeners are cleared before the player is released, so the callbacks that check for
        // null drop anything arriving during or after release.
        listener = null;
        trackEndListener = null;

        player.release();

        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }

    @Override
    public void setReadyListener(PlayerReadyListener trackEndHandler) {
        this.trackEndListener = trackEndHandler;
    }

    @Override
    public void onTransferStart(DataSource source,
        com.google.android.exoplayer2.upstream.DataSpec dataSpec, boolean isNetwork) {
        timber.log.Timber.d("Transfer started");
    }

    @Override
    public void onBytesTransferred(DataSource source, com.google.android.exoplayer2.upstream.DataSpec dataSpec, boolean isNetwork,
        int bytesTransferred) {
        // Adds each chunk to an int total, which wraps to negative once it passes
        // Integer.MAX_VALUE.
        this.bytesTransferred += bytesTransferred;
    }

    @Override
    public void onTransferInitializing(DataSource source, com.google.android.exoplayer2.upstream.DataSpec dataSpec, boolean isNetwork) {
    }

    @Override
    public void onTransferEnd(DataSource source, com.google.android.exoplayer2.upstream.DataSpec dataSpec, boolean isNetwork) {
        timber.log.Timber.d("Transfer ended");
    }

    @Override
    public void onSeekProcessed() {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }
}
