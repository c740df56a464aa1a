/*
 * Abstract base activity that turns UI and EventBus events into media session commands and keeps a
 * now-playing bottom sheet in step with the playback service. A MediaControllerCompat is attached
 * in onMediaControllerConnected and cleared on disconnect. While attached, mediaCallback writes
 * playback state and metadata into static caches shared by every instance, then forwards them to
 * the DashboardSheetFragment. Subscriber methods map events onto transport controls, custom
 * actions with Bundle extras, or Rx model calls that deliver on the main thread. onCreate binds
 * the layout and sheet, onStart registers a content observer and broadcast receiver and replays
 * the cached state, and onStop unregisters both.
 */
package com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.Optional;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.bridabex.android.R;
import com.bridabex.android.BridaBexApp;
import com.bridabex.android.analytics.AnalyticsHelper;
import com.bridabex.android.event.ActionItem;
import com.bridabex.android.event.AlbumArtHolder;
import com.bridabex.android.event.AuthEvent;
import com.bridabex.android.event.BookmarkItem;
import com.bridabex.android.event.ContentSectionHolder;
import com.bridabex.android.event.CountHolder;
import com.bridabex.android.event.DurationHolder;
import com.bridabex.android.event.EnabledFlag;
import com.bridabex.android.event.EpisodeIdList;
import com.bridabex.android.event.EpisodeSeekEvent;
import com.bridabex.android.event.FeedUrlHolder;
import com.bridabex.android.event.FolderContainer;
import com.bridabex.android.event.HearmarkHolder;
import com.bridabex.android.event.MiniPlayerShowLoadingEvent;
import com.bridabex.android.event.NetworkStateEvent;
import com.bridabex.android.event.OffsetHolder;
import com.bridabex.android.event.OffsetProvider;
import com.bridabex.android.event.PlayEvent;
import com.bridabex.android.event.PlaybackDurationProvider;
import com.bridabex.android.event.PlaybackModes;
import com.bridabex.android.event.PlaybackStartRequest;
import com.bridabex.android.event.PositionHolder;
import com.bridabex.android.event.PositionProvider;
import com.bridabex.android.event.ScreenOpenEvent;
import com.bridabex.android.event.SeekPosition;
import com.bridabex.android.event.SpeedSettings;
import com.bridabex.android.bus.events.StationIdHolder;
import com.bridabex.android.event.TimedFlag;
import com.bridabex.android.event.TimestampHolder;
import com.bridabex.android.event.TimestampedCount;
import com.bridabex.android.event.VolumeHolder;
import com.bridabex.android.database.DatabaseContract;
import com.bridabex.android.helper.AppPrefHelper;
import com.bridabex.android.helper.CrashReportingKt;
import com.bridabex.android.helper.DialogHelper;
import com.bridabex.android.helper.IntentHelper;
import com.bridabex.android.helper.NetworkHelperKt;
import com.bridabex.android.helper.ResourceCloser;
import com.bridabex.android.helper.UserPrefHelper;
import com.bridabex.android.model.DownloadModel;
import com.bridabex.android.model.EpisodeModel;
import com.bridabex.android.model.FolderModel;
import com.bridabex.android.model.PodcastModel;
import com.bridabex.android.model.SectionedOpmlModel;
import com.bridabex.android.model.UserPlaylistModel;
import com.bridabex.android.model.UserScoreModel;
import com.bridabex.android.model.object.OpmlContentNode;
import com.bridabex.android.model.object.OpmlContentSection;
import com.bridabex.android.model.object.Podcast;
import com.bridabex.android.sync.StationsSyncController;
import com.bridabex.android.sync.groups.SyncGroupBuilder;
import com.bridabex.android.sync.SyncPriority;
import com.bridabex.android.ui.abstracts.activity.MediaBrowserActivity;
import com.bridabex.android.ui.dialogs.EpisodeDetailsDialogFragment;
import com.bridabex.android.ui.dialogs.ugc_playlist.PlaylistAddDialog;
import com.bridabex.android.ui.main.HomeActivity;
import com.bridabex.android.ui.opml.OpmlCollectionActivity;
import com.bridabex.android.ui.opml.StationFolderCollectionActivity;
import com.bridabex.android.ui.playlist.PlaylistActivity;
import com.bridabex.android.ui.settings.SettingsActivity;
import com.bridabex.android.ui.show.ShowActivity;
import com.bridabex.android.util.SchedulerTransformers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class MediaControllerActivity extends MediaBrowserActivity implements Toolbar.OnMenuItemClickListener,
        PlaylistAddDialog.AddListener, SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Static, so it outlives a single activity: a newly started screen can replay the last known
   * state in onStart before its own controller connects.
   */
  private static PlaybackStateCompat playbackState;
  /**
   * Static metadata cache, compared by hashCode in onMetadataChanged. Several handlers read
   * episode and podcast ids from it, so it can be null before any metadata has arrived.
   */
  private static MediaMetadataCompat nowPlayingMetadata;
  /**
   * Assigned only in setupBottomSheet, which runs only when the dashboard fragment exists.
   * expandNowPlaying, onExpandPlayer and onOpenQueueSheetEvent use it without a null check.
   */
  public BottomSheetBehavior bottomSheetBehavior;

  /**
   * Non-null only between onMediaControllerConnected and onMediaControllerDisconnected. The
   * guarded helpers check it, but several custom-action senders assume it is set.
   */
  protected MediaControllerCompat mediaController;
  /**
   * Looked up by id in onCreate and null when the layout has no now_playing_bottom_sheet fragment,
   * which is why most callbacks check it first.
   */
  DashboardSheetFragment dashboardFragment;
  public AppPrefHelper appPrefsHelper;
  public UserPrefHelper appSettings;


  /**
   * Parsed from the metadata media-id URI in onMetadataUpdated. It stays -1 until such metadata
   * arrives, and the menu add-to-playlist and share actions use it as is.
   */
  private long currentEpisodeId = -1;

  /**
   * Rebuilds the whole activity when the remote-config refresh broadcast arrives. It is registered
   * in onStart and unregistered in onStop, so it only fires while the activity is started.
   */
  private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      recreate();
    }
  };

  /**
   * The no-argument Handler binds to the looper of the thread building the activity, which is the
   * main thread, so the refresh below runs there. Registered in onStart on
   * DatabaseContract.CONTENT_URI including descendants, so any change under that URI refreshes the
   * dashboard pages.
   */
  private final ContentObserver nowPlayingObserver = new ContentObserver(new Handler()) {
    @Override
    public void onChange(boolean selfChange) {
      // The one-argument overload forwards with a null URI so that both framework entry points
      // share a single implementation.
      onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
      if (dashboardFragment != null) {
        timber.log.Timber.d("Changed detected");
        dashboardFragment.refreshPages();
      }
    }
  };

  private final MediaControllerCompat.Callback mediaCallback = (new MediaControllerCompat.Callback() {
    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
      // The static cache is written before notifying, because onPlaybackStateUpdated forwards the
      // static field rather than its parameter.
      playbackState = state;
      onPlaybackStateUpdated(playbackState);
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
      // Only propagate metadata that differs from the cached copy
      boolean updateNeeded;
      if (metadata == null) {
        updateNeeded = nowPlayingMetadata != null;
      } else {
        // Example: cache holds M1 and the new metadata M2 has the same hashCode, so nothing is
        // forwarded; a different hash replaces the cache and calls onMetadataUpdated. A null
        // metadata counts as a change only when the cache was non-null.
        updateNeeded = nowPlayingMetadata == null || nowPlayingMetadata.hashCode() != metadata.hashCode();
      }
      if (updateNeeded) {
        nowPlayingMetadata = metadata;
        onMetadataUpdated(metadata);
      }
    }
  });

  /**
   * Layout passed to setContentView in onCreate. It must be set before ButterKnife.bind and before
   * the bottom-sheet fragment lookup, both of which read the inflated views.
   */
  protected abstract int getLayoutResId();

  /**
   * Like fastForward, rewind and skipToNext, this silently does nothing while no controller is
   * attached.
   */
  protected void seekTo(long positionMs) {
    if (mediaController != null && mediaController.getTransportControls() != null) {
      mediaController.getTransportControls().seekTo(positionMs);
    }
  }

  protected void fastForward() {
    if (mediaController != null && mediaController.getTransportControls() != null) {
      mediaController.getTransportControls().fastForward();
    }
  }

  protected void rewind() {
    if (mediaController != null && mediaController.getTransportControls() != null) {
      mediaController.getTransportControls().rewind();
    }
  }

  public void skipToNext() {
    if (mediaController != null && mediaController.getTransportControls() != null) {
      mediaController.getTransportControls().skipToNext();
    }
  }

  /**
   * Not guarded: calling before the controller connects throws a NullPointerException. The podcast
   * id travels to the service as a long extra on the binge custom action.
   */
  protected void startBingePodcast(long podcastId) {
    Bundle extras = new Bundle();
    extras.putLong("com.bridabex.BINGE_PODCAST_ID", podcastId);
    mediaController.getTransportControls().sendCustomAction("com.bridabex.CUSTOM_BINGE_PODCAST", extras);
  }

  /**
   * putLong unboxes stationId, so a null id throws NullPointerException.
   */
  protected void playStation(Long stationId) {
    Bundle args = new Bundle();
    args.putLong("com.bridabex.EXTRA_STATION_ID", stationId);
    mediaController.getTransportControls().sendCustomAction("com.bridabex.CUSTOM_PLAY_STATION", args);
  }

  /**
   * Unlike enqueueing, the id is sent as a raw long under the dequeue key. With showUndo, the
   * posted ActionItem's undo re-enqueues the same id at the saved position.
   */
  protected void dequeueItem(long mediaId, final Integer position, final boolean showUndo) {
    Bundle args = new Bundle();
    args.putLong("com.bridabex.DEQUEUE_ITEM_ID", mediaId);
    mediaController.getTransportControls().sendCustomAction("com.bridabex.DEQUEUE", args);
    if (showUndo) {
      // The undo passes showUndo false, so undoing does not post another undo toast. The
      // re-enqueue still goes through enqueueItem and records a score transaction.
      EventBus.getDefault().post(new ActionItem(R.string.toast_episode_dequeued, R.string.toast_undo, v -> enqueueItem(mediaId, position, false)));
    }
  }

  /**
   * Appends to the queue (no position) and offers an undo toast.
   */
  protected void enqueue(long mediaId) {
    enqueueItem(mediaId, null, true);
  }

  /**
   * Inserts as the next item (no position) and offers an undo toast.
   */
  protected void enqueueNext(long mediaId) {
    enqueueNextAt(mediaId, null, true);
  }

  /**
   * showUndo only controls the undo toast. The score transaction is
   * recorded on every call.
   */
  protected void enqueueNextAt(long mediaId, Integer position, boolean showUndo) {
    // The episode is sent as its content URI string built by DatabaseContract, not as a raw long
    // as in dequeueItem.
    Bundle args = new Bundle();
    String mediaIdString = DatabaseContract.buildEpisodeUri(mediaId).toString();
    args.putString("com.bridabex.ENQUEUE_MEDIA_ID", mediaIdString);
    // The position extra is optional; when null the key is absent and the service decides where
    // the item goes.
    if (position != null) {
      args.putInt("com.bridabex.ENQUEUE_AT_POSITION", position);
    }
    mediaController.getTransportControls().sendCustomAction("com.bridabex.COMMAND_ENQUEUE_NEXT", args);
    if (showUndo) {
      EventBus.getDefault().post(new ActionItem(R.string.toast_episode_queued, R.string.toast_undo, v -> dequeueItem(mediaId, position, false)));
    }
    // Fire-and-forget: the emitted score is discarded and errors are only logged through Timber.
    UserScoreModel.getInstance(this).recordEpisodeTransaction(111, mediaId)
            .compose(SchedulerTransformers.newThreadToMain())
            .subscribe(score -> { }, timber.log.Timber::e);
  }

  /**
   * Same extras as enqueueNextAt but a different command constant. It also posts a dequeue undo
   * and records the same score transaction.
   */
  protected void enqueueItem(long mediaId, Integer position, final boolean showUndo) {
    Bundle args = new Bundle();
    String mediaIdString = DatabaseContract.buildEpisodeUri(mediaId).toString();
    args.putString("com.bridabex.ENQUEUE_MEDIA_ID", mediaIdString);
    if (position != null) {
      args.putInt("com.bridabex.ENQUEUE_AT_POSITION", position);
    }
    mediaController.getTransportControls().sendCustomAction("com.bridabex.COMMAND_ENQUEUE", args);
    if (showUndo) {
      EventBus.getDefault().post(new ActionItem(R.string.toast_episode_queued, R.string.toast_undo, v -> dequeueItem(mediaId, position, false)));
    }
    UserScoreModel.getInstance(this).recordEpisodeTransaction(111, mediaId)
            .compose(SchedulerTransformers.newThreadToMain())
            .subscribe(score -> { }, timber.log.Timber::e);
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Only the parameter is logged; the dashboard receives the static cache, which is the same
   * object when this is called from mediaCallback.
   */
  protected void onPlaybackStateUpdated(PlaybackStateCompat playbackState) {
    timber.log.Timber.d("onPlaybackStateUpdated %s", playbackState);
    if (dashboardFragment != null) {
      dashboardFragment.getMediaControllerCallback().onPlaybackStateChanged(MediaControllerActivity.playbackState);
    }
  }

  protected void onMetadataUpdated(MediaMetadataCompat metadata) {
    timber.log.Timber.d("onMetadataUpdated %s", metadata);
    // Metadata without a media id returns early, leaving currentEpisodeId and the dashboard on
    // their previous values.
    if (metadata == null || !metadata.getBundle().containsKey(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)) {
      return;
    }
    Uri md = Uri.parse(metadata.getBundle().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
    timber.log.Timber.d("onMetadataUpdated %s", md);
    // ContentUris.parseId reads the last path segment as a long, so a media id ending in /42 gives
    // 42. A non-numeric last segment throws NumberFormatException.
    currentEpisodeId = ContentUris.parseId(md);

    if (dashboardFragment != null) {
      dashboardFragment.getMediaControllerCallback().onMetadataChanged(nowPlayingMetadata);
    }
  }

  /**
   * Toggles playback from the cached state. STATE_NONE goes to resumeOrRestore, which then takes
   * its resumeFromMetadata branch, so there is no recursion. PAUSED plays, and every other state
   * pauses. It assumes playbackState is non-null.
   */
  private void resumePlayback() {
    if (mediaController == null || mediaController.getTransportControls() == null) {
      return;
    }
    if (playbackState.getState() == PlaybackStateCompat.STATE_NONE) {
      resumeOrRestore();
    } else {
      // Example: STATE_STOPPED or STATE_BUFFERING is not PAUSED, so the toggle sends pause rather
      // than play.
      boolean paused = playbackState.getState() == PlaybackStateCompat.STATE_PAUSED;
      MediaControllerCompat.TransportControls controls = mediaController.getTransportControls();
      if (paused) {
        controls.play();
      } else {
        controls.pause();
      }
    }
  }

  @SuppressLint("WrongConstant")
  public void openShowForEpisode() {
    if (nowPlayingMetadata == null) {
      return;
    }
    // The episode id comes from a long extra in the cached metadata. The episode's source podcast
    // id is preferred unless it is -1, and the show is opened on the main thread. No error handler
    // is attached.
    EpisodeModel.getInstance(this).getEpisode(nowPlayingMetadata.getLong("com.bridabex.android.EPISODE_ID"))
            .map(result -> {
              if (result.getSourcePodcastId() != -1) {
                return result.getSourcePodcastId();
              }
              return result.getPodcastId();
            })
            .compose(SchedulerTransformers.newThreadToMain())
            .subscribe(result -> openShowWithImage(this, result.longValue(), null));
  }

  /**
   * Cold start from the cached metadata, flagged with cold_resume. It dereferences
   * dashboardFragment without a check, so it needs the sheet fragment to exist.
   */
  private void resumeFromMetadata() {
    if (mediaController == null || mediaController.getTransportControls() == null) {
      return;
    }
    MediaControllerCompat.TransportControls controls = mediaController.getTransportControls();

    Bundle extras = new Bundle();
    extras.putBoolean("cold_resume", true);
    // A zero or negative position omits start_position entirely, leaving the start point to the
    // service.
    if (dashboardFragment.getPlayPosition() > 0) {
      extras.putLong("start_position", dashboardFragment.getPlayPosition());
    }
    // Replays the cached media id URI; with no cached media id a plain play() is sent instead.
    if (nowPlayingMetadata != null && nowPlayingMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) != null) {
      controls.playFromUri(Uri.parse(nowPlayingMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)), extras);
    } else {
      controls.play();
    }
  }

  /**
   * Records entry point 2 for ShowActivity and 0 otherwise, then chooses between the toggle and a
   * cold start. The background-sync prompt is offered only when it has not been shown before and
   * sync is currently off.
   */
  protected void resumeOrRestore() {
    if (mediaController == null) {
      return;
    }
    if (this instanceof ShowActivity) {
      appPrefsHelper.setPlaybackUIEntryPoint(2);
    } else {
      appPrefsHelper.setPlaybackUIEntryPoint(0);
    }
    // A null or STATE_NONE state means the service has nothing loaded, so playback is rebuilt from
    // cached metadata instead of toggled.
    if (playbackState != null && playbackState.getState() != PlaybackStateCompat.STATE_NONE) {
      resumePlayback();
    } else {
      resumeFromMetadata();
    }
    if (!appPrefsHelper.getPromptedForBgSync() && !appSettings.backgroundSyncEnabled()) {
      DialogHelper.showBackgroundSyncPrompt(this, () -> appSettings.enableBackgroundSync());
    }
  }

  /**
   * Sends the add-hearmark action flagged as coming from the app UI. The first-hearmark prompt is
   * then shown until its setter, passed as the callback, records that it was seen.
   */
  @Optional
  void onAddHearmark() {
    Bundle extras = new Bundle();
    extras.putBoolean("com.bridabex.FROM_APP_UI", true);
    mediaController.getTransportControls().sendCustomAction("com.bridabex.COMMAND_ADD_HEARMARK_ACTION", extras);
    if (!appPrefsHelper.getPromptedForFirstHearmark()) {
      DialogHelper.showFirstHearmarkPrompt(this, appPrefsHelper::setPromptedForFirstHearmark);
    }
  }

  /**
   * onExpandPlayer toggles, so it is called only when the sheet is not already expanded. The slide
   * offset is forced to 1 either way so the dashboard draws fully open.
   */
  public void expandNowPlaying() {
    if (bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
      onExpandPlayer();
    }
    dashboardFragment.updateSheetSlideOffset(1f);
  }

  @Override
  public void onBackPressed() {
    // Copied to a local before the null check and the call that follows.
    DashboardSheetFragment fragment = this.dashboardFragment;
    if (fragment != null && fragment.isNowPlayingExpanded()) {
      // When the dashboard reports the player as expanded, Back toggles the sheet instead of
      // leaving the activity.
      onExpandPlayer();
    } else {
      super.onBackPressed();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEpisodeSeekEvent(EpisodeSeekEvent event) {
    seekTo(event.getSeekToMs());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onAddToQueue(PositionHolder event) {
    enqueue(event.getEpisodeId());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onAddToQueueBeginning(OffsetHolder event) {
    enqueueNext(event.getEpisodeId());
  }

  /**
   * Unlike the menu share action, this passes -1 instead of the player's current position.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEpisodeShareClickEvent(SeekPosition event) {
    shareEpisode(this, event.episodeId, -1);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEpisodeMarkedHeard(PlaybackDurationProvider duration) {
    duration.getDuration();
    throw null;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEpisodeMarkedUnheard(OffsetProvider offset) {
    offset.getOffset();
    throw null;
  }

  /**
   * The one-element array lets the flatMap lambda store the episode's previous dismiss reason for
   * the undo lambda, since locals captured by lambdas must be effectively final. The undo restores
   * that reason rather than calling an unheard method.
   */
  public static void markEpisodeHeard(MediaControllerActivity activity, final long episodeId) {
    final int[] prevReason = new int[1];
    EpisodeModel episodeModel = EpisodeModel.getInstance(activity);
    episodeModel.getEpisode(episodeId)
            .flatMap(result -> {
              prevReason[0] = result.getDismissReason();
              return episodeModel.setEpisodeManuallyHeard(episodeId);
            })
            .compose(SchedulerTransformers.newThreadToMain())
            .subscribe(result -> {
              // Posted only after setEpisodeManuallyHeard emits; there is no error callback, so a
              // failed update shows no toast.
              EventBus.getDefault().post(new ActionItem(R.string.toast_marked_heard, R.string.toast_undo,
                      v -> EpisodeModel
                              .getInstance(activity)
                              .changeEpisodeDismissReason(episodeId, prevReason[0])
                              .compose(SchedulerTransformers.newThreadToMain())
                              .subscribe()));
            });
  }

  /**
   * Mirror of markEpisodeHeard: the dismiss reason captured before setEpisodeUnheard is what the
   * undo restores.
   */
  public static void markEpisodeUnheard(MediaControllerActivity activity, final long episodeId) {
    final int[] prevReason = new int[1];
    EpisodeModel episodeModel = EpisodeModel.getInstance(activity);
    episodeModel.getEpisode(episodeId)
            .flatMap(result -> {
              prevReason[0] = result.getDismissReason();
              return episodeModel.setEpisodeUnheard(episodeId);
            })
            .compose(SchedulerTransformers.newThreadToMain())
            .subscribe(result -> {
              EventBus.getDefault().post(new ActionItem(R.string.toast_marked_unheard, R.string.toast_undo,
                      v -> EpisodeModel
                              .getInstance(activity)
                              .changeEpisodeDismissReason(episodeId, prevReason[0])
                              .compose(SchedulerTransformers.newThreadToMain())
                              .subscribe()));
            });
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onOpenOpmlContentEvent(HearmarkHolder event) {
    // The node URL is passed for both parameters of openWithUrl.
    OpmlCollectionActivity.openWithUrl(this, event.opmlNode.getUrl(), event.opmlNode.getUrl());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSectionPlaybackUpdatedEvent(DurationHolder event) {
    playStation(event.stationId);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEpisodeClickEvent(TimestampHolder event) {
    showEpisodeDetails(event.episodeId);
  }

  /**
   * Sends the complete new order as a long array under the enqueue media-id key with the reorder
   * command; a missing controller throws.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onQueueUpdatedEvent(EpisodeIdList event) {
    Bundle extras = new Bundle();
    extras.putLongArray("com.bridabex.ENQUEUE_MEDIA_ID", event.getEpisodeIds());
    mediaController.getTransportControls().sendCustomAction("com.bridabex.CUSTOM_COMMAND_REORDER", extras);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onQueueItemMoveEvent(PositionProvider event) {
    Bundle extras = new Bundle();
    event.getPosition();
    throw null;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onQueueItemRemovedEvent(TimestampedCount event) {
    // Removal keeps the item's position so the undo toast can put it back in the same slot.
    dequeueItem(event.getEpisodeId(), event.position, true);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPlayFromQueueEvent(ScreenOpenEvent event) {
    // The play-queue action carries no extras.
    mediaController.getTransportControls().sendCustomAction("com.bridabex.CUSTOM_PLAY_QUEUE", null);
  }

  /**
   * Stores the skip-silence choice only; the service gets it through onSkipSilenceUpdatedEvent.
   * Per show: the source podcast id wins when positive, else the podcast id
   * (MediaMetadataCompat.getLong yields 0 for a missing key). Example: source 0, podcast 7 stores
   * for 7. Otherwise the global preference is set.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  @SuppressLint("WrongConstant")
  public void onSkipSilenceSetEvent(final PlaybackModes event) {
    if (nowPlayingMetadata != null && event.getApplyForShow()) {
      final long podcastId = nowPlayingMetadata.getLong("com.bridabex.android.CUSTOM_PODCAST_ID");
      final long childId = nowPlayingMetadata.getLong("com.bridabex.android.CUSTOM_SOURCE_PODCAST_ID");
      final long id = childId > 0 ? childId : podcastId;
      boolean newValue = event.getSkipSilence();
      PodcastModel.getInstance(this).setSkipSilenceValue(id, newValue);
    } else {
      AppPrefHelper.getInstance(this).setSkipSilenceValue(event.getSkipSilence());
    }
  }

  /**
   * Looks up the podcast by feed URL. If it is known, binge playback starts with its id. If not, a
   * silent, non-full, IMPATIENT sync is started and the map emits null, so the subscriber skips.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onStartContinuousPlaybackEvent(FeedUrlHolder event) {
    final String feedUrl = event.feedUrl;
    PodcastModel.getInstance(this).getPodcastByUrl(feedUrl)
            .map(result -> {
              if (result == null) {
                // Podcast is unknown locally: sync it first and retry once the sync reports back
                SyncGroupBuilder builder = new SyncGroupBuilder(getApplicationContext());
                builder.setFeedUrl(feedUrl);
                builder.setFullSync(false);
                builder.setSilent(true);
                builder.setPriority(SyncPriority.IMPATIENT);
                // The listener re-runs this whole handler with the same event when the sync
                // reports that it has started, so the lookup is repeated at that point.
                builder.setListener(new ContinuousPlaybackListener(this, event));
                builder.build().start();
              }
              return result;
            })
            .compose(SchedulerTransformers.newThreadToMain())
            .subscribe(result -> {
              // Null here means a sync was started instead; only a found podcast triggers binge
              // playback.
              if (result != null) startBingePodcast(result.getId());
            });
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPlayerCommandEvent(CountHolder command) {
    // Command values: 1 resume or restore, 2 skip to next, 3 rewind, 4 fast-forward, 5 add a
    // hearmark. Any other value is ignored.
    switch (command.count) {
      case 1:
        resumeOrRestore();
        break;
      case 2:
        skipToNext();
        break;
      case 3:
        rewind();
        break;
      case 4:
        fastForward();
        break;
      case 5:
        onAddHearmark();
        break;
    }
  }

  /**
   * A null episode id resumes or restores. An id matching the cached EPISODE_ID toggles play and
   * pause. Otherwise, with a guid the source episode is resolved first and its id played; without
   * one the given id is played.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  @SuppressLint("WrongConstant")
  public void onStartPlaybackEvent(PlayEvent event) {
    Long episodeId = event.episodeId;
    String guid = event.guid;
    if (episodeId == null) {
      resumeOrRestore();
      return;
    }
    // The boxed Long is unboxed for a numeric comparison. Example: cached EPISODE_ID 42 and event
    // 42 toggle; with no metadata the right side is -1, so any real id starts new playback.
    if (event.episodeId == (nowPlayingMetadata != null && nowPlayingMetadata.containsKey("com.bridabex.android.EPISODE_ID") ? nowPlayingMetadata.getLong("com.bridabex.android.EPISODE_ID") : -1)) {
      resumePlayback();
    } else {
      if (guid != null) {
        EpisodeModel.getInstance(this).getSourceEpisode(guid, event.podcastId)
                .compose(SchedulerTransformers.newThreadToMain())
                .subscribe(episode -> playEpisode(this, episode.getId()),
                        CrashReportingKt::logExceptionToApp);
      } else {
        playEpisode(this, event.episodeId);
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onStartSleepTimerEvent(TimedFlag event) {
    // The sleep time and the end-of-episode flag are both sent; interpreting them is left to the
    // service.
    Bundle extras = new Bundle();
    extras.putLong("com.bridabex.SLEEP_TIME", event.getTime());
    extras.putBoolean("com.bridabex.SLEEP_TIME_END_OF_EPISODE", event.getEnabled());
    mediaController.getTransportControls().sendCustomAction("com.bridabex.COMMAND_START_SLEEP_TIMER", extras);
  }

  /**
   * Plays with no extra arguments, so the service uses its defaults.
   */
  public static void playEpisode(MediaControllerActivity activity, final long episodeId) {
    playNow(activity, episodeId, null);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPlayEpisodeEvent(PlaybackStartRequest event) {
    Bundle b = new Bundle();
    // autoPlay is sent unchanged under the pause_after_prepare key.
    b.putBoolean("pause_after_prepare", event.autoPlay);
    playNow(this, event.episodeId, b);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onShowExplore(AuthEvent event) {
    // HomeActivity does nothing here; any other screen navigates up to it with the explore intent
    // action.
    if (!(this instanceof HomeActivity)) {
      HomeActivity.navigateUp(this, "com.bridabex.android.intent.OPEN_EXPLORE", null);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onOpenQueueSheetEvent(NetworkStateEvent event) {
    // Expands the sheet and switches to the queue tab; both the behavior and the fragment must
    // exist.
    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    dashboardFragment.showQueueTab();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onOpenShowEvent(AlbumArtHolder event) {
    ShowActivity.start(this, event.getPodcastId(), event.getAlbumArt(), null);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onOpenStationFolderEvent(FolderContainer event) {
    StationFolderCollectionActivity.start(this, event.getFolder().getId());
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSectionPlaybackStartEvent(StationIdHolder event) {
    // Boxes the event's station id for playStation.
    playStation(Long.valueOf(event.stationId));
  }

  /**
   * Creates a station folder from the section and starts playing it. It then queues the section's
   * feeds for syncing: already synced feeds first, then section collections not yet in the list.
   * Failures hide the mini-player loading state and are logged; success needs no action.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSectionPlaybackStartEvent(ContentSectionHolder event) {
    FolderModel.getInstance(this).insertStationFolderFromOpmlSection(event.contentSection)
            .map(result -> {
              playStation(result);
              // toBlocking().first() waits inside the map for the first emitted cursor, so the
              // folder insert and feed query run in sequence within one step.
              Cursor cursor = (Cursor) SectionedOpmlModel.getInstance(MediaControllerActivity.this)
                      .getSyncedFeedsFromSection(event.contentSection.getId())
                      .toBlocking()
                      .first();
              List<OpmlContentNode> collections = new ArrayList<>(OpmlContentNode.listFromCursor(cursor));
              // The cursor is closed once its rows are copied into nodes, before the merge loop.
              ResourceCloser.closeResource(cursor);
              for (OpmlContentNode collection : event.contentSection.getCollections()) {
                // contains relies on OpmlContentNode equality, so a collection that is already
                // synced is not added twice.
                if (!collections.contains(collection)) {
                  collections.add(collection);
                }
              }
              StationsSyncController.addNodesToHopper(this, result.longValue(), collections);
              // Loading is shown only after the nodes are handed to the hopper; this handler
              // clears it only on error.
              EventBus.getDefault().post(new MiniPlayerShowLoadingEvent(true));
              return true;
            })
            .compose(SchedulerTransformers.newThreadToMain())
            .subscribe(aBoolean -> {
                    },
                    throwable -> {
                      EventBus.getDefault().post(new MiniPlayerShowLoadingEvent(false));
                      CrashReportingKt.logExceptionToApp(throwable);
                    });
  }

  /**
   * File variant: every collection of every section is queued as is, with no synced-feed query and
   * no de-duplication.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSectionPlaybackStartEvent(BookmarkItem event) {
    FolderModel.getInstance(this).insertStationFolderFromOpmlFile(event.item)
            .map(result -> {
              playStation(result);
              List<OpmlContentNode> collections = new ArrayList<>();
              for (OpmlContentSection section : event.item.getSections()) {
                collections.addAll(section.getCollections());
              }
              StationsSyncController.addNodesToHopper(this, result.longValue(), collections);
              EventBus.getDefault().post(new MiniPlayerShowLoadingEvent(true));
              return true;
            })
            .compose(SchedulerTransformers.newThreadToMain())
            .subscribe(aBoolean -> {
                    },
                    throwable -> {
                      EventBus.getDefault().post(new MiniPlayerShowLoadingEvent(false));
                      CrashReportingKt.logExceptionToApp(throwable);
                    });
  }

  /**
   * Stores the speed per show (source podcast id when positive, else podcast id) or globally, the
   * same way as skip silence. The analytics event is sent in both cases.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  @SuppressLint("WrongConstant")
  public void onPlaybackSpeedDialogSpeedSetEvent(SpeedSettings event) {
    if (nowPlayingMetadata != null && event.getEnabled()) {
      final long podcastId = nowPlayingMetadata.getLong("com.bridabex.android.CUSTOM_PODCAST_ID");
      final long childId = nowPlayingMetadata.getLong("com.bridabex.android.CUSTOM_SOURCE_PODCAST_ID");
      final long id = childId > 0 ? childId : podcastId;
      PodcastModel.getInstance(this).setPlaybackSpeed(id, event.getSpeed());
    } else {
      AppPrefHelper.getInstance(this).setPlaybackSpeed(event.getSpeed());
    }
    Bundle b = new Bundle();
    // The float is logged as text, for example 1.5f becomes "1.5".
    b.putString("value", String.valueOf(event.getSpeed()));
    AnalyticsHelper.get(this).getEventTracker().sendEventWithParams("playback_speed_set", b);
  }

  /**
   * Sends event.getVolume() as the speed float to the service; nothing is sent while disconnected.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPlaybackSpeedDialogSpeedUpdatedEvent(VolumeHolder event) {
    if (mediaController != null && mediaController.getTransportControls() != null) {
      Bundle b = new Bundle();
      b.putFloat("com.bridabex.PLAYBACK_SPEED_SET", event.getVolume());
      mediaController.getTransportControls().sendCustomAction("com.bridabex.SET_PLAYBACK_SPEED", b);
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSkipSilenceUpdatedEvent(EnabledFlag event) {
    // Pushes the skip-silence flag to the service immediately; nothing is sent while disconnected.
    if (mediaController != null && mediaController.getTransportControls() != null) {
      Bundle b = new Bundle();
      b.putBoolean("com.bridabex.SKIP_SILENCE_SET", event.getEnabled());
      mediaController.getTransportControls().sendCustomAction("com.bridabex.SET_SKIP_SILENCE", b);
    }
  }

  @Optional
  void onExpandPlayer() {
    // Only EXPANDED collapses; any other state, such as collapsed, dragging or settling, expands
    // the sheet.
    if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
      bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    } else {
      bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // The episode actions use currentEpisodeId, which is -1 until metadata with a media id has
    // arrived.
    switch (item.getItemId()) {
      case R.id.menuaction_playlist_add:
        addToPlaylist(this, currentEpisodeId);
        break;
      case R.id.menuaction_share:
        // Needs the dashboard fragment for the current play position.
        shareEpisode(this, currentEpisodeId, dashboardFragment.getPlayPosition());
        break;
      case R.id.menuaction_toshow:
        openShowForEpisode();
    }
    // Returns true for every item, handled or not, so the click is always consumed.
    return true;
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
  }

  @Override
  protected void onSaveInstanceState(Bundle outInstanceState) {
    // The flag is saved only when the dashboard exists; onCreate restores it only if the key is
    // present.
    if (this.dashboardFragment != null) {
      outInstanceState.putBoolean("NowPlayingExpanded", this.dashboardFragment.isNowPlayingExpanded());
    }
    super.onSaveInstanceState(outInstanceState);
  }

  /**
   * Order matters: the layout is inflated before ButterKnife.bind and before the fragment lookup.
   * The preference helpers are set before any handler can use them.
   */
  @Override
  @SuppressLint("ResourceType")
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutResId());
    ButterKnife.bind(this);

    this.appPrefsHelper = AppPrefHelper.getInstance(this);
    this.appSettings = UserPrefHelper.getInstance(this);

    // Setup bottomsheets to be interactive
    dashboardFragment = (DashboardSheetFragment) getSupportFragmentManager().findFragmentById(R.id.now_playing_bottom_sheet);
    if (dashboardFragment != null) {
      // setupBottomSheet collapses the sheet first; the branches below then apply the saved or
      // default state.
      setupBottomSheet();

      if (savedInstanceState != null && savedInstanceState.containsKey("NowPlayingExpanded")) {
        boolean isExpanded = savedInstanceState.getBoolean("NowPlayingExpanded");
        // The slide offset is set directly because setState alone may not report an offset to the
        // dashboard.
        this.dashboardFragment.updateSheetSlideOffset(isExpanded ? 1 : 0);
        bottomSheetBehavior.setState(isExpanded
                ? BottomSheetBehavior.STATE_EXPANDED
                : BottomSheetBehavior.STATE_COLLAPSED);
      } else {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
      }
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Registered with notifyForDescendants true, so changes anywhere under CONTENT_URI refresh the
    // dashboard until onStop.
    getContentResolver().registerContentObserver(DatabaseContract.CONTENT_URI, true, nowPlayingObserver);
    // Replays the static caches so this instance shows the current episode before its controller
    // connects. The state is replayed only when metadata is cached.
    if (nowPlayingMetadata != null) {
      onMetadataUpdated(nowPlayingMetadata);
      // Going through mediaCallback reassigns the static cache to itself and forwards it to the
      // dashboard.
      if (playbackState != null) mediaCallback.onPlaybackStateChanged(playbackState);
    }
    registerLocalReceiver(refreshReceiver, new IntentFilter("com.bridabex.android.REMOTE_CONFIG_REFRESH_UI"));
  }

  private void setupBottomSheet() {
    // BottomSheetBehavior.from throws IllegalArgumentException unless the fragment view is a
    // CoordinatorLayout child carrying that behavior.
    bottomSheetBehavior = BottomSheetBehavior.from(dashboardFragment.getView());
    bottomSheetBehavior.addBottomSheetCallback(new SheetSlideCallback());
    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
  }

  @Override
  protected void onStop() {
    // Unregisters everything onStart registered, so neither the observer nor the receiver fires
    // while the activity is stopped.
    super.onStop();
    getContentResolver().unregisterContentObserver(nowPlayingObserver);
    unregisterLocalReceiver(refreshReceiver);
  }

  public static void openShowWithImage(MediaControllerActivity activity, long podcastId, ImageView imageview) {
    ShowActivity.start(activity, podcastId, imageview, null);
  }

  private void showEpisodeDetails(long episodeId) {
    EpisodeDetailsDialogFragment.show(this, Long.valueOf(episodeId));
  }

  /**
   * Sets priority 0, maps the podcast to its program id and removes it from any folder; with no
   * program id it emits false. A ShowActivity then reloads its podcast.
   */
  public static void unfollowShow(MediaControllerActivity context, final long podcastId) {
    PodcastModel podcastModel = PodcastModel.getInstance(context);
    podcastModel
            .changePriority(podcastId, 0)
            .flatMap(result -> podcastModel.podcastIdToProgramId(podcastId))
            .flatMap(result -> {
              if (result != null) {
                return FolderModel.getInstance(context).removePodcastFromAnyFolder(result);
              }
              return rx.Observable.just(Boolean.valueOf(false));
            })
            .compose(SchedulerTransformers.newThreadToMain())
            .subscribe(result -> {
              timber.log.Timber.d("Followed %s", result);
              if (context instanceof ShowActivity) {
                ((ShowActivity) context).refreshPodcastLoader(podcastId);
              }
            }, throwable -> timber.log.Timber.w(throwable, "Error in changePriority"));
  }

  /**
   * Sets priority 2. A ShowActivity reloads its podcast; other screens may show the one-time
   * auto-download prompt. The background-sync prompt is checked separately on every screen.
   */
  public static void followShow(MediaControllerActivity context, final long podcastId) {
    PodcastModel.getInstance(context)
            .changePriority(podcastId, 2)
            .compose(SchedulerTransformers.newThreadToMain())
            .subscribe(result -> {
              timber.log.Timber.d("Followed/Unfollowed %s", result);
              AppPrefHelper prefs = AppPrefHelper.getInstance(context);
              if (context instanceof ShowActivity) {
                ((ShowActivity) context).refreshPodcastLoader(podcastId);
              } else if (!prefs.getPromptedForFirstFollow()) {
                DialogHelper.showFollowAutoDownloadPrompt(context,
                        () -> UserPrefHelper.getInstance(context).setBooleanPref(R.string.key_auto_download_show_follow, true));
              }
              if (!prefs.getPromptedForBgSync() && !UserPrefHelper.getInstance(context).backgroundSyncEnabled()) {
                DialogHelper.showBackgroundSyncPrompt(context, () -> UserPrefHelper.getInstance(context).enableBackgroundSync());
              }
            }, throwable -> timber.log.Timber.w(throwable, "Error in changePriority"));
  }


  public static void addToPlaylist(MediaControllerActivity context, long episodeId) {
    // The first time, the playlist dialog opens only from the prompt's callback; afterwards it
    // opens directly.
    if (AppPrefHelper.getInstance(context).getPromptedForAddToPlaylist()) {
      PlaylistAddDialog.newInstance(episodeId, context, context.getSupportFragmentManager());
    } else {
      DialogHelper.showAddToPlaylistPrompt(context, () -> {
        PlaylistAddDialog.newInstance(episodeId, context, context.getSupportFragmentManager());
      });
    }
  }

  public static void removeFromPlaylist(MediaControllerActivity context, final long episodeId) {
    // The analytics event is sent before the removal, whether or not it succeeds.
    AnalyticsHelper.get(context).getEventTracker().sendEvent("remove_from_playlist");
    UserPlaylistModel.getInstance(context)
            .removeEpisodeFromPlaylist(episodeId)
            .compose(SchedulerTransformers.newThreadToMain())
            .subscribe(result -> {
              // A sync is requested only when removal reports success.
              if (result) {
                timber.log.Timber.w("Episode removed from playlist");
                BridaBexApp.getServiceHelper().requestSync();
              }
            }, error -> timber.log.Timber.w(error, "Error removing episode from playlist"));
  }

  /**
   * Returns silently with no controller. Otherwise it reads the episode's download status and
   * plays through the controller fetched again at delivery, or prompts toward settings.
   */
  public static void playNow(final MediaControllerActivity activity, final long episodeId, Bundle b) {
    if (MediaControllerCompat.getMediaController(activity) == null) {
      return;
    }
    DownloadModel.getInstance(activity)
            .getDownloadStatus(episodeId)
            .compose(SchedulerTransformers.newThreadToMain())
            .subscribe(result -> {
              boolean playDownloadedOnly = UserPrefHelper.getInstance(activity).getBooleanPrefWithDefaultRes(R.string.key_play_downloaded_only, R.string.setting_default_play_downloaded_only);
              // Example: play-downloaded-only on, metered network and status not 2 gives false and
              // shows the prompt; turning the preference off or using an unmetered network allows
              // playback.
              boolean canPlay = result.intValue() == 2 || !playDownloadedOnly || !NetworkHelperKt.isMeteredNetwork(activity);
              if (canPlay) {
                MediaControllerCompat.getMediaController(activity).getTransportControls().playFromUri(DatabaseContract.buildEpisodeUri(episodeId), b);
              } else {
                DialogHelper.showDownloadSettingsPrompt(activity, () -> SettingsActivity.start(activity));
              }
            }, error -> timber.log.Timber.w(error, "Error getting download status in playNow"));
  }

  private static void shareEpisode(Context context, long episodeId, long positionMs) {
    // The position is narrowed to int, so values beyond Integer.MAX_VALUE milliseconds would wrap.
    IntentHelper.shareEpisode(context, episodeId, (int) positionMs);
  }

  /**
   * Uses the framework's controller lookup instead of the field, and enqueues with the undo toast
   * only when one exists.
   */
  public static void enqueueIfConnected(final MediaControllerActivity activity, final long episodeId) {
    MediaControllerCompat controller = MediaControllerCompat.getMediaController(activity);
    if (controller == null) return;
    activity.enqueue(episodeId);
  }

  @Override
  public void onAdded() {
    // Called back by PlaylistAddDialog; the toast's action opens the user playlist screen.
    EventBus.getDefault().post(new ActionItem(R.string.toast_added_to_playlist, R.string.action_view_playlist, view -> PlaylistActivity.openUserPlaylist(this)));
  }

  @Override
  public void onMediaControllerDisconnected() {
    super.onMediaControllerDisconnected();
    // Unregisters the callback and clears the field so the guarded helpers become no-ops until the
    // next connection.
    if (mediaController != null) {
      mediaController.unregisterCallback(mediaCallback);
      mediaController = null;
    }
  }

  @Override
  public void onMediaControllerConnected() {
    super.onMediaControllerConnected();
    mediaController = MediaControllerCompat.getMediaController(this);
    // Registered before reading the current values, so later changes are not missed.
    mediaController.registerCallback(mediaCallback);
    MediaMetadataCompat mediadata = mediaController.getMetadata();
    PlaybackStateCompat mediaState = mediaController.getPlaybackState();
    // Metadata is replayed before state so currentEpisodeId is set when the dashboard sees the
    // state. Duplicate metadata is dropped by the hash check.
    if (mediadata != null) mediaCallback.onMetadataChanged(mediadata);
    if (mediaState != null) mediaCallback.onPlaybackStateChanged(mediaState);
  }

  /**
   * Inner class so it can reach dashboardFragment. It forwards each slide offset, from 0 collapsed
   * to 1 expanded, and ignores state changes.
   */
  public class SheetSlideCallback extends BottomSheetBehavior.BottomSheetCallback {

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
    }

    @Override
    public void onSlide(View bottomSheet, float progress) {
      dashboardFragment.updateSheetSlideOffset(progress);
    }
  }
}
