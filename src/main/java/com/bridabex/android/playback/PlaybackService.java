/*
 * Runs podcast playback as a media browser service: it holds at most one PlaybackController at a
 * time, wraps a media session for outside controllers, and answers browse requests with the
 * followed shows and the queue. Playback starts through playFromUri, which builds metadata from an
 * episode URI, records the episode in the QueueManager as now playing, creates a fresh
 * ExoAudioPlayer, applies speed and skip-silence settings and seeks to the saved position. When a
 * track ends, startRadioPlayback picks what comes next from the stored playback source (3 binge, 4
 * station, otherwise the queue, then recommendations if radio mode is on), or stops. Listening
 * positions are written through ListensModel before a player is paused or replaced. A static
 * instance and a main-thread Handler let static helpers reach the live service and schedule the
 * sleep timer.
 */
package com.bridabex.android.playback;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import androidx.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.bridabex.android.R;
import com.bridabex.android.analytics.AnalyticsHelper;
import com.bridabex.android.database.DatabaseContract;
import com.bridabex.android.helper.AppPrefHelper;
import com.bridabex.android.helper.NotificationHelper;
import com.bridabex.android.helper.ResourceCloser;
import com.bridabex.android.helper.UserPrefHelper;
import com.bridabex.android.model.EpisodeModel;
import com.bridabex.android.model.FolderModel;
import com.bridabex.android.model.ListensModel;
import com.bridabex.android.model.PodcastModel;
import com.bridabex.android.model.object.CustomFolder;
import com.bridabex.android.model.object.Episode;
import com.bridabex.android.model.object.Podcast;
import com.bridabex.android.playback.player.ExoAudioPlayer;
import com.bridabex.android.playback.queue.EpisodeQueue;
import com.bridabex.android.playback.queue.QueueManager;
import com.bridabex.android.playback.session.MediaSessionCallback;
import com.bridabex.android.playback.session.MediaSessionWrapper;
import com.bridabex.android.playback.session.SessionMetadataListener;
import com.bridabex.android.util.SchedulerTransformers;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class PlaybackService extends MediaBrowserServiceCompat implements SessionMetadataListener,
        Player.PlayerReadyListener, QueueManager.QueueListener {
    /**
     * Shared by postDelayed and removeCallbacks, so every scheduled runnable, including the sleep
     * timer, runs on the main thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onCreate and cleared in onDestroy; processList does nothing while it is null.
     */
    private static PlaybackService instance;

    /**
     * Null means nothing is loaded; most controls check it first and do nothing. playFromUri
     * replaces it and stopPlayback clears it.
     */
    private PlaybackController currentPlayer;
    private MediaSessionWrapper mediaSession;
    private PlaybackNotificationManager notificationManager;

    // per session state
    private boolean stopAtEndOfEpisode;

    /**
     * The download is recorded and rebroadcast locally for every intent this receiver gets; only
     * the player notification below is gated on the action and on a loaded player.
     */
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // the app's record of a finished download says downloaded, then the screens hear of it
            com.bridabex.android.model.DownloadModel.getInstance(context).recordCompletedDownload(intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1L))
                    .compose(SchedulerTransformers.newThreadToMain())
                    .subscribe(done -> androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent), timber.log.Timber::e);
            if (android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())
                    && currentPlayer != null) {
                // Missing extras give -1, which is passed to the player as is.
                long downloadId = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
                currentPlayer.getPlayer().downloadCompleted(downloadId);
            }
        }
    };

    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            // Skips the sticky broadcast delivered at registration time, so registering does not
            // immediately pause playback.
            if (!isInitialStickyBroadcast()) {
                String action = intent.getAction();
                timber.log.Timber.d("Action: %s", action);
                switch (action) {
                    case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                        pause();
                        break;
                    case Intent.ACTION_HEADSET_PLUG:
                        // Only state 0 (unplugged) pauses; plugging in or a missing extra (-1) is
                        // ignored.
                        switch (intent.getIntExtra("state", -1)) {
                            case 0:
                                pause();
                                timber.log.Timber.d("Headset unplugged");
                                break;
                        }
                        break;
                }
            }
        }
    };

    /**
     * The active flag is cleared before pausing, so the stored state is already off when playback
     * stops; startSleepTimer posts and cancels this runnable.
     */
    private final Runnable sleepTimer = () -> {
        AppPrefHelper.getInstance(this).setSleepTimerActive(false);
        pause();
    };

    /**
     * Tracks whether enterForeground has put the service in the started state, so exitForeground
     * calls stopSelf only once per foreground period.
     */
    private boolean isForeground = false;
    /**
     * Guards onDestroy, since unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    private boolean receiversRegistered = false;

    // TODO clean these up
    private final String rootId = "shows";
    private final String rootTitle = "Your shows";
    private final String queueId = "queue";
    private final String queueTitle = "Your queue";
    /**
     * Prefix and key hold the same text: onLoadChildren builds show ids with the prefix and strips
     * them by the key's length, so changing one without the other breaks parsing.
     */
    private final String showIdPrefix = "show_id";
    private final String showIdKey = "show_id";
    
    /**
     * Set in onCreate; every queue operation below goes through it.
     */
    QueueManager queueManager;


    @Override
    public void onCreate() {
        super.onCreate();
        timber.log.Timber.d("being created");
        instance = this;

        // register for download complete messages
        // sent by the download provider, another app, so exported from Android 13 on
        IntentFilter downloads = new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (android.os.Build.VERSION.SDK_INT >= 33) registerReceiver(downloadCompleteReceiver, downloads, RECEIVER_EXPORTED);
        else registerReceiver(downloadCompleteReceiver, downloads);

        // register for audio becoming noisy messages
        registerReceiver(headsetReceiver,
                new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // Set only after both registrations succeed, so onDestroy unregisters exactly what was
        // registered.
        receiversRegistered = true;

        // The service itself is the session's control target, and the token lets browser clients
        // connect to that session.
        mediaSession = new MediaSessionWrapper(this, getString(R.string.app_name), this);
        setSessionToken(mediaSession.getSessionToken());
        try {
            notificationManager = new PlaybackNotificationManager(this, mediaSession.getSessionToken());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        queueManager = QueueManager.getInstance(getApplication());
        // Registering as listener makes queue changes arrive in onQueueChanged, which pushes them
        // to the session.
        queueManager.setSessionListener(this, this);
        // the now playing episode is loaded paused, at its saved position
        if (queueManager.getCurrentEpisodeId() != -1) {
            // Seek -1 means use the last listened position; both flags true keep playFromUri from
            // calling play().
            playFromUri(DatabaseContract.buildEpisodeUri(queueManager.getCurrentEpisodeId()), -1, true, true);
        }
    }

    @Override
    public void onDestroy() {
        timber.log.Timber.d("being destroyed");
        // Runs before the session is released because stopPlayback still calls into mediaSession
        // and the notification manager.
        stopPlayback();
        mediaSession.release();
        notificationManager.removeNotification();
        queueManager.clearSessionListener(this);
        // Cancels a pending sleep timer, so it cannot call pause on a destroyed service.
        removeCallbacks(sleepTimer);

        if (receiversRegistered) {
            unregisterReceiver(downloadCompleteReceiver);
            unregisterReceiver(headsetReceiver);
            receiversRegistered = false;
        }
        instance = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            timber.log.Timber.d("Action %s", action);
            // An intent with no action is taken as a media-button intent; actions not listed are
            // ignored.
            if (action == null) {
                handleMediaButton(intent);
            } else switch (action) {
                case "com.bridabex.android.intent.PLAY_EPISODE":
                case "com.bridabex.android.intent.QUEUE_EPISODE":
                case "com.bridabex.android.intent.QUEUE_EPISODE_NEXT":
                    handleIntentAction(intent);
                    break;
            }
        }
        // START_NOT_STICKY: if the system kills the service it is not recreated with a null
        // intent.
        return START_NOT_STICKY;
    }

    private void handleIntentAction(Intent intent) {
        Uri episodeUri = intent.getParcelableExtra("EpisodeUri");
        timber.log.Timber.d("Episode Uri from notification intent %s", episodeUri);
        switch (intent.getAction()) {
            case "com.bridabex.android.intent.PLAY_EPISODE":
                if (episodeUri != null) {
                    // Seek 0 starts the episode from the beginning rather than from its saved
                    // position.
                    playFromUri(episodeUri, 0, false, false);
                } else {
                    play();
                }
                break;
            case "com.bridabex.android.intent.QUEUE_EPISODE":
                if (episodeUri != null) {
                    // -3 and -2 are position codes read by QueueManager.enqueueEpisode; -2 is also
                    // the code that playFromUri and processList use.
                    enqueue(episodeUri, -3);
                }
                break;
            case "com.bridabex.android.intent.QUEUE_EPISODE_NEXT":
                if (episodeUri != null) {
                    enqueue(episodeUri, -2);
                }
                break;
        }
        // Reached only for the three actions routed here from onStartCommand.
        NotificationHelper.dispatchNotificationIntent(this, intent);
    }

    private void handleMediaButton(Intent intent) {
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (keyEvent != null) {
            // Goes through the session controller, so keys are handled by the same session
            // callback as any other controller.
            mediaSession.getMediaSession().getController().dispatchMediaButtonEvent(keyEvent);
        }
    }

    private long episodeId() {
        // Gives -1 when nothing is loaded, and that value reaches analytics too.
        return currentPlayer != null ? EpisodeMetadataFactory.getEpisodeId(currentPlayer.getMetadata()) : -1;
    }

    @Override
    public synchronized void pause() {
        if (currentPlayer != null) {
            currentPlayer.pause();
            notificationManager.markPaused();
            // Saves the position at the moment of pausing, before the analytics event reads it
            // again.
            saveListeningPosition();

            // logging pause playback to analytics
            AnalyticsHelper.get(this).sendPlaybackPauseEvent(episodeId(), currentPlayer.getPosition(),
                    AppPrefHelper.getInstance(this).getPlaybackSource());
        }
    }

    @Override
    public synchronized void play() {
        if (currentPlayer == null) {
            // With nothing loaded, play falls back to the queue, which also sets the playback
            // source to 1.
            playQueue();
        } else {
            currentPlayer.getPlayer().play();

            // logging play playback to analytics
            AnalyticsHelper.get(this).sendPlaybackResumeEvent(episodeId(), currentPlayer.getPosition(),
                    AppPrefHelper.getInstance(this).getPlaybackSource());
        }
    }

    @Override
    public void togglePlayback() {
        // Any state other than playing, including no player at all, leads to play().
        if (currentPlayer != null && currentPlayer.getPlayer().getPlaybackState() == PlaybackStateCompat.STATE_PLAYING) {
            pause();
        } else {
            play();
        }
    }

    @Override
    public synchronized void fastForward() {
        // The increment is stored in seconds: a setting of 30 gives a seek of 30000 ms.
        seekBy(UserPrefHelper.getInstance(this).getPlaybackSkipForwardIncrement() * 1000L);
    }

    @Override
    public synchronized void rewind() {
        seekBy(-UserPrefHelper.getInstance(this).getPlaybackSkipBackIncrement() * 1000L);
    }

    public synchronized void seekBy(long ms) {
        if (currentPlayer != null) {
            // Clamped at zero: at 10 s, a 30 s rewind gives target 0, not -20000. Only backward
            // seeks are reported to the session as skipped segments.
            long targetPosition = Math.max(0, currentPlayer.getPlayer().getPosition() + ms);
            if (ms < 0) {
                mediaSession.skipSegment(targetPosition);
            }
            seekTo(targetPosition);
        }
    }

    /**
     * Playback has finished: moves on to the next queued item or a recommendation.
     */
    @Override
    public void onTrackEnded(Player source) {
        // The identity check drops end events from a player that has already been replaced.
        if (currentPlayer != null && currentPlayer.getPlayer() == source) {
            long episodeId = episodeId();
            // Stores the full duration in seconds as the listened point; playFromUri later sees
            // this as a finished episode and restarts it from 0.
            ListensModel.getInstance(this).updateNowPlaying(episodeId, currentPlayer.getDuration() / 1000L);
            mediaSession.endSegment();
            if (stopAtEndOfEpisode) {
                // With -1 and false, startSleepTimer clears the end-of-episode flag and the active
                // preference before playback stops.
                startSleepTimer(-1, false);
                stopPlayback();
                return;
            }
            startRadioPlayback();
        }
    }

    @Override
    public void skipToNext() {
        saveListeningPosition();
        // Saves first, because startRadioPlayback may replace the player; true bypasses the
        // autoplay setting.
        startRadioPlayback(true);
    }

    private void startRadioPlayback() {
        startRadioPlayback(false);
    }

    private void startRadioPlayback(boolean userRequested) {
        final boolean autoplayEnabled = UserPrefHelper.getInstance(this).getBooleanPrefWithDefaultRes(
                R.string.setting_key_autoplay_enabled, R.string.setting_default_autoplay_enabled);
        final boolean radiomodeEnabled = UserPrefHelper.getInstance(this).getBooleanPrefWithDefaultRes(
                R.string.setting_key_radio_mode_enabled, R.string.setting_default_radio_mode_enabled);
        AppPrefHelper prefs = AppPrefHelper.getInstance(this);
        Observable<Episode> next = null;
        // If autoplay is off and the user did not ask, next stays null and playback stops. In
        // binge and station modes the queue is not advanced.
        if (autoplayEnabled || userRequested) {
            timber.log.Timber.d("Autoplay is enabled");
            if (prefs.getPlaybackSource() == 3) {
                next = EpisodeModel.getInstance(this).getNextBingeEpisode(prefs.getBingePodcastId());
            } else if (prefs.getPlaybackSource() == 4) {
                next = stationEpisode(prefs.getActiveStationId());
            } else if (queueManager.moveToNext()) {
                timber.log.Timber.d("Playing the next item in the queue");
                playFromUri(DatabaseContract.buildEpisodeUri(queueManager.getCurrentEpisodeId()), -1, false, false);
                return;
            } else if (radiomodeEnabled) {
                timber.log.Timber.d("RadioMode is enabled, playing a recommended episode");
                // Switching the source to 2 records that playback has moved from the queue to
                // recommendations.
                prefs.setPlaybackSource(2);
                next = EpisodeModel.getInstance(this).getNextRecommendedEpisode();
            }
        }
        if (next == null) {
            timber.log.Timber.d("Nothing to play, ending playback");
            stopPlayback();
            return;
        }
        // The episode is fetched off the main thread; the result is handled on main, and a null
        // episode stops playback.
        next.compose(SchedulerTransformers.newThreadToMain())
                .subscribe(episode -> {
                    if (episode != null) {
                        playFromUri(DatabaseContract.buildEpisodeUri(episode.getId()), -1, false, false);
                    } else {
                        stopPlayback();
                    }
                }, throwable -> timber.log.Timber.e(throwable, "Error in play next episode"));
    }

    /**
     * Resolves a station folder to its programs, then to their podcasts, and asks for a
     * recommended episode among those podcast ids; the folder is cast to CustomFolder.
     */
    private Observable<Episode> stationEpisode(long stationId) {
        return FolderModel.getInstance(this).getFolder(stationId)
                .flatMap(folder -> PodcastModel.getInstance(this).getPodcastsByProgramId(((CustomFolder) folder).getPrograms()))
                .flatMap(podcasts -> {
                    List<Long> ids = new ArrayList<>();
                    for (Podcast podcast : podcasts) ids.add(podcast.getId());
                    return EpisodeModel.getInstance(this).getRecommendedStationEpisode(ids);
                });
    }

    @Override
    public void skipToPrevious() {
        if (currentPlayer != null) {
            long position = currentPlayer.getPlayer().getPosition();
            // The threshold is 30 s: at 12 s the previous history item plays, at 45 s the current
            // episode restarts.
            if (position <= 30 * 1000) {
                // we have somewhere to go previously in the history queue so let's create a new playback item
                if (queueManager.moveToPrevious()) {
                    // Saving still records the old episode, because the id comes from the loaded
                    // player's metadata, not the queue's current entry.
                    saveListeningPosition();
                    playFromUri(DatabaseContract.buildEpisodeUri(queueManager.getCurrentEpisodeId()), -1, false, false);
                } else {
                    Toast toast = Toast.makeText(this,
                            "Reached end of recent history", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            } else {
                // position is more than 30 seconds so let's rewind to the beginning
                seekTo(0);
                Toast toast = Toast.makeText(this, "Restarting episode, repeat to skip to previous episode",
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    @Override
    public synchronized void seekTo(long ms) {
        if (currentPlayer != null) {
            currentPlayer.getPlayer().seekTo(ms);
            // Called right after the seek so the new position is pushed at once instead of waiting
            // for the next progress update.
            currentPlayer.getPlayer().updateProgress();
        }
    }

    @Override
    public void skipToQueueItem(long id) {
        saveListeningPosition();
        // The id is an episode id; -1 resumes from that episode's saved position.
        playFromUri(DatabaseContract.buildEpisodeUri(id), -1, false, false);
    }

    @Override
    public void playQueue() {
        AppPrefHelper.getInstance(this).setPlaybackSource(1);
        // If nothing is current, the queue is advanced first; with an empty queue nothing plays.
        if (queueManager.getCurrentEpisodeId() != -1 || queueManager.moveToNext()) {
            playFromUri(DatabaseContract.buildEpisodeUri(queueManager.getCurrentEpisodeId()), -1, false, false);
        }
    }

    @Override
    public void playStation(long stationId) {
        // The station id is stored before startRadioPlayback reads it back from preferences.
        AppPrefHelper.getInstance(this).setActiveStationId(stationId);
        AppPrefHelper.getInstance(this).setPlaybackSource(4);
        saveListeningPosition();
        startRadioPlayback(true);
    }

    @Override
    public void bingePodcast(long podcastId) {
        AppPrefHelper.getInstance(this).setBingePodcastId(podcastId);
        AppPrefHelper.getInstance(this).setPlaybackSource(3);
        saveListeningPosition();
        startRadioPlayback(true);
    }

    @Override
    public synchronized void enqueue(Uri uri, int position) {
        queueManager.enqueueEpisode(this, uri, position, false);
    }

    @Override
    public void requeue(Uri uri, int position) {
        queueManager.requeueEpisode(uri, position);
    }

    /**
     * Remove an episode from the playback queue
     */
    @Override
    public synchronized void dequeue(long episodeId) {
        queueManager.dequeueEpisode(episodeId);
    }

    @Override
    public void reorderQueue(long[] episodeIds) {
        queueManager.reorderQueue(episodeIds);
    }

    @Override
    public void markPlayed(Uri uri) {
        queueManager.markEpisodeAsPlaying(this, uri);
    }

    @Override
    public synchronized void stop() {
        stopPlayback();
    }

    public synchronized void stopPlayback() {
        if (currentPlayer != null) {
            // Pausing first saves the position and sends the pause event while the player still
            // exists.
            pause();
            currentPlayer.release();
            currentPlayer = null;
            mediaSession.setPlayable(null);
            mediaSession.endPlayback();
        }
        // Runs even with nothing loaded, so stop always leaves the foreground and stops the
        // service if it was started.
        exitForeground(true);
    }

    /**
     * Play a specific item directly.
     */
    @Override
    public synchronized void playFromUri(Uri uri, long seek, boolean coldResume, boolean pauseAfterPrepare) {
        MediaMetadataCompat item = EpisodeMetadataFactory.fromUri(this, uri);
        // With no track source the call returns early, and any current player keeps playing.
        if (!EpisodeMetadataFactory.hasTrackSource(item)) {
            timber.log.Timber.e("Null media url in playFromUri %s", uri);
            return;
        }
        if (currentPlayer != null) {
            // The outgoing episode's position is saved before its player is released.
            saveListeningPosition();
            currentPlayer.release();
        }
        long episodeId = EpisodeMetadataFactory.getEpisodeId(item);
        // -2 with true records the episode as now playing in the queue.
        queueManager.enqueueEpisode(this, uri, -2, true);

        Player player = new ExoAudioPlayer(this);
        currentPlayer = new PlaybackController(this, item, player);
        player.setReadyListener(this);
        mediaSession.setPlayable(currentPlayer);
        player.prepare(this, Uri.parse(item.getString("com.bridabex.android.TRACK_SOURCE")), episodeId);

        // A speed of 0 or below, such as the stored -1, falls back to the app-wide speed.
        float playbackSpeed = Float.parseFloat(item.getString("com.bridabex.android.PODCAST_PLAYBACK_SPEED"));
        if (playbackSpeed <= 0) {
            // -1 (or none stored): the default value in the app preferences
            playbackSpeed = AppPrefHelper.getInstance(this).getPlaybackSpeed();
        }
        String skipSilence = item.getString("com.bridabex.android.PODCAST_SKIP_SILENCE");
        // Stored skip-silence "-1" uses the app setting, "1" turns it on, and any other value
        // turns it off.
        player.setPlaybackSpeed(playbackSpeed, "-1".equals(skipSilence)
                ? AppPrefHelper.getInstance(this).getSkipSilenceValue() : "1".equals(skipSilence));

        // Seek is in seconds; a negative seek reads the last listened point synchronously, so a
        // saved 754 gives a player seek of 754000 ms.
        long playbackPointInSeconds = seek >= 0 ? seek
                : ListensModel.getInstance(this).getLastListened(episodeId).toBlocking().first();
        // an episode heard to its end starts again from the beginning
        if (EpisodeModel.isDurationMatch(item.getLong(MediaMetadataCompat.METADATA_KEY_DURATION), playbackPointInSeconds * 1000L)) {
            playbackPointInSeconds = 0;
        }
        if (playbackPointInSeconds > 0) {
            player.seekTo(playbackPointInSeconds * 1000L);
        }
        // Writes the start point even when it is 0, so the now-playing record matches where
        // playback begins.
        ListensModel.getInstance(this).updateNowPlaying(episodeId, playbackPointInSeconds);
        // Only when both flags are false does playback start; otherwise the episode stays loaded
        // and paused.
        if (!coldResume && !pauseAfterPrepare) {
            play();
        }
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        if (currentPlayer != null) {
            currentPlayer.getPlayer().setPlaybackSpeed(speed);
        }
    }

    @Override
    public void setSkipSilence(boolean skipSilence) {
        if (currentPlayer != null) {
            currentPlayer.getPlayer().setSkipSilence(skipSilence);
        }
    }

    @Override
    public void startSleepTimer(long sleepTime, boolean endOfEpisode) {
        stopAtEndOfEpisode = endOfEpisode;
        // Sleep time is in milliseconds. (900000, false) marks the timer active and posts it for
        // 15 minutes; (-1, false) marks it inactive and cancels it; (any, true) marks it active
        // and leaves stopping to onTrackEnded.
        AppPrefHelper.getInstance(this).setSleepTimerActive(endOfEpisode || sleepTime > 0);
        // Any earlier timer is cancelled first, so at most one is ever pending.
        removeCallbacks(sleepTimer);
        if (!endOfEpisode && sleepTime > 0) {
            postDelayed(sleepTime, sleepTimer);
        }
    }

    @Override
    public void addHearmark(boolean fromAppUi) {
        if (currentPlayer != null) {
            MediaSessionCallback.onAddHearmark(this, fromAppUi,
                    currentPlayer.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE),
                    currentPlayer.getPlayer().getPosition());
        }
    }

    @Override
    public void startVoiceSearch() {
        try {
            // A service context needs FLAG_ACTIVITY_NEW_TASK to start an activity; a missing
            // handler is logged, not thrown.
            startActivity(new Intent(Intent.ACTION_VOICE_COMMAND).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception e) {
            timber.log.Timber.w(e, "No voice search");
        }
    }

    private void saveListeningPosition() {
        if (currentPlayer != null) {
            // Integer division stores whole seconds: 65432 ms becomes 65.
            ListensModel.getInstance(this).updateNowPlaying(episodeId(),
                    currentPlayer.getPlayer().getPosition() / 1000L);
        }
    }

    @Override
    public void onQueueChanged(EpisodeQueue queue) {
        // Keeps the session's queue in step with each QueueManager change.
        mediaSession.setQueue(queue.getQueueItems());
    }

    public static void postDelayed(long delay, Runnable r) {
        // Removing first means posting the same runnable again replaces the pending one instead of
        // adding a second.
        removeCallbacks(r);
        mainHandler.postDelayed(r, delay);
    }

    public static void removeCallbacks(Runnable r) {
        mainHandler.removeCallbacks(r);
    }

    /** Puts the episodes of a list after the now playing one, in their order. */
    public static void processList(List list) {
        if (instance != null) {
            // Goes in reverse because each -2 insert lands right after now playing: for [A, B, C],
            // C goes in first, then B before it, then A, leaving A, B, C. Each item must be an
            // Episode.
            for (int i = list.size() - 1; i >= 0; i--) {
                instance.enqueue(DatabaseContract.buildEpisodeUri(((Episode) list.get(i)).getId()), -2);
            }
        }
    }

    /** Binge (3) and station (4) playback play their own episodes, not the queue. */
    public static boolean isPlayEpisodesOnly(int playbackSource) {
        return playbackSource == 3 || playbackSource == 4;
    }

    public void enterForeground(int id, Notification not) {
        if (!isForeground) {
            // Starting the service as well as going foreground keeps it alive after browser
            // clients unbind.
            startService(new Intent(getApplicationContext(), getClass()));
            isForeground = true;
        }
        startForeground(id, not);
    }

    public void exitForeground(boolean forceStopSelf) {
        // Passing true also removes the notification; stopSelf runs only when the service had
        // entered the foreground.
        stopForeground(forceStopSelf);
        if (isForeground && forceStopSelf) {
            isForeground = false;
            stopSelf();
        }
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Every caller gets the same root, whose id is the app name; onLoadChildren matches
        // against that id.
        BrowserRoot root = new BrowserRoot(getString(R.string.app_name), null);
        return root;
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        // The root lists two browsable nodes, the shows and the queue, with the queue size in the
        // title, e.g. "Your queue (5)".
        if (parentId.contentEquals(getString(R.string.app_name))) {
            MediaDescriptionCompat item = new MediaDescriptionCompat.Builder().setMediaId(rootId)
                    .setTitle((CharSequence) rootTitle).build();
            items.add(new MediaBrowserCompat.MediaItem(item, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
            int queueSize = QueueManager.getInstance(getApplication()).getEpisodeIds().size();
            MediaDescriptionCompat queue = new MediaDescriptionCompat.Builder().setMediaId(queueId)
                    .setTitle((CharSequence) String.format("%s (%d)", queueTitle, queueSize))
                    .build();
            items.add(new MediaBrowserCompat.MediaItem(queue, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
            result.sendResult(items);
        } else if (parentId.contentEquals(rootId)) {
            // Detaching lets the result be sent later from the async subscriber instead of at
            // return.
            result.detach();
            PodcastModel.getInstance(this).getFollowedFeeds(false)
                    .compose(SchedulerTransformers.newThreadToMain())
                    .subscribe(cursor -> {
                        while (cursor != null && cursor.moveToNext()) {
                            // Show ids carry the prefix, so podcast 42 becomes "show_id42" and
                            // browsing it falls into the last branch.
                            String showId = String.valueOf(cursor.getLong(cursor.getColumnIndex("podcasts__id")));
                            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
                            builder.setMediaId(showIdPrefix + showId)
                                    .setTitle((CharSequence) cursor.getString(cursor.getColumnIndex("podcasts_title")));
                            String imageUrl = cursor.getString(cursor.getColumnIndex("podcasts_image_url"));
                            if (imageUrl != null) {
                                builder.setIconUri(Uri.parse(imageUrl));
                            }
                            items.add(new MediaBrowserCompat.MediaItem(builder.build(),
                                    MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                        }
                        ResourceCloser.closeResource(cursor);
                        result.sendResult(items);
                    });
        } else if (parentId.contentEquals(queueId)) {
            // The queue is built synchronously from the queue's episode ids, each item playable.
            for (MediaMetadataCompat metadata : EpisodeMetadataFactory.fromEpisodeIds(this, queueManager.getEpisodeIds())) {
                items.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(),
                        MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
            result.sendResult(items);
        } else if (parentId.startsWith(showIdPrefix)) {
            result.detach();
            // The key's length strips the prefix: "show_id42" gives 42.
            final long showId = Long.parseLong(
                    parentId.substring(showIdKey.length()));
            EpisodeModel.getInstance(this).getAllEpisodesForShow(showId).compose(SchedulerTransformers.newThreadToMain()).subscribe(cursor -> {
                while (cursor.moveToNext()) {
                    MediaMetadataCompat metadata = EpisodeMetadataFactory.fromCursor(this, cursor);
                    items.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(),
                            MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                }
                ResourceCloser.closeResource(cursor);
                result.sendResult(items);
            });
        }

    }
}
