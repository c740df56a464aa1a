/*
 * Hosts the mini player, the expanded now-playing sheet and the play queue that every subclass
 * screen shares; subclasses only name their layout. ButterKnife binds the views, and most of them
 * are optional, so screens without a bottom sheet skip the player logic. Once BaseActivity reports
 * a connected media controller, its callback caches the latest metadata and playback state in
 * static fields and then redraws the UI; onStart replays that cache so a new screen shows the last
 * known episode before its own controller connects. A queue loader fills the list and is restarted
 * on resume, on database changes and on session queue changes. EventBus events raised by queue
 * rows become custom session actions while the activity is resumed.
 */
package com.bridabex.android.ui;

import android.animation.ValueAnimator;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.snackbar.Snackbar;
import androidx.loader.app.LoaderManager;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.bridabex.android.R;
import com.bridabex.android.BridaBexApp;
import com.bridabex.android.c.AnalyticsPreferences;
import com.bridabex.android.c.AppPreferences;
import com.bridabex.android.c.ButtonBackgrounds;
import com.bridabex.android.c.DurationFormatter;
import com.bridabex.android.c.ImageLoader;
import com.bridabex.android.c.NetworkUtils;
import com.bridabex.android.c.RtlUtils;
import com.bridabex.android.c.ShareHelper;
import com.bridabex.android.d.ApiService;
import com.bridabex.android.d.DownloadManager;
import com.bridabex.android.d.EpisodeStore;
import com.bridabex.android.d.PlaylistStore;
import com.bridabex.android.d.ShowStore;
import com.bridabex.android.d.a.QueueLoader;
import com.bridabex.android.d.b.Episode;
import com.bridabex.android.database.DatabaseContract;
import com.bridabex.android.e.ColorUtils;
import com.bridabex.android.e.Schedulers;
import com.bridabex.android.ui.dialogs.EpisodeDetailsDialogFragment;
import com.bridabex.android.ui.dialogs.ugc_playlist.PlaylistAddDialog;
import com.bridabex.android.ui.episode.EpisodeDetailsActivity;
import com.bridabex.android.ui.playlist.PlaylistActivity;
import com.bridabex.android.ui.settings.SettingsActivity;
import com.bridabex.android.ui.show.ShowActivity;
import com.bridabex.android.ui.view.BitmapTarget;
import com.bridabex.android.ui.view.b.DragSwipeCallbacks;
import com.bridabex.android.ui.view.b.SwipeAction;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;

/**
 * Listens to the expanded player's toolbar menu, to its seek bar, and to results from the
 * playlist-add dialog.
 */
public abstract class MediaControllerActivity extends BaseActivity implements Toolbar.OnMenuItemClickListener, SeekBar.OnSeekBarChangeListener, PlaylistAddDialog.Listener {

    /**
     * Last status DownloadManager reported for nowPlaying; when it equals 2 the seek bar's
     * secondary progress covers the whole duration instead of the session's buffered position.
     */
    int downloadStatus = 0;
    /**
     * Set true once a slide reaches 1.0 and false below 0.05; it is saved across recreation and
     * makes Back collapse the sheet rather than leave.
     */
    private boolean nowPlayingExpanded = false;
    /**
     * True between the start and end of a seek-bar touch, so incoming playback states do not move
     * the thumb out from under the finger.
     */
    private boolean seekTracking = false;
    /**
     * Last color the mini player was asked to show; 0 means none yet, so the first animation
     * starts from colorPrimaryDark.
     */
    private int miniPlayerColor = 0;
    /**
     * Stays -1 until onCreate reads the resource, and setStatusBarColor does nothing while it is
     * -1.
     */
    private int primaryDarkColor = -1;
    @BindView(R.id.snackbar) CoordinatorLayout mSnackBar;
    @BindView(R.id.queue_toolbar_layout) View mToolbarLayout;

    @Nullable @BindView(R.id.bottom_sheet) View bottomSheet;
    @Nullable @BindView(R.id.playback_controls) View playContainer;
    @Nullable @BindView(R.id.mini_player) ViewGroup mMiniPlayer;
    @Nullable @BindView(R.id.mini_player_play_pause) ImageButton mMiniPlayerPlay;
    @Nullable @BindView(R.id.mini_player_progress) ProgressBar mMiniPlayerProgress;
    @Nullable @BindView(R.id.mini_player_loading) ProgressBar mMiniPlayerLoading;
    @Nullable @BindView(R.id.mini_player_art) ImageView mMiniPlayerAlbumArt;
    @Nullable @BindView(R.id.now_playing_controls) ViewGroup mNowPlayingControls;
    @Nullable @BindView(R.id.now_playing_toolbar) ViewGroup mNowPlayingToolbar;
    @Nullable @BindView(R.id.now_playing_art) ImageView mNowPlayingAlbumArt;
    @Nullable @BindView(R.id.now_playing_mini_player) View mNowPlayingMiniPlayer;
    @Nullable @BindView(R.id.mini_player_empty_now_playing) View mEmptyNowPlaying;
    @Nullable @BindView(R.id.mini_player_empty_now_playing_label) TextView mEmptyNowPlayingLabel;
    @Nullable @BindView(R.id.radio_item) View mRadioSection;
    @Nullable @BindView(R.id.now_playing_snackbar) CoordinatorLayout mNowPlayingSnackbar;

    @Nullable @BindView(R.id.now_playing_episode) View mNowPlayingEpisodeView;
    @Nullable @BindView(R.id.playlist_section) View mQueueSection;
    @Nullable @BindView(R.id.empty_playlist_content) RecyclerView mQueueContent;

    @Nullable @BindView(R.id.now_playing_title) TextView mNowPlayingEpisodeTitle;
    @Nullable @BindView(R.id.now_playing_time_played) TextView mNowPlayingTimePlayed;
    @Nullable @BindView(R.id.now_playing_time_left) TextView mNowPlayingTimeLeft;
    @Nullable @BindView(R.id.now_playing_playback_speed) TextView mNowPlayingPlaybackSpeed;
    @Nullable @BindView(R.id.now_playing_duration) TextView mNowPlayingDuration;
    @Nullable @BindView(R.id.now_playing_seek_bar) SeekBar mNowPlayingProgress;
    @Nullable @BindView(R.id.now_playing_pause_play) ImageButton mNowPlayingPlay;
    @BindView(R.id.now_playing_download) ImageView mNowPlayingDownloadStatus;

    /**
     * At most one color animation runs at a time; colors that arrive while it runs are only
     * recorded in miniPlayerColor.
     */
    private ValueAnimator colorAnimator;
    /**
     * Assigned only by setupBottomSheet, so it stays null in layouts that have no bottom sheet.
     */
    protected BottomSheetBehavior bottomSheetBehavior;
    @Nullable private NowPlayingSectionAdapter queueAdapter;


    EpisodeStore episodeStore;
    /**
     * Database load that paints mini-player art before the session connects; onControllerConnected
     * cancels it so stale rows cannot overwrite live metadata.
     */
    private Subscription preloadSubscription;
    /**
     * Position in milliseconds that the user dragged to, applied on release; -1 means no drag is
     * pending.
     */
    private int pendingProgress = -1;

    /**
     * Last session position, narrowed to int; it feeds the share link in seconds and the
     * start_position extra, and stays -1 until a state arrives.
     */
    private int playbackPositionMs = -1;

    /**
     * Static so it is shared by all instances of every subclass, letting the next screen redraw at
     * once in onStart.
     */
    private static PlaybackStateCompat playbackState;
    private static MediaMetadataCompat mediaMetadata;

    /**
     * Null before the controller connects and after it disconnects; the transport helpers check
     * this and return early.
     */
    protected MediaControllerCompat mediaController;

    /**
     * Built from session metadata in onMetadataChanged, with its duration in seconds; null until
     * the first metadata carrying a media id.
     */
    Episode nowPlaying;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The layout must be set before bind, since binding looks the views up in it.
        setContentView(getLayoutId());
        ButterKnife.bind(this);

        episodeStore = EpisodeStore.get(this);
        // Must run before the restore block below, which calls setState on the behavior this
        // method assigns.
        setupBottomSheet();
        // Each episode the store emits is delivered on the main thread to updateMiniPlayerArt,
        // giving the mini player art and color before the controller is ready.
        preloadSubscription = episodeStore
                .loadEpisodes()
                .observeOn(Schedulers.mainThread())
                .subscribe(this::updateMiniPlayerArt,
                        throwable -> timber.log.Timber.e(throwable, "Error getting episode data for the now playing ui"),
                        () -> timber.log.Timber.d("Episode load finished from db"));

        // Applying slide 1.0 or 0 directly puts the views in their final state without waiting for
        // onSlide; a saved true, for example, hides the mini player and shows the toolbar and
        // controls.
        if (bundle != null && bundle.containsKey("NowPlayingExpanded")) {
            nowPlayingExpanded = bundle.getBoolean("NowPlayingExpanded");
            applyNowPlayingSlide(nowPlayingExpanded ? 1.0f : 0);
            applyCollapseSlide(nowPlayingExpanded ? 1.0f : 0);
            bottomSheetBehavior.setState(nowPlayingExpanded ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        // The slides applied during restore call setStatusBarColor while this is still -1, so they
        // leave the status bar alone; onStart sets the color afterwards.
        primaryDarkColor = getResources().getColor(R.color.colorPrimaryDark);
        setupQueueList();
    }

    private void setupQueueList() {

        // Only layouts with the queue list get an adapter; elsewhere queueAdapter stays null.
        if (mQueueContent != null) {
            mEmptyNowPlayingLabel.setText(R.string.empty_now_playing);
            queueAdapter = new NowPlayingSectionAdapter();
            mQueueContent.setLayoutManager(new LinearLayoutManager(this));
            mQueueContent.setAdapter(queueAdapter);
            // Setup swipe to delete.
            final Resources resources = getResources();
            // One action serves both swipe directions, so swiping a row either way removes it with
            // the same red label and icon.
            final SwipeAction swipeRemoveAction = new SwipeAction.SwipeActionBuilder()
                    .setTextSize(resources.getDimension(R.dimen.small_text_size))
                    .setTextColor(resources.getColor(android.R.color.white))
                    .setText(resources.getString(R.string.queue_swipe_remvoe))
                    .setTextMargin(resources.getDimension(R.dimen.base_margin))
                    .setIcon(ButtonBackgrounds.getDrawable(this, R.drawable.ic_swipe_remove))
                    .setBackgroundColor(resources.getColor(R.color.red))
                    .setIconMargin(resources.getDimension(R.dimen.quad_margin))
                    .setIconSize(resources.getDimension(R.dimen.swipe_icon_size))
                    .build();

            // The callbacks drive the adapter for drag reordering and swipe removal; both are
            // switched on explicitly.
            DragSwipeCallbacks dragSwipeCallbacks = new DragSwipeCallbacks(queueAdapter);
            dragSwipeCallbacks.setDragEnabled(true);
            dragSwipeCallbacks.setSwipeEnabled(true);
            dragSwipeCallbacks.setLeftSwipeAction(swipeRemoveAction);
            dragSwipeCallbacks.setRightSwipeAction(swipeRemoveAction);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragSwipeCallbacks);
            itemTouchHelper.attachToRecyclerView(mQueueContent);
            // The adapter gets the same helper that is attached to the list, linking row handling
            // to this touch handling.
            queueAdapter.setItemTouchHelper(itemTouchHelper);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key must match the one onCreate reads back.
        outState.putBoolean("NowPlayingExpanded", nowPlayingExpanded);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered from onStart to onStop; with notifyForDescendants true, a change to any URI
        // under EPISODES_URI refreshes the download icon and the queue.
        getContentResolver().registerContentObserver(DatabaseContract.EPISODES_URI, true, queueObserver);

        // Replays the static cache through the same callback the session uses. State is replayed
        // only with metadata, because updatePlaybackControls returns early while nowPlaying is
        // null.
        if (mediaMetadata != null) {
            mediaControllerCallback.onMetadataChanged(mediaMetadata);
            if (playbackState != null)
                mediaControllerCallback.onPlaybackStateChanged(playbackState);
        }
        // Each start resets the status bar to the primary dark color.
        setStatusBarColor(primaryDarkColor);

    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(queueObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // EventBus delivery is limited to the resumed window, matching the unregister in onPause.
        EventBus.getDefault().register(this);
        // The download status may have changed while the screen was paused, so it is re-queried
        // here.
        loadDownloadStatus();
        // Restarting rather than initializing forces a fresh queue query on every resume.
        getSupportLoaderManager().restartLoader(QueueLoader.QUEUE_LOADER_ID, null, queueLoaderCallbacks);

        if (mRadioSection != null) {
            // Radio mode counts as enabled when the preference was never set.
            boolean radioModeEnabled = AppPreferences.getInstance().getBoolean(R.string.key_radio_mode_enabled, true);
            mRadioSection.setVisibility(radioModeEnabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // onExpandPlayer toggles the sheet, so with the player open Back collapses it and stays on
        // this screen.
        if (nowPlayingExpanded) {
            onExpandPlayer();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Subclasses can override this hook; the controller callback calls it only after updating the
     * static cache and playbackPositionMs.
     */
    protected void onPlaybackStateChanged(PlaybackStateCompat state) {
        timber.log.Timber.d("onPlaybackStateChanged %s", state);
        updatePlaybackControls(state);
    }

    protected void onMetadataChanged(MediaMetadataCompat metadata) {
        if (bottomSheet != null) {
            // Metadata without a media id is treated as nothing playing: the empty view shows and
            // nowPlaying keeps its previous value.
            if (metadata == null || !metadata.getBundle().containsKey(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)) {
                mEmptyNowPlaying.setVisibility(View.VISIBLE);
                mNowPlayingEpisodeView.setVisibility(View.GONE);
                return;
            } else {
                mEmptyNowPlaying.setVisibility(View.GONE);
                mNowPlayingEpisodeView.setVisibility(View.VISIBLE);
            }
            Bundle bundle = metadata.getBundle();
            Uri uri = Uri.parse(bundle.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
            timber.log.Timber.d("onMetadataChanged %s", uri);
            // parseId reads the last path segment as the id, so a media id URI ending in /42
            // yields 42.
            long episodeId = ContentUris.parseId(uri);
            // The session's artist string fills both artist and author. Its duration is in
            // milliseconds, so 1,800,000 becomes 1800 seconds.
            nowPlaying = new Episode.Builder().setId(episodeId)
                    .setTitle(bundle.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                    // Divide by 1000 because media session uses milliseconds instead of seconds.
                    .setDuration(bundle.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) / 1000L)
                    .setDescription(bundle.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION))
                    .setArtist(bundle.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
                    .setAuthor(bundle.getString(MediaMetadataCompat.METADATA_KEY_ARTIST))
                    .setArtUrl(bundle.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI))
                    .build();
            updateMiniPlayerArt(nowPlaying);
            mNowPlayingEpisodeTitle.setText(nowPlaying.getTitle());
            ImageLoader.with(this)
                    .into(mNowPlayingAlbumArt)
                    .load(nowPlaying.getArtUrl())
                    .size(128)
                    .circle(true)
                    .show();
            // Download status is tied to the episode id, so each new episode triggers a fresh
            // lookup.
            loadDownloadStatus();
            DurationFormatter.displayDuration(mNowPlayingDuration, nowPlaying.getDuration());
        }
    }

    private void loadDownloadStatus() {
        if (nowPlaying != null && mNowPlayingDownloadStatus != null) {
            // The status is observed on the main thread, stored for updatePlaybackControls and
            // drawn as the download icon.
            DownloadManager.get(this).getDownloadStatus(nowPlaying.getId())
                    .observeOn(Schedulers.mainThread())
                    .subscribe(status -> {
                        downloadStatus = status;
                        mNowPlayingDownloadStatus.setImageDrawable(ButtonBackgrounds.getDownloadStatusDrawable(this, status, true));
                    });
        }
    }

    private void updateMiniPlayerArt(Episode episode) {
        // Does nothing without a bottom sheet or an episode, so the preload's emissions are
        // ignored on screens without a player.
        if (bottomSheet != null && episode != null) {
            // BitmapTarget supplies the loaded bitmap along with primary and secondary colors; the
            // primary one becomes the mini player's background.
            BitmapTarget artTarget = new BitmapTarget(this, episode.getArtUrl()) {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, int primaryColor, int secondaryColor) {
                    mMiniPlayerAlbumArt.setImageBitmap(bitmap);
                    animateMiniPlayerColor(primaryColor);
                }
            };

            ImageLoader.with(this)
                    .into(artTarget)
                    .load(episode.getArtUrl())
                    .show();

        }
    }


    private void updatePlaybackControls(PlaybackStateCompat state) {
        // The duration comes from nowPlaying, so a state that arrives before any metadata is
        // dropped and the next state redraws the controls.
        if (bottomSheet == null || nowPlaying == null) return;
        mNowPlayingPlaybackSpeed.setText(DurationFormatter.formatSpeed(state.getPlaybackSpeed(), true));
        int stateId = state.getState();
        long actions = state.getActions();

        // The icon follows the available actions, not the state code: if ACTION_PAUSE is offered,
        // playback can be paused and the pause icon shows.
        int icon = (actions & PlaybackStateCompat.ACTION_PAUSE) == PlaybackStateCompat.ACTION_PAUSE ?
                R.drawable.ic_pause : R.drawable.ic_play_arrow;

        // While buffering or connecting, the mini player swaps its bar for a spinner and the main
        // seek bar turns indeterminate.
        if (stateId == PlaybackStateCompat.STATE_BUFFERING
                || stateId == PlaybackStateCompat.STATE_CONNECTING) {
            mMiniPlayerProgress.setVisibility(View.INVISIBLE);
            mMiniPlayerLoading.setVisibility(View.VISIBLE);
            mNowPlayingProgress.setIndeterminate(true);

        } else {
            mMiniPlayerProgress.setVisibility(View.VISIBLE);
            mMiniPlayerLoading.setVisibility(View.GONE);
            mNowPlayingProgress.setIndeterminate(false);
        }
        mMiniPlayerPlay.setImageResource(icon);
        mNowPlayingPlay.setImageResource(icon);

        // Converts seconds to milliseconds to match session positions, so 1800 s becomes
        // 1,800,000. The int casts below hold exactly up to Integer.MAX_VALUE ms, about 24.8 days.
        long duration = 1000L * nowPlaying.getDuration();
        // Download status 2 fills the secondary bar to the full duration; any other status uses
        // the session's buffered position.
        long bufferEnd = downloadStatus == 2 ? duration : state.getBufferedPosition();
        long position = state.getPosition();
        mMiniPlayerProgress.setMax((int) duration);
        mMiniPlayerProgress.setProgress((int) position);
        // The mini player always tracks playback, but the main seek bar is left alone during a
        // drag so the thumb stays where the finger put it.
        if (!seekTracking) {
            mNowPlayingProgress.setMax((int) duration);
            mNowPlayingProgress.setProgress((int) position);
            mNowPlayingProgress.setSecondaryProgress((int) bufferEnd);
        }
        mNowPlayingTimePlayed.setText(DurationFormatter.formatPlaybackTime(position, duration));
        // Remaining time is duration minus position with a minus sign in front; 1,800,000 and
        // 600,000 give 1,200,000 ms shown as a minus followed by the formatted time.
        mNowPlayingTimeLeft.setText(String.format("-%s", DurationFormatter.formatPlaybackTime(duration - position, duration)));

        mNowPlayingTimePlayed.setText(DurationFormatter.formatPlaybackTime(position, duration));
        mNowPlayingTimeLeft.setText(String.format("-%s", DurationFormatter.formatPlaybackTime(duration - position, duration)));
    }

    protected void setStatusBarColor(int color) {
        // Runs only on Lollipop or later, where Window.setStatusBarColor exists, and only after
        // onCreate has loaded primaryDarkColor.
        if (RtlUtils.isLollipopOrLater() && primaryDarkColor != -1) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(color);
        }
    }

    protected int getPrimaryDarkColor() {
        return primaryDarkColor;
    }

    private void animateMiniPlayerColor(int toColor) {
        if (bottomSheet != null) {
            // A new animation starts only when none is running; otherwise the target is just
            // stored in miniPlayerColor, so the next animation starts from it.
            if (colorAnimator == null || !colorAnimator.isRunning()) {
                if (RtlUtils.isLollipopOrLater()) {
                    // A stored 0 means no earlier color, so the first animation fades from
                    // colorPrimaryDark.
                    int fromColor = miniPlayerColor != 0 ? miniPlayerColor : ContextCompat.getColor(this, R.color.colorPrimaryDark);
                    colorAnimator = ValueAnimator.ofArgb(fromColor, toColor);
                    colorAnimator.setDuration(300); // 300ms
                    colorAnimator.addUpdateListener(animation -> {
                        setMiniPlayerBackground((Integer) animation.getAnimatedValue());
                        // While the sheet is fully expanded, every animation frame sets the status
                        // bar back to dark grey.
                        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            setStatusBarColor(ContextCompat.getColor(this, R.color.darkest_grey));
                        }
                    });
                    colorAnimator.start();
                } else {
                    // ValueAnimator.ofArgb needs Lollipop, so older devices switch to the new
                    // color at once.
                    setMiniPlayerBackground(toColor);
                }
            }
            // In case animation is already running.
            miniPlayerColor = toColor;
        }
    }

    private void setMiniPlayerBackground(int color) {
        mMiniPlayer.setBackgroundColor(color);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are recorded; the setProgress calls in updatePlaybackControls report
        // fromUser false.
        if (fromUser) {
            pendingProgress = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        seekTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek happens once, on release; -1 means the user touched the bar without moving it.
        // Setting the progress first keeps the thumb at the chosen spot until the next state
        // arrives.
        if (pendingProgress != -1) {
            seekBar.setProgress(pendingProgress);
            seekTo(pendingProgress);
            pendingProgress = -1;
        }
        // Clearing the flag after seeking lets the next playback state redraw the seek bar.
        seekTracking = false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every item is reported as handled, including ids not listed here.
        switch (item.getItemId()) {
            case R.id.menuaction_toshow:
                openCurrentShow();
                break;
            case R.id.menuaction_playlist_add:
                if (nowPlaying != null)
                    PlaylistAddDialog.newInstance(nowPlaying.getId(), this)
                            .show(getSupportFragmentManager(), "ADD");
                break;
            case R.id.menuaction_share:
                if (nowPlaying != null)
                    ShareHelper.shareEpisode(this, nowPlaying.getId(), this.playbackPositionMs/1000);
                break;
        }
        return true;
    }

    private void openCurrentShow() {
        // Reads nowPlaying's id, so an episode must already be set. If the stored episode has a
        // show UUID, ShowStore resolves it to a show id; otherwise the episode's numeric show id
        // is used directly.
        episodeStore
                .loadEpisode(nowPlaying.getId())
                .flatMap(episode -> episode.getShowUuid() != null
                        ? ShowStore.get().getShowId(episode.getShowUuid())
                        : Observable.just(Long.valueOf(episode.getShowId())))
                .observeOn(Schedulers.mainThread())
                .subscribe(showId -> ShowActivity.open(this, showId, mNowPlayingAlbumArt));
    }

    // Handle slide up and slide down animations to the mini-player or expanded player.
    private class BottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
        }

        /**
         * The offset runs from 0 when collapsed to 1 when expanded; both helpers run on every
         * frame, collapse first.
         */
        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
            applyCollapseSlide(slideOffset);
            applyNowPlayingSlide(slideOffset);
        }
    }

    private void applyNowPlayingSlide(float slideOffset) {
        // Does nothing in layouts that lack any of these three views.
        if (mNowPlayingToolbar == null || mNowPlayingControls == null || mMiniPlayer == null) return;
        if (slideOffset > 0.0) {
            // The mini player fades out as the sheet opens; at offset 0.25 its alpha is 0.75.
            mMiniPlayer.setAlpha(1.0f - slideOffset);
        }
        // Because onSlide runs applyCollapseSlide first, at exactly 0.8 both helpers set a color
        // and this dark grey wins.
        if (slideOffset >= 0.8) {
            setStatusBarColor(ContextCompat.getColor(this, R.color.darkest_grey));
        }
        // Only an offset of exactly 1.0 counts as fully open; it comes from onSlide at full
        // expansion or from direct calls with 1.0.
        if (slideOffset == 1.0) {
            nowPlayingExpanded = true;
            mMiniPlayer.setVisibility(View.GONE);
            mNowPlayingToolbar.setAlpha(1.0f);
            if (RtlUtils.isLollipopOrLater()) {
                // The delayed transition has to begin before the visibility change for the toolbar
                // to slide in from the top.
                TransitionManager.beginDelayedTransition(mNowPlayingToolbar, new Slide(Gravity.TOP));
            }
            mNowPlayingToolbar.setVisibility(View.VISIBLE);
            if (RtlUtils.isLollipopOrLater()) {
                TransitionManager.beginDelayedTransition(mNowPlayingControls, new Slide(Gravity.BOTTOM));
            }
            mNowPlayingControls.setVisibility(View.VISIBLE);
        }
    }

    private void applyCollapseSlide(float slideOffset) {
        if (mNowPlayingToolbar == null || mNowPlayingControls == null || mMiniPlayer == null) return;
        // The toolbar's alpha follows the offset below full expansion, so at 0.5 it is half
        // transparent.
        if (slideOffset < 1.0) {
            mNowPlayingToolbar.setAlpha(slideOffset);
        }
        // At 0.8 or below the status bar uses the primary dark color at 80% alpha.
        if (slideOffset <= 0.8) {
            setStatusBarColor(ColorUtils.withAlpha(getPrimaryDarkColor(), 0.8f));
        }
        // Any offset under 0.05, such as 0.03, counts as collapsed: the expanded controls hide and
        // the mini player returns fully opaque.
        if (slideOffset < 0.05) {
            nowPlayingExpanded = false;
            mNowPlayingControls.setVisibility(View.INVISIBLE);
            mMiniPlayer.setAlpha(1.0f);
            mNowPlayingToolbar.setVisibility(View.GONE);
            if (RtlUtils.isLollipopOrLater()) {
                TransitionManager.beginDelayedTransition(mMiniPlayer, new Slide(Gravity.BOTTOM));
            }
            mMiniPlayer.setVisibility(View.VISIBLE);
        }
    }

    @Optional
    @OnClick(R.id.episode_details)
    void openEpisodeDetailsClick() {
        if (nowPlaying != null) {
            EpisodeDetailsDialogFragment.show(this, nowPlaying.getId());
        }
    }

    @Optional
    @OnClick(R.id.now_playing_art)
    void onNowPlayingArtClick() {
        openCurrentShow();
    }

    @Optional
    @OnClick({R.id.mini_player_play_pause, R.id.now_playing_pause_play})
    void onPlayClick() {
        togglePlayback();
    }

    @Optional
    @OnClick(R.id.now_playing_skip_back)
    void onSkipBackClick() {
        skipBack();
    }

    @Optional
    @OnClick(R.id.now_playing_skip_forward)
    void onSkipForwardClick() {
        skipForward();
    }

    @Optional
    @OnClick(R.id.now_playing_skip_to_next)
    void onPlayNextClick() {
        playNextEpisode();
    }

    @Optional
    @OnClick(R.id.expand_player)
    void onExpandPlayer() {
        // Any state other than expanded, including collapsed or settling, leads to expanding.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Optional
    @OnClick(R.id.now_playing_playback_speed)
    void onPlaybackSpeedClick() {
        if (nowPlaying != null) {
            final Context context = this;
            View content = LayoutInflater.from(context).inflate(R.layout.dialog_playback_speed, null);
            final SwitchCompat swShowDefault = (SwitchCompat) content.findViewById(R.id.show_default);
            final SeekBar seekBar = (SeekBar) content.findViewById(R.id.playback_speed_seekbar);
            final TextView speedValue = (TextView) content.findViewById(R.id.playback_speed_value);
            // The starting speed comes from the static cached state and defaults to 1.0 when none
            // is cached.
            float playbackSpeed = playbackState != null ? playbackState.getPlaybackSpeed() : 1.0f;
            speedValue.setText(DurationFormatter.formatSpeed(playbackSpeed, false));
            // convert speed to seekbar range (minimum 1).
            int progress = (int) ((playbackSpeed - 1.0f) * 10f);
            // Maps speed to the seek bar with a step of 0.1 above 1.0: 1.5 gives 5, and 1.25
            // truncates to 2.
            seekBar.setProgress(progress);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // The inverse mapping, so progress 5 gives 1.5; each user move sends the
                        // new speed to the session as a custom action right away.
                        float speed = 1 + (float) progress / 10f;
                        speedValue.setText(DurationFormatter.formatSpeed(speed, false));
                        if (mediaController != null && mediaController.getTransportControls() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putFloat("com.bridabex.PLAYBACK_SPEED", speed);
                            mediaController.getTransportControls().sendCustomAction("com.bridabex.SET_PLAYBACK_SPEED", bundle);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // Runs when the dialog closes, and cancel also routes here. With the switch on, the
            // final speed is stored for the show of the current episode; otherwise it goes to
            // AnalyticsPreferences.
            DialogInterface.OnDismissListener dismissListener = dialog -> {
                float speed = 1 + (float) seekBar.getProgress() / 10f;
                if (nowPlaying != null && swShowDefault.isChecked()) {
                    episodeStore.loadEpisode(nowPlaying.getId())
                            .observeOn(Schedulers.mainThread())
                            .subscribe(episode -> {
                                long id = episode.getShowId();
                                ShowStore.get().setPlaybackSpeed(id, speed);
                            });
                } else {
                    AnalyticsPreferences.setPlaybackSpeed(this, speed);
                }
            };
            // The positive button has no listener, so it only closes the dialog, which then
            // triggers the dismiss listener.
            new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                    .setView(content)
                    .setOnDismissListener(dismissListener)
                    .setOnCancelListener(dismissListener::onDismiss)
                    .setPositiveButton(R.string.close, null)
                    .show();
        }

    }

    @Override
    public void onControllerConnected() {
        super.onControllerConnected();
        // make sure preload is no longer running.
        if (preloadSubscription != null && !preloadSubscription.isUnsubscribed()) {
            // Cancels the database preload so its late emissions cannot replace art coming from
            // the session.
            timber.log.Timber.d("Cancelling preload from the database since we are connected to the controller");
            preloadSubscription.unsubscribe();
            preloadSubscription = null;
        }
        mediaController = MediaControllerCompat.getMediaController(this);
        // The callback is registered before the current values are read, and those values are then
        // pushed through it so the UI matches the session without waiting for a change.
        mediaController.registerCallback(mediaControllerCallback);
        MediaMetadataCompat metadata = mediaController.getMetadata();
        PlaybackStateCompat state = mediaController.getPlaybackState();
        if (metadata != null) {
            mediaControllerCallback.onMetadataChanged(metadata);
        }
        if (state != null) {
            mediaControllerCallback.onPlaybackStateChanged(state);
        }
    }

    @Override
    public void onControllerDisconnected() {
        super.onControllerDisconnected();
        // Clearing the controller makes every transport helper a no-op until the next connection.
        if (mediaController != null) {
            mediaController.unregisterCallback(mediaControllerCallback);
            mediaController = null;
        }
    }


    /**
     * Opens the expanded player if it's currently closed.
     */
    protected void showExpandedPlayer() {
        // Views are switched directly below instead of waiting for onSlide, so the player looks
        // expanded at once even if the sheet is still settling.
        if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            onExpandPlayer();
        }
        applyCollapseSlide(1.0f);
        applyNowPlayingSlide(1.0f);
        nowPlayingExpanded = true;
    }


    private final MediaControllerCompat.Callback mediaControllerCallback = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // Null updates are ignored; otherwise the static cache and playbackPositionMs are
            // updated before the UI hook runs.
            if (state != null) {
                MediaControllerActivity.playbackState = state;
                // The long position is narrowed to int for the later share and start_position
                // uses.
                playbackPositionMs = (int) state.getPosition();
                MediaControllerActivity.this.onPlaybackStateChanged(state);
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            if (metadata != null) {
                MediaControllerActivity.mediaMetadata = metadata;
                MediaControllerActivity.this.onMetadataChanged(metadata);
            }
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            // Any change to the session queue triggers a fresh load of the queue list.
            getSupportLoaderManager().restartLoader(QueueLoader.QUEUE_LOADER_ID, null, queueLoaderCallbacks);
        }
    };

    private void setupBottomSheet() {
        if (bottomSheet != null) {
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.setBottomSheetCallback(new BottomSheetCallback());
            // Starts collapsed; onCreate may then expand it from saved state.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            // The activity receives seek bar events and only commits a seek when the touch ends.
            mNowPlayingProgress.setOnSeekBarChangeListener(this);
        }
    }

    /**
     * Handles clicks to the mini player and main play button.
     */
    public void togglePlayback() {
        // The playback source is recorded before the controller check, so it is set even when
        // nothing ends up playing: 2 for ShowActivity, 1 for EpisodeDetailsActivity and 0
        // otherwise.
        if (this instanceof ShowActivity) {
            AnalyticsPreferences.setPlaybackSource(2);
        } else if (this instanceof EpisodeDetailsActivity) {
            AnalyticsPreferences.setPlaybackSource(1);
        } else {
            AnalyticsPreferences.setPlaybackSource(0);
        }
        if (mediaController == null || mediaController.getPlaybackState() == null) return;
        // With no session state yet (STATE_NONE), playback restarts from the cached media id; any
        // other state is toggled.
        if (mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_NONE) {
            playNowFromStart();
        }  else {
            togglePlayPause();
        }
    }

    protected void seekTo(int pendingProgress) {
        if (mediaController == null || mediaController.getTransportControls() == null) return;
        // The value is in milliseconds, since the seek bar's max is the duration in milliseconds.
        mediaController.getTransportControls().seekTo(pendingProgress);
    }

    protected void skipForward() {
        if (mediaController == null || mediaController.getTransportControls() == null) return;
        mediaController.getTransportControls().fastForward();
    }

    protected void skipBack() {
        if (mediaController == null || mediaController.getTransportControls() == null) return;
        mediaController.getTransportControls().rewind();
    }

    private void playNowFromStart() {
        if (mediaController == null || mediaController.getTransportControls() == null) return;
        MediaControllerCompat.TransportControls controls = mediaController.getTransportControls();
        Bundle bundle = new Bundle();
        // Only a positive position is passed on, so -1 or 0 leaves start_position out, while
        // 95,500 is sent.
        if (playbackPositionMs > 0)
            bundle.putInt("start_position", playbackPositionMs);
        // Replays the cached media id when there is one; otherwise it asks the session for a plain
        // play().
        if (mediaMetadata != null && mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) != null) {
            Uri uri = Uri.parse(mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
            controls.playFromUri(uri, bundle);
        } else {
            controls.play();
        }

    }

    private void togglePlayPause() {
        if (mediaController == null || mediaController.getTransportControls() == null) return;
        MediaControllerCompat.TransportControls controls = mediaController.getTransportControls();
        // Only STATE_PAUSED leads to play; every other state, including buffering, leads to pause.
        boolean isPaused = mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED;
        if (isPaused) {
            controls.play();
        } else {
            controls.pause();
        }
    }

    private void playNextEpisode() {
        if (mediaController == null || mediaController.getTransportControls() == null) return;
        MediaControllerCompat.TransportControls controls = mediaController.getTransportControls();
        controls.skipToNext();
    }

    public static void playEpisode(MediaControllerActivity activity, long episodeId) {
        // Static so other screens and adapters can start playback through any instance; it does
        // nothing without a controller.
        if (MediaControllerCompat.getMediaController(activity) != null) {
            DownloadManager.get(activity).getDownloadStatus(episodeId)
                    .observeOn(Schedulers.mainThread())
                    .subscribe(downloadStatus -> {
                        boolean playDownloadedOnly = AppPreferences.getInstance(activity)
                                .getBoolean(R.string.key_play_downloaded_only, false);
                        // Playback goes ahead when the status is 2, when the preference is off, or
                        // when there is no network; with the preference on, a network present and
                        // status 0, the settings dialog shows instead.
                        boolean enoughData = (downloadStatus == 2
                                || !playDownloadedOnly
                                || !NetworkUtils.hasNetworkConnection(activity));
                        if (enoughData) {
                            MediaControllerCompat.getMediaController(activity)
                                    .getTransportControls().playFromUri(DatabaseContract.buildEpisodeUri(episodeId), null);
                        } else {
                            new AlertDialog.Builder(activity)
                                    .setTitle(R.string.dialog_play_downloaded_only_title)
                                    .setMessage(R.string.dialog_play_downloaded_only_message)
                                    .setPositiveButton(R.string.button_go_to_settings, (dialog, which) -> SettingsActivity.open(activity))
                                    .setNegativeButton(R.string.close, null)
                                    .show();
                        }
                    }, throwable -> timber.log.Timber.e(throwable, "Error getting download status in playNow"));
        }
    }

    public static void enqueueEpisode(MediaControllerActivity activity, long episodeId) {
        if (MediaControllerCompat.getMediaController(activity) != null) {
            Bundle bundle = new Bundle();
            // The episode URI string serves as the media id; with no position extra the session
            // places the episode at its default spot.
            bundle.putString("com.bridabex.ENQUEUE_MEDIA_ID", DatabaseContract.buildEpisodeUri(episodeId).toString());
            MediaControllerCompat.getMediaController(activity)
                    .getTransportControls().sendCustomAction("com.bridabex.COMMAND_ENQUEUE", bundle);
            // Also reports the enqueue through ApiService.sendEvent; the result is ignored and
            // only errors are logged.
            ApiService.get().sendEvent(111, episodeId)
                    .observeOn(Schedulers.mainThread())
                    .subscribe(result -> {
                    }, throwable -> timber.log.Timber.e(throwable, "Error sending enqueue event"));
        }
    }

    public static void addEpisodeToPlaylist(MediaControllerActivity activity, long episodeId) {
        PlaylistAddDialog.newInstance(episodeId, activity).show(activity.getSupportFragmentManager(), "ADD");
    }

    public static void removeEpisodeFromPlaylist(MediaControllerActivity activity, long episodeId) {
        BridaBexApp.getAnalytics()
                .logEvent("remove_from_playlist");
        // A sync is requested only if the store reports that a row was actually removed.
        PlaylistStore.get(activity).remove(episodeId)
                .observeOn(Schedulers.mainThread())
                .subscribe(removed -> {
                    if (removed) {
                        timber.log.Timber.w("Episode removed from playlist");
                        BridaBexApp.getSyncManager().requestSync();
                    }
                }, throwable -> timber.log.Timber.e(throwable, "Error removing episode from playlist"));
    }

    public static void markEpisodeListened(MediaControllerActivity activity, long episodeId) {
        EpisodeStore.get(activity)
                .markListened(episodeId)
                .observeOn(Schedulers.mainThread())
                .subscribe();
    }

    public static void markEpisodeUnlistened(MediaControllerActivity activity, long episodeId) {
        EpisodeStore.get(activity)
                .markUnlistened(episodeId)
                .observeOn(Schedulers.mainThread())
                .subscribe();
    }

    /**
     * Identical to unfollowShow except that it passes priority 2 rather than -2 with the given id.
     */
    public static void followShow(MediaControllerActivity activity, long episodeId) {
        ShowStore.get(activity)
                .setPriority(episodeId, 2)
                .observeOn(Schedulers.mainThread())
                .subscribe(result -> timber.log.Timber.d("Followed/Unfollowed %s", result),
                        throwable -> timber.log.Timber.e(throwable, "Error in changePriority"));
    }

    public static void unfollowShow(MediaControllerActivity activity, long episodeId) {
        ShowStore.get(activity)
                .setPriority(episodeId, -2)
                .observeOn(Schedulers.mainThread())
                .subscribe(result -> timber.log.Timber.d("Followed %s", result),
                        throwable -> timber.log.Timber.e(throwable, "Error in changePriority"));
    }

    public static void openShowWithArt(MediaControllerActivity activity, long episodeId, ImageView view) {
        // Forwards the id and the shared image view straight to ShowActivity.open.
        ShowActivity.open(activity, episodeId, view);
    }

    public static void showEpisodeDetails(MediaControllerActivity activity, long episodeId) {
        EpisodeDetailsDialogFragment.show(activity, episodeId);
    }

    protected void showSnackbar(int resId, int actionResId, View.OnClickListener action) {
        if (mSnackBar != null) {
            Snackbar snackbar = Snackbar.make(mSnackBar, resId, Snackbar.LENGTH_LONG);
            // An actionResId of -1 or a null listener leaves the snackbar without an action
            // button.
            if (actionResId != -1 && action != null) {
                snackbar.setAction(actionResId, action);
            }
            snackbar.show();
        }
    }

    protected void showSnackbarMessage(int resId) {
        showSnackbar(resId, -1, null);
    }

    @Override
    public void onPlaylistItemAdded() {
        // The snackbar's action opens the playlist screen.
        showSnackbar(R.string.toast_added_to_playlist, R.string.action_view_playlist, v -> PlaylistActivity.open(this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartPlaybackEvent(StartPlaybackEvent event) {
        // An id of -1 toggles the current playback; any other id starts that episode through
        // playEpisode.
        if (event.episodeId == -1L) {
            togglePlayback();
        } else {
            playEpisode(this, event.episodeId);
        }
    }


    /**
     * Posted on EventBus and handled by onStartPlaybackEvent while the activity is resumed.
     */
    public static class StartPlaybackEvent {
        final long episodeId;

        public StartPlaybackEvent(long episodeId) {
            this.episodeId = episodeId;
        }
    }

    static class QueueItemMoveEvent {
        final long episodeId;
        final int queuePosition;

        QueueItemMoveEvent(long episodeId, int queuePosition) {
            this.episodeId = episodeId;
            this.queuePosition = queuePosition;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueItemMoveEvent(QueueItemMoveEvent event) {
        Bundle bundle = new Bundle();
        // Moving a row is sent as an enqueue of the same media id at its new position.
        bundle.putInt("com.bridabex.ENQUEUE_AT_POSITION", event.queuePosition);
        bundle.putString("com.bridabex.ENQUEUE_MEDIA_ID", DatabaseContract.buildEpisodeUri(event.episodeId).toString());
        mediaController.getTransportControls().sendCustomAction("com.bridabex.COMMAND_ENQUEUE", bundle);
    }

    static class QueueItemRemovedEvent {
        final long episodeId;
        final int queuePosition;

        QueueItemRemovedEvent(long episodeId, int queuePosition) {
            this.episodeId = episodeId;
            this.queuePosition = queuePosition;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueItemRemovedEvent(QueueItemRemovedEvent event) {
        Bundle bundle = new Bundle();
        bundle.putLong("com.bridabex.DEQUEUE_ITEM_ID", event.episodeId);
        // Removes the item from the session queue by episode id; undo sends it back with the same
        // enqueue action at its original position.
        mediaController.getTransportControls().sendCustomAction("com.bridabex.DEQUEUE", bundle);

        // Shown inside the now-playing coordinator, so it appears over the expanded player.
        Snackbar.make(mNowPlayingSnackbar, R.string.toast_removed_from_queue, Snackbar.LENGTH_LONG)
                .setAction(R.string.toast_undo, v -> {
                    Bundle undoBundle = new Bundle();
                    undoBundle.putString("com.bridabex.ENQUEUE_MEDIA_ID", DatabaseContract.buildEpisodeUri(event.episodeId).toString());
                    undoBundle.putInt("com.bridabex.ENQUEUE_AT_POSITION", event.queuePosition);
                    mediaController.getTransportControls().sendCustomAction("com.bridabex.COMMAND_ENQUEUE", undoBundle);
                })
                .show();
    }

    static class EpisodeClickEvent {
        final long episodeId;

        EpisodeClickEvent(long episodeId) {
            this.episodeId = episodeId;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEpisodeClickEvent(EpisodeClickEvent event) {
        EpisodeDetailsDialogFragment.show(this, event.episodeId);
    }

    static class EpisodeArtClickEvent {
        final long episodeId;
        final ImageView imageView;

        EpisodeArtClickEvent(long episodeId, ImageView imageView) {
            this.episodeId = episodeId;
            this.imageView = imageView;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEpisodeArtClickEvent(EpisodeArtClickEvent event) {
        ShowActivity.open(this, event.episodeId, event.imageView);
    }

    /**
     * The Handler is created while the activity is being built, so change callbacks run on that
     * thread's looper.
     */
    private final ContentObserver queueObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // The single-argument form is forwarded so both callback variants share one path.
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            timber.log.Timber.d("Changed detected");
            // A database change may affect both the current episode's download icon and the queue
            // contents.
            loadDownloadStatus();
            getSupportLoaderManager().restartLoader(QueueLoader.QUEUE_LOADER_ID, null, queueLoaderCallbacks);
        }
    };

    private final LoaderManager.LoaderCallbacks<List<Episode>> queueLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<Episode>>() {
        @Override
        public Loader<List<Episode>> onCreateLoader(int id, Bundle args) {
            return new QueueLoader(MediaControllerActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<List<Episode>> loader, List<Episode> data) {
            // The queue section hides when the loader returns null or zero episodes, and shows for
            // one or more.
            queueAdapter.setEpisodes(data);
            mQueueSection.setVisibility(data == null || data.size() == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onLoaderReset(Loader<List<Episode>> loader) {
            // An empty list makes the adapter drop the loader's data once that data is no longer
            // valid.
            queueAdapter.setEpisodes(new ArrayList<Episode>(0));
        }
    };

    /**
     * Return the Layout ID to load.
     **/
    @LayoutRes
    protected abstract int getLayoutId();
}
