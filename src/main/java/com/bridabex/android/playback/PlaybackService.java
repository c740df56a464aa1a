package com.bridabex.android.playback;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import androidx.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.bridabex.android.R;
import com.bridabex.android.BridaBexApp;
import com.bridabex.android.a.Analytics;
import com.bridabex.android.a.ListeningSession;
import com.bridabex.android.a.ListeningSpan;
import com.bridabex.android.c.AnalyticsPreferences;
import com.bridabex.android.c.AppPreferences;
import com.bridabex.android.c.IntentRouter;
import com.bridabex.android.c.IoUtils;
import com.bridabex.android.d.ApiService;
import com.bridabex.android.d.DownloadManager;
import com.bridabex.android.d.EpisodeStore;
import com.bridabex.android.d.EpisodeStore2;
import com.bridabex.android.d.ListeningSessionStore;
import com.bridabex.android.d.ShowStore;
import com.bridabex.android.d.b.Episode;
import com.bridabex.android.d.b.Podcast;
import com.bridabex.android.database.DatabaseContract;
import com.bridabex.android.download.DownloadManagementService;
import com.bridabex.android.e.Cursors;
import com.bridabex.android.e.Schedulers;
import com.bridabex.android.playback.b.QueueManager;
import com.bridabex.android.playback.c.PlayerCallbacks;
import com.bridabex.android.playback.c.PlayerController;
import com.bridabex.android.playback.player.MediaPlayerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public class PlaybackService extends MediaBrowserServiceCompat implements ListeningSpan.Listener, PlayerState.Listener,
        QueueManager.Listener, PlayerCallbacks {
    private static SparseArray<Runnable> pendingRunnables = new SparseArray<>();
    private static Handler mainHandler;

    private PlaybackItem currentPlayer;
    PlayerController playerController;

    ListeningSession listeningSession;

    // per session state
    private String playSource;
    private int queueType;

    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())
                    && currentPlayer != null) {
                long downloadId = intent.getLongExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
                currentPlayer.b().b(downloadId);
            }
        }
    };

    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            if (!isInitialStickyBroadcast()) {
                String action = intent.getAction();
                timber.log.Timber.d("Action: %s", action);
                switch (action) {
                    case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                        pause();
                        break;
                    case Intent.ACTION_HEADSET_PLUG:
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

    private MediaSessionHelper mediaSessionHelper;
    private Subscription loadSubscription;
    private boolean isForeground = false;
    private boolean receiversRegistered = false;
    EpisodeStore2 episodeStore;

    private float playbackSpeed = -1;

    private Subscriber<Episode> nowPlayingObserver = new Subscriber<Episode>() {
        private boolean episodeLoaded = false;

        @Override
        public void onNext(Episode episode) {
            handleEpisode(episode);
        }

        @Override
        public void onCompleted() {
            if (!episodeLoaded) {
                playerController.a(new RecommendationPlayback(PlaybackService.this));
            }
        }

        @Override
        public void onError(Throwable e) {
            timber.log.Timber.e(e, "Error loading now playing episode");
        }

        private void handleEpisode(Episode episode) {
            if (episode != null) {
                queueType = AnalyticsPreferences.d(1);
                MediaMetadataCompat metadata =
                        MediaItems.a(PlaybackService.this, episode.k());
                softPrepare(metadata);
                episodeLoaded = true;
            }
        }
    };
    // TODO clean these up
    private final String rootId = "shows";
    private final String rootTitle = "Your shows";
    private final String queueId = "queue";
    private final String queueTitle = "Your queue";
    private final String showIdPrefix = "show_id";
    private final String showIdKey = "show_id";
    
    QueueManager queueManager;


    @Override
    public void onCreate() {
        super.onCreate();
        timber.log.Timber.d("being created");

        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                synchronized (PlaybackService.this) {
                    pendingRunnables.get(msg.what).run();
                }
            }
        };

        // register for download complete messages
        registerReceiver(downloadCompleteReceiver,
                new IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // register for audio becoming noisy messages
        registerReceiver(headsetReceiver,
                new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        receiversRegistered = true;


        playerController = new PlayerController(this, getString(R.string.app_name), this);
        playerController.a(this);

        try {
            mediaSessionHelper = new MediaSessionHelper(this, playerController.d());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        queueManager = QueueManager.a(getApplication());
        queueManager.a(this);
        setSessionToken(playerController.d());

        episodeStore = EpisodeStore2.a(this);
        loadSubscription = EpisodeStore.a().b()
                .compose(Schedulers.a())
                .subscribe(nowPlayingObserver);

    }

    @Override
    public void onDestroy() {
        timber.log.Timber.d("being destroyed");
        playerController.a();
        mediaSessionHelper.a();
        queueManager.b();

        if (currentPlayer != null) {
            currentPlayer.c();
            currentPlayer = null;
        }
        if (receiversRegistered) {
            unregisterReceiver(downloadCompleteReceiver);
            unregisterReceiver(headsetReceiver);
            receiversRegistered = false;
        }
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            timber.log.Timber.d("Action %s", action);
            if (action == null) {
                handleMediaButton(intent);
            } else switch (action) {
                case "com.bridabex.android.intent.PLAY_EPISODE":
                case "com.bridabex.android.intent.QUEUE_EPISODE":
                    handleIntentAction(intent);
                    break;
            }
        }
        return START_NOT_STICKY;
    }

    private void handleIntentAction(Intent intent) {
        Uri episodeUri = intent.getParcelableExtra("EpisodeUri");
        timber.log.Timber.d("Episode Uri from notification intent %s", episodeUri);
        switch (intent.getAction()) {
            case "com.bridabex.android.intent.PLAY_EPISODE":
                if (episodeUri != null) {
                    playUriAt(episodeUri, 0);
                } else {
                    EpisodeStore.a().b().compose(Schedulers.a()).subscribe(episode -> {
                        if (episode != null) {
                            playUriAt(episode.k(), episode.t());
                        } else {
                            playUriAt(null, -1L);
                        }
                    });
                }
                break;
            case "com.bridabex.android.intent.QUEUE_EPISODE":
                if (episodeUri != null) {
                    playUri(episodeUri, -3);
                }
                break;
        }
        IntentRouter.route(this, intent);
    }

    private void handleMediaButton(Intent intent) {
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (keyEvent != null) {
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    togglePlayPause();
                    break;
            }
        }
    }

    @Override
    public synchronized void pause() {
        if (currentPlayer != null) {
            currentPlayer.b().b();
            playerController.e();

            // logging pause playback to analytics
            Analytics.a(currentPlayer.a().getLong("com.bridabex.android.EPISODE_ID"),
                    currentPlayer.b().c());
        }
    }

    @Override
    public synchronized void play() {
        if (currentPlayer == null || currentPlayer instanceof RecommendationPlayback) {
            playRecommendation();
        } else {
            currentPlayer.b().j_();

            // logging play playback to analytics
            Analytics.b(currentPlayer.a().getLong("com.bridabex.android.EPISODE_ID"),
                    currentPlayer.b().c());
        }
    }

    public void togglePlayPause() {
        if (currentPlayer != null) {
            if (currentPlayer.b().d() != 2) {
                currentPlayer.b().b();
            } else {
                currentPlayer.b().j_();
            }
        }
    }

    @Override
    public synchronized void fastForward() {
        if (currentPlayer != null) {
            long targetPosition = currentPlayer.b().c() + 30000;
            playerController.a(targetPosition);
            currentPlayer.b().a(targetPosition);
        }
    }

    @Override
    public synchronized void rewind() {
        seekBy(5000); // skip back 5 seconds
    }

    public synchronized void seekBy(int msBackward) {
        if (currentPlayer != null) {
            long targetPosition = Math.max(0, currentPlayer.b().c() - msBackward);
            playerController.a(targetPosition);
            currentPlayer.b().a(targetPosition);
        }
    }

    /**
     * Playback has finished: moves on to the next queued item or a recommendation.
     */
    @Override
    public synchronized void playNextOrRadio() {
        startRadioPlayback(true);
    }

    private void startRadioPlayback(final boolean hasUserActuallyListened) {
        long oldEpisodeId = queueManager.a();
        playerController.e();
        if(currentPlayer != null) {
            stopPlayback(false, hasUserActuallyListened);
        }
        // cancel a running download of the previous episode
        DownloadManager downloadManager = DownloadManager.a(this);
        downloadManager
                .c(oldEpisodeId)
                .flatMap(status -> {
                    if (status == 1) {
                        return downloadManager.e(oldEpisodeId).map(downloadManager::wasCancelled);
                    }
                    return Observable.just(false);
                })
                .compose(Schedulers.a())
                .subscribe(cancelled -> timber.log.Timber.d("Download cancelled %s ", cancelled),
                        throwable -> timber.log.Timber.e(throwable, "Error cancelling download for episode %d", oldEpisodeId));


        final boolean autoplayEnabled = AppPreferences.a().a(R.string.key_autoplay_enabled, true);
        final boolean radiomodeEnabled = AppPreferences.a().a(R.string.key_radio_mode_enabled, true);
        boolean didPlayRadio = false;
        if (autoplayEnabled) {
            timber.log.Timber.d("Autoplay is enabled");
            if (queueManager.d()) {
                timber.log.Timber.d("Playing the next item in the queue");
                didPlayRadio = true;
                long id = queueManager.a();
                playQueueEpisode(id);
            } else if (radiomodeEnabled) {
                timber.log.Timber.d("RadioMode is enabled, playing a recommended episode");
                didPlayRadio = true;
                playRecommendation();
            }
        }


        if (!didPlayRadio) {
            timber.log.Timber.d("Nothing to play, ending playback");
            playerController.b();
            stopPlayback(true);
        }
     }

    @Override
    public void restartOrPrevious() {
        long oldEpisodeId = queueManager.a();
        playerController.e();
        if(currentPlayer != null) {
            long position = currentPlayer.d();
            if (position <= 30 * 1000) {
                stopPlayback(false);

                // cancel a running download of the previous episode
                DownloadManager downloadManager = DownloadManager.a(this);
                downloadManager
                        .c(oldEpisodeId)
                        .flatMap(status -> {
                            if (status == 1) {
                                return downloadManager.e(oldEpisodeId).map(downloadManager::wasCancelled);
                            }
                            return Observable.just(false);
                        })
                        .compose(Schedulers.a())
                        .subscribe(cancelled -> timber.log.Timber.d("Download cancelled"),
                                throwable -> timber.log.Timber.e(throwable, "Error cancelling download for episode %d", oldEpisodeId));



                // we have somewhere to go previously in the history queue so let's create a new playback item
                if (queueManager.e()) {
                    playQueueEpisode(queueManager.a());
                } else {
                    Toast toast = Toast.makeText(BridaBexApp.f(),
                            "Reached end of recent history", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            } else {
                // position is more than 30 seconds so let's rewind to the beginning
                seekTo(0);
                Toast toast = Toast.makeText(BridaBexApp.f(),"Restarting episode, repeat to skip to previous episode",
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    @Override
    public synchronized void seekTo(long ms) {
        if (currentPlayer != null) {
            playerController.a(ms);
            currentPlayer.b().a(ms);
        }
    }

    @Override
    public synchronized void playQueueEpisode(long playbackId) {
        setQueueType(1);
        playSource = "queue";
        queueManager.a(DatabaseContract.buildEpisodeUri(playbackId));
    }

    @Override
    public synchronized void playUri(Uri uri, int position) {
        queueManager.a(uri, position, false);
    }

    /**
     * Remove an episode from the playback queue
     */
    @Override
    public synchronized void removeFromQueue(long playbackId) {
        queueManager.b(DatabaseContract.buildEpisodeUri(playbackId));
    }

    @Override
    public synchronized void stopAndClear() {
        stopPlayback(true, false);
    }

    public synchronized void stopPlayback(final boolean stopService) {
        stopPlayback(stopService, false);
    }

    public synchronized void stopPlayback(final boolean stopService, boolean hasUserActuallyListened) {
        pause();
        if (currentPlayer != null) {
            saveListeningPosition(hasUserActuallyListened);
            currentPlayer.c();
            currentPlayer = null;
        }
        stopForegroundService(stopService);

        playerController.a((PlaybackItem)null);
    }

    /**
     * Play a specific item directly.
     */
    @Override
    public synchronized void playUriAt(Uri uri, long seek) {
        if (currentPlayer != null) {
            stopPlayback(false);
        }
        if (uri != null) {
            MediaMetadataCompat item = MediaItems.a(this, uri);
            if (!MediaItems.b(item)) {
                String msg = String.format("Null media url in playUri %s %s",
                        item.getString(MediaMetadataCompat.METADATA_KEY_TITLE),
                        item.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
                timber.log.Timber.e(msg);
                BridaBexApp.a(new IllegalStateException(msg));
            } else {
                setQueueType(0);
                queueManager.a(uri, -2, true);
                prepareAndPlay(item, seek, true);
                currentPlayer.b().j_();
                markEpisodeAsPlayed(uri);
            }
        } else if (AnalyticsPreferences.g(this)) {
            playRecommendation();
        }
    }

    @Override
    public void playQueuedItem(Uri uri) {
        MediaMetadataCompat item = MediaItems.a(this, uri);
        if (!MediaItems.b(item)) {
            String msg = String.format("Null media url in playQueuedItem %s %s",
                    item.getString(MediaMetadataCompat.METADATA_KEY_TITLE),
                    item.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
            timber.log.Timber.e(msg);
            BridaBexApp.a(new IllegalStateException(msg));
        } else {
            setQueueType(1);
            queueManager.a(uri, -2, true);
            long episodeId = ContentUris.parseId(uri);
            episodeStore.a(episodeId)
                    .compose(Schedulers.a())
                    .subscribe(progress -> {
                                prepareAndPlay(item, progress, true);
                                play();
                                markEpisodeAsPlayed(uri);
                            },
                            throwable -> timber.log.Timber.e(throwable, "Error in playQueuedItem"));
        }
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        if (currentPlayer != null) {
            currentPlayer.b().a(speed);
        }
    }

    private void setQueueType(int queueType) {
        this.queueType = queueType;
        AnalyticsPreferences.e(queueType);
    }

    private void playRecommendation() {
        playSource = "recommendation";
        EpisodeStore.a(this).d().flatMap(episode -> episodeStore.a(episode.a()),
                (episode, progress) -> new Episode.Builder()
                        .a(episode.a())
                        .a(DatabaseContract.buildEpisodeUri(episode.a()))
                        .g(progress)
                        .a())
                .compose(Schedulers.a())
                .subscribe(recommended -> {
                            MediaMetadataCompat metadata = MediaItems.a(this, recommended.k());
                            if (!MediaItems.b(metadata)) {
                                String msg = String.format("Null media url in playRecommendedEpisode %s %s",
                                        metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE),
                                        metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
                                timber.log.Timber.e(msg);
                                BridaBexApp.a(new IllegalStateException(msg));
                            } else {
                                setQueueType(2);
                                queueManager.a(recommended.k(), -2, true);
                                softPrepare(metadata, recommended.t());
                                play();
                                markEpisodeAsPlayed(recommended.k());
                            }
                        },
                        throwable -> timber.log.Timber.e(throwable, "Error in play recommended episode"));
    }

    private synchronized void softPrepare(MediaMetadataCompat metadata, long startPositionMs) {
        prepareAndPlay(metadata, startPositionMs, false);
    }

    private synchronized void softPrepare(MediaMetadataCompat metadata) {
        try {
            float playbackSpeed = Float.parseFloat(metadata.getString("com.bridabex.android.PODCAST_PLAYBACK_SPEED"));
            if (playbackSpeed == -1) {
                // check the default value in the app preferences
                playbackSpeed = AnalyticsPreferences.a(this, 1.0f);
            } else {
                playbackSpeed = Float.parseFloat(metadata.getString("com.bridabex.android.PODCAST_PLAYBACK_SPEED"));
            }
            metadata = new MediaMetadataCompat.Builder(metadata)
                    .putString("com.bridabex.android.PODCAST_PLAYBACK_SPEED", String.valueOf(playbackSpeed))
                    .putLong("com.bridabex.android.QUEUE_TYPE", queueType)
                    .build();


            PlaybackItem item = new PlaybackItem(this, metadata,
                    new MediaPlayerAdapter(this));
            playerController.a(item);

            long episodeId = metadata.getLong("com.bridabex.android.EPISODE_ID");
            final float finalPlaybackSpeed = playbackSpeed;
            episodeStore.a(episodeId)
                    .compose(Schedulers.a())
                    .delay(750, TimeUnit.MILLISECONDS)
                    .subscribe(progress -> {
                        Long position = progress < 0L ? Long.valueOf(0L) : progress;
                        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
                        stateBuilder.setState(0, position * 1000L, finalPlaybackSpeed);
                        playerController.c().a(stateBuilder.build());
                    }, t -> timber.log.Timber.e(t, "Error loading progress in softPrepare"));
        } catch (Exception e) {
            BridaBexApp.a(new RuntimeException("Error soft  preparing media:" + metadata.toString(), e));
        }
    }



    private synchronized void prepareAndPlay(MediaMetadataCompat metadata, long playbackPointInSeconds, boolean resetIfEpisodeComplete) {
        try {
            float playbackSpeed = Float.parseFloat(metadata.getString("com.bridabex.android.PODCAST_PLAYBACK_SPEED"));
            if (playbackSpeed == -1) {
                // check the default value in the app preferences
                playbackSpeed = AnalyticsPreferences.a(this, 1.0f);
            }  else {
                playbackSpeed = Float.parseFloat(metadata.getString("com.bridabex.android.PODCAST_PLAYBACK_SPEED"));
            }
            metadata = new MediaMetadataCompat.Builder(metadata)
                    .putString("com.bridabex.android.PODCAST_PLAYBACK_SPEED", String.valueOf(playbackSpeed))
                    .putLong("com.bridabex.android.QUEUE_TYPE", queueType)
                    .build();


            PlaybackItem item = new PlaybackItem(this, metadata,
                    new MediaPlayerAdapter(this));

            playerController.a(item);

            long episodeId = metadata.getLong("com.bridabex.android.EPISODE_ID");
            item.b().a(this, Uri.parse(metadata.getString("com.bridabex.android.TRACK_SOURCE")), episodeId);
            item.b().a(this);
            item.b().a(Float.parseFloat(metadata.getString("com.bridabex.android.PODCAST_PLAYBACK_SPEED")));

            if (playbackPointInSeconds < 0) {
                playbackPointInSeconds = episodeStore.a(episodeId)
                        .toBlocking().single();
            }

            if(resetIfEpisodeComplete) {
                long duration = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
                if(EpisodeStore.a(duration, playbackPointInSeconds * 1000L)) {
                    playbackPointInSeconds = 0;
                }
            }

            if (playbackPointInSeconds > 0) {
                item.b().a(playbackPointInSeconds * 1000);
            }
            EpisodeStore store = EpisodeStore.a();
            episodeStore.a(episodeId,
                    playbackPointInSeconds == -1 ? 0 : playbackPointInSeconds)
                    .flatMap(saved -> store.r(episodeId))
                    .flatMap(result -> store.c(episodeId))
                    .compose(Schedulers.a())
                    .subscribe(episode -> {
                        DownloadManagementService.a(this);
                        getContentResolver().notifyChange(DatabaseContract.buildEpisodeUri(episode.i()), null);
                    });

            if (currentPlayer != null) {
                // release the previous player
                currentPlayer.c();
            }
            currentPlayer = item;
            startListeningSession(episodeId);
        } catch (Exception e) {
            BridaBexApp.a(new RuntimeException("Error preparing media:" + metadata.toString(), e));
        }
    }

    private void markEpisodeAsPlayed(Uri uri) {
        EpisodeStore.a().c(Long.parseLong(uri.getLastPathSegment()))
                .compose(Schedulers.a())
                .subscribe(episode -> {
                    Analytics.b(episode);
                    if (episode.j() != 3 && episode.j() != 2 && episode.j() != 7) {
                        if (episode.q() != null) {
                            ApiService.a().a(107, episode).compose(Schedulers.a()).subscribe();
                        }
                        long recentThreshold = System.currentTimeMillis()
                                - AppPreferences.a().b(R.string.key_score_episode_play_recent_threshold_ms);
                        if (episode.e() >= recentThreshold) {
                            ApiService.a().a(106, episode).compose(Schedulers.a()).subscribe();
                        }
                    }
                }, timber.log.Timber::e);
    }

    private void saveListeningPosition(final boolean hasUserActuallyListened) {
        if (currentPlayer != null) {
            long episodeId = currentPlayer.a().getLong("com.bridabex.android.EPISODE_ID");
            long position = currentPlayer.d();
            saveProgress(episodeId, currentPlayer.e(), position, hasUserActuallyListened);
        }
    }

    /** Updates the stored state of the given episode depending on whether it was heard completely. */
    private void saveProgress(long episodeId, long duration, long position, boolean markedAsPlayed) {
        if (episodeId != -1) {
            if (EpisodeStore.a(duration, position)) {
                EpisodeStore.a(this).q(episodeId)
                        .flatMap(heard -> Observable.<Boolean>create(subscriber -> {
                            if (heard) {
                                Episode episode = EpisodeStore.a().c(episodeId).toBlocking().single();
                                ApiService.a().a(108, episode).toBlocking().subscribe();
                                long podcastId;
                                if (episode.r() > 0L) {
                                    podcastId = episode.r();
                                } else {
                                    podcastId = episode.i();
                                }
                                if (EpisodeStore.a().i(podcastId).toBlocking().single() == 0) {
                                    ApiService.a().a(105, podcastId).toBlocking().subscribe();
                                }
                            }
                            subscriber.onNext(heard);
                            subscriber.onCompleted();
                        }))
                        .compose(Schedulers.a())
                        .subscribe(result -> timber.log.Timber.d("Finish marking as heard"),
                                throwable -> timber.log.Timber.e(throwable));
            } else {
                EpisodeStore.a(this).r(episodeId)
                        .compose(Schedulers.a())
                        .subscribe(result -> timber.log.Timber.d("Finish marking as heard"));
                if(markedAsPlayed) {
                    ApiService.a()
                            .b(112, episodeId)
                            .compose(Schedulers.a())
                            .subscribe();
                }
            }
        }
    }

    private void startListeningSession(long episodeId) {
        ListeningSessionStore store = ListeningSessionStore.a(this);
        Observable.create(new Observable.OnSubscribe<ListeningSession>() {
            @Override
            public void call(Subscriber<? super ListeningSession> subscriber) {
                ShowStore showStore = ShowStore.a(PlaybackService.this);
                Episode episode = EpisodeStore.a(PlaybackService.this).c(episodeId).toBlocking()
                        .singleOrDefault((Episode)null);
                if (episode != null) {
                    Podcast podcast = showStore.b(episode.i())
                            .toBlocking().single();
                    ListeningSession session = store.a();
                    if (session == null || !ListeningSessionStore.a(session, podcast, episode)) {
                        timber.log.Timber.d("Creating a new listening session");
                        // manual is the default play source
                        if (playSource == null) {
                            playSource = "manual";
                        }
                        ListeningSession.Builder builder = new ListeningSession.Builder()
                                .c(podcast.i())
                                .b(episode.b())
                                .g("manual")
                                .h(playSource)
                        ;
                        if (episode.o() == null || episode.q() == null) {
                            builder.d(episode.p())
                                    .a(podcast.b());
                        } else {
                            timber.log.Timber.d("Episode is a reference");
                            Podcast recommendedPodcast = showStore.c(episode.o())
                                    .toBlocking().singleOrDefault((Podcast)null);
                            if (recommendedPodcast != null) {
                                builder.e(recommendedPodcast.i()).a(recommendedPodcast.b());
                            }
                            builder.d(episode.q())
                                    .f(episode.p());
                        }
                        session = builder.a();
                        timber.log.Timber.d("New listening session built %s", session);
                    } else {
                        timber.log.Timber.d("Listening session reloaded %s", session);
                    }
                    subscriber.onNext(session);
                }
                subscriber.onCompleted();
            }
        }).compose(Schedulers.a())
                .subscribe(listeningSession -> {
                    PlaybackService.this.listeningSession = listeningSession;
                    store.a(listeningSession);
                }, t -> {
                    BridaBexApp.a(t);
                    timber.log.Timber.e(t, "Error in startListeningSession");
                });
    }

    private synchronized void playMediaAt(MediaMetadataCompat metadata, long startPositionInSeconds) {
        softPrepare(metadata, startPositionInSeconds);
        currentPlayer.b().j_();
    }

    public static void postDelayed(long delay, Runnable r) {
        pendingRunnables.append(r.hashCode(), r);
        cancelPending(r);
        Message m = mainHandler.obtainMessage(r.hashCode());
        mainHandler.sendMessageDelayed(m, delay);
    }

    public static void cancelPending(Runnable r) {
        mainHandler.removeMessages(r.hashCode());
    }

    public void startForegroundService(int id, Notification not) {
        startForeground(id, not);

        if (!isForeground) {
            startService(new Intent(getApplicationContext(), getClass()));
            isForeground = true;
        }
    }

    public void stopForegroundService(boolean forceStopSelf) {
        stopForeground(forceStopSelf);
        if (isForeground && forceStopSelf) {
            isForeground = false;
            stopSelf();
        }
    }

    @Override
    public void onPlayerStateChanged(PlayerState state) {
        if (currentPlayer != null && currentPlayer.b().equals(state)) {
            saveListeningPosition(false);
            startRadioPlayback(false);
        }
    }

    @Override
    public void onMediaItemSelected(MediaSessionCompat.QueueItem item) {
        if (currentPlayer != null) {
            if (MediaItems.a(currentPlayer.a()) != item.getQueueId()) {
                playMediaAt(MediaItems.a(this, item.getDescription()), -1);
            }
        } else {
            playMediaAt(MediaItems.a(this, item.getDescription()), -1);
        }
    }

    @Override
    public void updateQueue(List<MediaSessionCompat.QueueItem> items) {
        playerController.a(items);
    }

    @Override
    public void onListeningSpan(ListeningSpan span) {
        timber.log.Timber.d("New span %s", span);
        if (listeningSession != null) {
            listeningSession.a(span);
            timber.log.Timber.d("Broadcasting listening time %s", listeningSession);
            Analytics.a(listeningSession);
            if (span.d() == 0) {
                if (!AnalyticsPreferences.j()) {
                    AnalyticsPreferences.b(AnalyticsPreferences.i() + span.c());
                }
            }
        }
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        BrowserRoot root = new BrowserRoot(getString(R.string.app_name), null);
        return root;
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        if (parentId.contentEquals(getString(R.string.app_name))) {
            MediaDescriptionCompat item = new MediaDescriptionCompat.Builder().setMediaId(rootId)
                    .setTitle((CharSequence) rootTitle).build();
            items.add(new MediaBrowserCompat.MediaItem(item, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
            int queueSize = QueueManager.a(getApplication()).f().size();
            MediaDescriptionCompat queue = new MediaDescriptionCompat.Builder().setMediaId(queueId)
                    .setTitle((CharSequence) String.format("%s (%d)", queueTitle, queueSize))
                    .build();
            items.add(new MediaBrowserCompat.MediaItem(queue, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
            result.sendResult(items);
        } else if (parentId.contentEquals(rootId)) {
            result.detach();
            ShowStore.a().a(false)
                    .compose(Schedulers.a())
                    .subscribe(cursor -> {
                        while (cursor.moveToNext()) {
                            String showId = String.valueOf(Cursors.c(cursor, "podcasts__id"));
                            MediaDescriptionCompat.Builder builder = new MediaDescriptionCompat.Builder();
                            builder.setMediaId(showIdPrefix + showId)
                                    .setTitle((CharSequence) Cursors.a(cursor, "podcasts_title"));
                            String imageUrl = Cursors.a(cursor, "podcasts_image_url");
                            if (imageUrl != null) {
                                builder.setIconUri(Uri.parse(imageUrl));
                            }
                            items.add(new MediaBrowserCompat.MediaItem(builder.build(),
                                    MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
                        }
                        cursor.close();
                        result.sendResult(items);
                    });
        } else if (parentId.contentEquals(queueId)) {
            result.detach();
            List<Long> queueIds = QueueManager.a(getApplication()).f();
            EpisodeStore.a().b(queueIds)
                    .compose(Schedulers.a()).subscribe(cursor -> {
                        while (cursor.moveToNext()) {
                            MediaMetadataCompat metadata = MediaItems.a(cursor);
                            items.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(),
                                    MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                        }
                        cursor.close();
                        result.sendResult(items);
                    });
        } else if (parentId.startsWith(showIdPrefix)) {
            result.detach();
            final long showId = Long.parseLong(
                    parentId.substring(showIdKey.length()));
            EpisodeStore.a().a(Long.valueOf(showId)).compose(Schedulers.a()).subscribe(cursor -> {
                while (cursor.moveToNext()) {
                    MediaMetadataCompat metadata = MediaItems.a(cursor);
                    items.add(new MediaBrowserCompat.MediaItem(metadata.getDescription(),
                            MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
                }
                IoUtils.a(cursor);
                result.sendResult(items);
            });
        }

    }
}
