/*
 * Sits between a Player and its listeners, turning player events into callbacks and keeping a
 * MediaMetadataCompat for the current episode up to date with duration, chapters and loaded
 * artwork. Two runnables on the PlaybackService handler do the periodic work: a 250 ms ticker asks
 * the player for progress, and, while playing, a 2.5 s checker saves the listen position and
 * watches for the heard threshold. State, buffer, seek and progress callbacks are forwarded only
 * when they come from the current player. release cancels both runnables before nulling the player
 * and listeners.
 */
package com.bridabex.android.playback;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bridabex.android.R;
import com.bridabex.android.BridaBexApp;
import com.bridabex.android.event.PlaylistChangeEvent;
import com.bridabex.android.helper.AppPrefHelper;
import com.bridabex.android.helper.CrashReportingKt;
import com.bridabex.android.helper.IOHelper;
import com.bridabex.android.helper.ImageHelper;
import com.bridabex.android.helper.NotificationHelper;
import com.bridabex.android.helper.UserPrefHelper;
import com.bridabex.android.model.EpisodeModel;
import com.bridabex.android.model.ListensModel;
import com.bridabex.android.playback.exoplayer.HybridMediaSource;
import com.bridabex.android.playback.player.PlayerError;
import com.bridabex.android.util.SchedulerTransformers;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class PlaybackController implements com.bridabex.android.playback.Player.PlayerEventListener {
    /**
     * Edge size in pixels for the album art request: 400 on low-RAM devices, 800 otherwise.
     */
    private final int artSize;
    private final AppPrefHelper playbackSettings;
    private final EpisodeModel progressStore;
    private final ListensModel podcastStore;
    private final UserPrefHelper preferences;
    /**
     * Only one listener of each kind is held; setting a new one replaces the old, and null turns
     * the callbacks off.
     */
    private ProgressListener progressListener;
    private MetadataListener metadataListener;
    /**
     * Null after release, when the null-checked methods do nothing.
     */
    private com.bridabex.android.playback.Player player;
    private MediaMetadataCompat metadata;
    /**
     * Last duration from the player in milliseconds, or -1 until the first report; setMetadata
     * writes it into every later metadata.
     */
    private long duration = -1;
    /**
     * Last position seen by onProgress, -1 before the first; getPosition returns this kept value
     * rather than asking the player.
     */
    private long position = -1;
    private final Context context;

    //// Listener interfaces

    public interface MetadataListener {
        void onMetadataChanged(PlaybackController source, MediaMetadataCompat metadata);
    }

    public interface ProgressListener {
        void onStateChanged(PlaybackController source, int state);

        void onSeekable(PlaybackController source, long max);

        void onProgress(PlaybackController source, long position, long duration);

        void onBufferedPosition(PlaybackController source, long position);
    }

    /**
     * Asks the player for a progress update every 250 ms, from construction until release removes
     * it.
     */
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            player.updateProgress();
            PlaybackService.postDelayed(250L, this);
        }
    };

    /**
     * While playing, runs every 2.5 s. It saves the position, then on the first pass that meets
     * the heard threshold it may prompt for autoplay. thresholdCrossed lives as long as the
     * controller, so that check fires at most once per controller even if playback stops and
     * starts again.
     */
    private final Runnable heardThresholdChecker = new Runnable() {
        boolean thresholdCrossed = false;

        @Override
        public void run() {
            MediaMetadataCompat metadata = getMetadata();
            long position = getPosition();
            long duration = getDuration();

            long episodeId = EpisodeMetadataFactory.getEpisodeId(metadata);
            // Stored in whole seconds: a position of 95,400 ms is saved as 95.
            podcastStore.updateNowPlaying(episodeId, position / 1000L);
            // Reposts itself before the threshold work; onStateChanged removes it when playback
            // leaves the playing state.
            PlaybackService.postDelayed(2500L, this);

            boolean hasCrossed =
                    EpisodeModel.isDurationMatch(duration, position);

            if (hasCrossed && !thresholdCrossed) {
                Timber.d("Episode has crossed the heard threshold");
                thresholdCrossed = true;

                // The prompt needs autoplay on and the prompted flag unset, and it sets that flag
                // in AppPrefHelper, so it is offered once across controllers. In the main process
                // a PlaylistChangeEvent is posted; in other processes a notification is shown if
                // product news is enabled.
                if (!playbackSettings.getPromptedForEpisodeFinish() && preferences.getBooleanPrefWithDefaultRes(
                        R.string.setting_key_autoplay_enabled,
                        R.string.setting_default_autoplay_enabled
                )) {
                    playbackSettings.setPromptedForEpisodeFinish();
                    if (BridaBexApp.isMainProcess(context)) {
                        EventBus.getDefault().post(new PlaylistChangeEvent());
                    } else {
                        if (preferences.showProductNews())
                            NotificationHelper.showAutoPlayPrompt(context);
                    }
                }
            }
        }
    };

    /**
     * Large art target: only bitmap drawables are used, and a failed load falls back to the error
     * drawable when that is a bitmap.
     */
    private final SimpleTarget<Drawable> albumArtTarget = new SimpleTarget<Drawable>() {

        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
            if (!(resource instanceof BitmapDrawable))
                return;

            applyArt(((BitmapDrawable) resource).getBitmap(), null);
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            if (errorDrawable instanceof BitmapDrawable) {
                applyArt(((BitmapDrawable) errorDrawable).getBitmap(), null);
            }
        }
    };

    /**
     * Same handling as albumArtTarget, but the bitmap becomes the 128 px display icon.
     */
    private final SimpleTarget<Drawable> iconTarget = new SimpleTarget<Drawable>() {

        @Override
        public void onResourceReady(Drawable resource, Transition<? super Drawable> glideAnimation) {
            if (!(resource instanceof BitmapDrawable))
                return;

            applyArt(null, ((BitmapDrawable) resource).getBitmap());
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            if (errorDrawable instanceof BitmapDrawable) {
                applyArt(null, ((BitmapDrawable) errorDrawable).getBitmap());
            }
        }
    };

    /**
     * artSize is set before setMetadata because that call may start art requests sized by it; the
     * player is registered afterwards and the ticker is posted last.
     */
    PlaybackController(Context context, MediaMetadataCompat metadata, com.bridabex.android.playback.Player player) {
        this.context = context;

        podcastStore = ListensModel.getInstance(context);
        progressStore = EpisodeModel.getInstance(context);
        playbackSettings = AppPrefHelper.getInstance(context);
        preferences = UserPrefHelper.getInstance(context);

        // init album art size
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isLowRam = IOHelper.isLowRamDevice(activityManager);
        artSize = isLowRam ? 400 : 800;

        setMetadata(metadata);

        this.player = player;
        player.setEventListener(this);
        PlaybackService.postDelayed(250L, progressTicker);
    }

    public void duckVolume() {
        if (player != null) {
            player.duckVolume();
        }
    }

    public void restoreVolume() {
        if (player != null) {
            player.restoreVolume();
        }
    }

    public void release() {
        // Both runnables are removed first so that neither runs again once the player is null.
        PlaybackService.removeCallbacks(heardThresholdChecker);
        PlaybackService.removeCallbacks(progressTicker);
        player.release();
        player = null;
        metadataListener = null;
        progressListener = null;
    }

    public MediaMetadataCompat getMetadata() {
        return metadata;
    }

    public com.bridabex.android.playback.Player getPlayer() {
        return player;
    }

    public long getPosition() {
        return position;
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void setMetadata(MediaMetadataCompat metadata) {
        // Null and the metadata already held are ignored; every rebuild in this class passes a new
        // instance, so those always go through.
        if (metadata == null || this.metadata == metadata) {
            return;
        }
        this.metadata = metadata;

        // Once the player has reported a duration, it replaces whatever duration the incoming
        // metadata carries.
        if (duration != -1) {
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder(this.metadata);
            builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
            this.metadata = builder.build();
        }

        // Art is requested only when the description has an icon URI but no icon bitmap. Two
        // requests load the same URI, one at artSize for album art and one at 128 px for the icon,
        // and each lands in its own target.
        if ((this.metadata.getDescription().getIconBitmap() == null) && (this.metadata.getDescription().getIconUri() != null)) {
            ImageHelper.CustomRequestBuilder bitmapRequest = ImageHelper.newRequestBuilder(context);
            bitmapRequest.from(this.metadata.getDescription().getIconUri());
            bitmapRequest.into(albumArtTarget);
            bitmapRequest.resize(artSize);
            bitmapRequest.placeholderId(R.mipmap.ic_launcher);
            bitmapRequest.send();

            // also fetch bitmap for thumbnail icon
            bitmapRequest = ImageHelper.newRequestBuilder(context);
            bitmapRequest.from(this.metadata.getDescription().getIconUri());
            bitmapRequest.into(iconTarget);
            bitmapRequest.resize(128);
            bitmapRequest.placeholderId(R.mipmap.ic_launcher);
            bitmapRequest.send();
        }

        // Listeners hear about the new metadata right away; art arrives later through applyArt,
        // which notifies them again.
        if (this.metadataListener != null) {
            this.metadataListener.onMetadataChanged(this, this.metadata);
        }
    }

    @Override
    public void onSeekable(com.bridabex.android.playback.Player source, long maxValue) {
        if (this.player == source && this.progressListener != null) {
            this.progressListener.onSeekable(this, maxValue);
        }
    }

    @Override
    public void onDurationChanged(com.bridabex.android.playback.Player source, long duration) {
        // Stored before setMetadata so the duration copy step there writes the same value; the
        // source player is not checked here.
        this.duration = duration;
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder(metadata);
        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration);
        setMetadata(builder.build());

        // Only a positive duration is saved, in seconds, and only when it differs from the stored
        // one: 1,834,500 ms becomes 1834, and a stored 1834 is left alone.
        if (this.duration > 0) {
            Timber.d("Duration %d", this.duration);
            long episodeId = EpisodeMetadataFactory.getEpisodeId(metadata);
            // Runs on a new thread with results on the main thread; the subscription has no
            // callbacks, so its outcome is not used.
            progressStore.getEpisodeDuration(episodeId)
                    .flatMap(particleDuration -> {
                        int currentDuration = (int) (duration / 1000L);
                        if (particleDuration != currentDuration) {
                            return progressStore.updateDuration(episodeId, currentDuration);
                        } else {
                            return rx.Observable.just(true);
                        }
                    })
                    .compose(SchedulerTransformers.newThreadToMain())
                    .subscribe();
        }
    }

    public void setMetadataListener(MetadataListener listener) {
        if (listener != this.metadataListener) {
            this.metadataListener = listener;
        }
    }

    public void setProgressListener(ProgressListener listener) {
        if (listener != this.progressListener) {
            this.progressListener = listener;
        }
    }

    @Override
    public void onBufferedPosition(com.bridabex.android.playback.Player source, long position) {
        if (this.player == source && this.progressListener != null) {
            this.progressListener.onBufferedPosition(this, position);
        }
    }

    @Override
    public void onStateChanged(com.bridabex.android.playback.Player source, int state) {
        if (this.player == source && this.progressListener != null) {
            this.progressListener.onStateChanged(this, state);
        }

        // Any state other than playing cancels the heard check. Playing on the current player
        // schedules it 2.5 s later.
        if (state == PlaybackStateCompat.STATE_PLAYING && this.player == source)
            PlaybackService.postDelayed(2500L, heardThresholdChecker);
        else
            PlaybackService.removeCallbacks(heardThresholdChecker);
    }

    @Override
    public void onProgress(com.bridabex.android.playback.Player source, long position, long maxValue) {
        // The position is kept whatever the source, but only the current player's progress is
        // forwarded.
        this.position = position;
        if (this.player == source && this.progressListener != null) {
            this.progressListener.onProgress(this, position, maxValue);
        }
    }

    @Override
    public void onError(com.bridabex.android.playback.Player source, PlayerError error) {
        // Only hybrid media source errors go to crash reporting; every error is logged.
        if (error instanceof HybridMediaSource.HybridPlayerError)
            CrashReportingKt.logException(context, error);

        Timber.e(error, "Player error");
    }

    @Override
    public void onChapters(com.bridabex.android.playback.Player source, String chapters) {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder(metadata);
        // Chapters go under a custom string key and through setMetadata, which also notifies the
        // metadata listener.
        builder.putString("android.media.metadata.CHAPTERS", chapters);
        setMetadata(builder.build());
    }

    /**
     * Replaces metadata directly instead of going through setMetadata, so new art never starts
     * another art request. Each target passes one bitmap and null for the other, and the bitmap is
     * copied through ImageHelper.copyBitmap before it is stored.
     */
    private void applyArt(Bitmap albumArt, Bitmap icon) {
        if (albumArt != null) {
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder(metadata);
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, ImageHelper.copyBitmap(context, albumArt, false));
            metadata = builder.build();
        }

        if (icon != null) {
            MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder(metadata);
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, ImageHelper.copyBitmap(context, icon, false));
            metadata = builder.build();
        }

        if (this.metadataListener != null) {
            this.metadataListener.onMetadataChanged(this, metadata);
        }
    }

    public long getDuration() {
        return duration;
    }
}
