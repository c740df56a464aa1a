/*
 * Application object that, in onCreate, starts crash reporting, analytics, a sync helper, Firebase
 * Remote Config, a media browser link to PlaybackService, a content observer, job creators, a
 * messaging topic and app shortcuts, then schedules startup and cleanup work. fetchRemoteConfig
 * starts a fetch and a 7-second timeout. The first of these to reach onRemoteConfigFetched while
 * the pending flag is set broadcasts the result and loads prompts; a successful load then
 * schedules the first unfinished prompt. EventBus events connect the media browser or disconnect
 * it after a 10-second delay. A static reference exposes the running instance and its sync helper.
 */
package com.bridabex.android;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.text.format.DateUtils;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.android.job.JobManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException;
import com.bridabex.android.analytics.AnalyticsHelper;
import com.bridabex.android.event.DownloadStateEvent;
import com.bridabex.android.event.PlaylistRefreshEvent;
import com.bridabex.android.event.SubscriptionEvent;
import com.bridabex.android.database.DatabaseContract;
import com.bridabex.android.helper.AppPrefHelper;
import com.bridabex.android.helper.CrashReportingKt;
import com.bridabex.android.helper.FirebaseRemoteConfigTimeoutException;
import com.bridabex.android.helper.ImageHelper;
import com.bridabex.android.helper.RemoteConfigHelper;
import com.bridabex.android.helper.ShortcutHelper;
import com.bridabex.android.helper.SyncHelper;
import com.bridabex.android.helper.UpdateHelper;
import com.bridabex.android.helper.UserPrefHelper;
import com.bridabex.android.jobs.DownloadCleanupJob;
import com.bridabex.android.jobs.EpisodeDigestJob;
import com.bridabex.android.jobs.FeedCleanupJob;
import com.bridabex.android.jobs.PromptsCleanupJob;
import com.bridabex.android.model.PromptModel;
import com.bridabex.android.model.UserScoreModel;
import com.bridabex.android.playback.PlaybackService;
import com.bridabex.android.util.SchedulerTransformers;

import androidx.multidex.MultiDexApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BridaBexApp extends MultiDexApplication {

    static {
        // This runs in the static initializer, so AppCompat can inflate vector drawables from
        // resources before any activity or view is created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Set in onCreate and set again by onRefreshReferenceEvent; getInstance and getServiceHelper
     * read it.
     */
    private static BridaBexApp instance;

    private AppPrefHelper mainHelper;
    private ContentObserver contentObserver;
    private UserPrefHelper settings;

    private SyncHelper appDelegate;
    private Handler handler;
    private MediaBrowserCompat mediaBrowser;
    /**
     * True from connect() until onConnected, onConnectionFailed or the delayed disconnect, so
     * connectToMediaBrowser does not call connect() twice while a connection is pending.
     */
    private boolean connectingToBrowser = false;
    /**
     * Stays null when createRemoteConfig throws and analytics is off; fetchRemoteConfig then skips
     * the fetch and reports completion at once.
     */
    FirebaseRemoteConfig remoteConfig;
    // Indicates whether the Firebase Remote Config service initially
    // fetched the remote config
    public boolean remoteConfigFetched;
    // Indicates whether the current fetch was requested to refresh the UI
    public boolean refreshingUi = false;
    // Whether a fetch has yet to report its result through onRemoteConfigFetched
    private boolean remoteConfigPending = false;
    /**
     * Created during field initialization, so it posts to the Looper of the thread that constructs
     * the application.
     */
    Handler timeoutHandler = new Handler();

    /**
     * Loads app prompts on a new thread and handles the result on the main thread; only a
     * successful load goes on to restoreLastEpisode, while an error is logged and nothing is
     * scheduled.
     */
    private void loadRemoteData() {
        PromptModel promptModel = PromptModel.getInstance(this);
        promptModel.loadAppPrompts()
                .compose(SchedulerTransformers.newThreadToMain())
                .subscribe(
                        b -> restoreLastEpisode(),
                        e -> CrashReportingKt.logException(this, e)
                );
    }

    private void scheduleStartupWork() {
        new UpdateHelper(this).processPossibleUpdate();
    }

    private void flushPendingWrites() {
        PromptModel.getInstance(this).startPromptPollAlarm();
    }

    /**
     * Schedules the feed and download cleanup jobs; their job creators are added in initServices,
     * which onCreate runs first.
     */
    private void clearCaches() {
        mainHelper.getLastFeedCleanTime();
        FeedCleanupJob.scheduleJob();
        DownloadCleanupJob.scheduleCleanup();
    }

    /**
     * Reads the sync helper through getServiceHelper, so appDelegate must already be set by
     * initServices.
     */
    private void initPlaybackHelper() {
        getServiceHelper().enablePeriodicSync();
    }

    private void restoreLastEpisode() {
        PromptModel.getInstance(this).getUnfinishedPrompts(null, null, 1, true)
                .compose(SchedulerTransformers.newThreadToMain())
                .subscribe(
                        promptModels -> {
                            // A null or empty result schedules nothing; otherwise only the first
                            // element is passed to schedulePromptDisplay.
                            if (promptModels != null && promptModels.size() > 0) {
                                PromptModel.getInstance(this)
                                        .schedulePromptDisplay(promptModels.get(0));
                            }
                        },
                        timber.log.Timber::e
                );
    }


    /**
     * Shares the media browser session through local broadcasts: onConnected sends the session
     * token, onConnectionSuspended sends a disconnected notice, and onConnectionFailed only clears
     * the pending flag so a later connect request can retry.
     */
    private final MediaBrowserCompat.ConnectionCallback mediaBrowserCallback =
            new MediaBrowserCompat.ConnectionCallback() {
                // Called both by the framework and directly by connectToMediaBrowser when already
                // connected, so listeners that ask again still receive the token.
                @Override
                public void onConnected() {
                    timber.log.Timber.d("Media browser connected");
                    connectingToBrowser = false;
                    Intent i = new Intent("com.bridabex.android.MEDIA_BROWSER_CONNECTED");
                    i.putExtra("SessionToken", mediaBrowser.getSessionToken());
                    LocalBroadcastManager.getInstance(BridaBexApp.this).sendBroadcast(i);
                }

                @Override
                public void onConnectionSuspended() {
                    timber.log.Timber.d("Media browser connection suspended");
                    LocalBroadcastManager.getInstance(BridaBexApp.this)
                            .sendBroadcast(new Intent("com.bridabex.android.MEDIA_BROWSER_DISCONNECTED"));
                }

                @Override
                public void onConnectionFailed() {
                    timber.log.Timber.w("Media browser connection failed");
                    connectingToBrowser = false;
                }
            };

    /**
     * Posted by disconnectFromMediaBrowser and removed by connectToMediaBrowser, so a connect
     * request within the delay keeps the existing connection.
     */
    private final Runnable disconnectRunnable = () -> {
        if (mediaBrowser != null) {
            timber.log.Timber.d("Terminating media browser");
            mediaBrowser.disconnect();
            connectingToBrowser = false;
        }
    };

    private void connectToMediaBrowser() {
        if (mediaBrowser == null) {
            // No media browser instance to connect to
        } else {
            // Remove any previously pending disconnect and connect to the media browser
            handler.removeCallbacks(disconnectRunnable);

            // An existing connection is reported again through onConnected instead of
            // reconnecting; a pending one is left alone until its callback arrives.
            if (mediaBrowser.isConnected()) {
                timber.log.Timber.d("Already connected to media browser");
                mediaBrowserCallback.onConnected();
            } else if (!connectingToBrowser) {
                timber.log.Timber.d("Initiating connection to media browser");
                mediaBrowser.connect();
                connectingToBrowser = true;
            }
        }
    }

    /**
     * The delay is 10 * 1000 = 10,000 ms.
     */
    private void disconnectFromMediaBrowser() {
        // Disconnect after a delay; a new connect request cancels it.
        handler.postDelayed(disconnectRunnable, 10 * DateUtils.SECOND_IN_MILLIS);
        // Report the connection as suspended right away.
        mediaBrowserCallback.onConnectionSuspended();
    }

    /**
     * POSTING mode delivers on the posting thread before post returns, so a registered instance
     * sets the reference before getInstance goes on to sleep.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onRefreshReferenceEvent(SubscriptionEvent event) {
        // Re-point the single static instance at this application object.
        instance = this;
    }

    /**
     * When the reference is null, it asks through EventBus for a registered application to set it,
     * then waits 100 ms; an interrupt is swallowed and the result can still be null.
     */
    public static BridaBexApp getInstance() {
        if (instance == null) {
            EventBus.getDefault().post(new SubscriptionEvent());
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        return instance;
    }

    /**
     * Goes through getInstance, so it shares the same null case and can block for the 100 ms wait.
     */
    public static SyncHelper getServiceHelper() {
        return getInstance().appDelegate;
    }

    /**
     * onCreate calls this after settings is assigned, because the Remote Config fallback reads it.
     */
    private void initServices() {
        CrashReportingKt.initCrashReporting(this);
        AnalyticsHelper.get(this); // initialize instance
        AnalyticsHelper.reinitEventTracker(this);

        appDelegate = new SyncHelper(this);

        // Initialize and configure FirebaseRemoteConfig
        try {
            // If creation throws, the fallback initializes FirebaseApp and tries once more, but
            // only when analytics is enabled.
            remoteConfig = RemoteConfigHelper.createRemoteConfig();
        } catch (Exception e) {
            if (settings.isAnalyticsEnabled()) {
                FirebaseApp.initializeApp(this);

                remoteConfig = RemoteConfigHelper.createRemoteConfig();
            }
        }

        // Stores the config when one was created; with false it sends no broadcast and loads no
        // prompts.
        onRemoteConfigFetched(false);

        // handler and mediaBrowser are set only here, so the connect and disconnect paths depend
        // on initServices having run.
        handler = new Handler();
        mediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, PlaybackService.class),
                mediaBrowserCallback,
                null);

        contentObserver = new UserScoreModel.ScoreUpdateObserver(this, new Handler());
        // With the descendants flag true, the observer also hears changes to any URI under
        // CONTENT_URI.
        this.getContentResolver().registerContentObserver(DatabaseContract.CONTENT_URI, true, contentObserver);

        // Registers one creator per job type before clearCaches schedules cleanup jobs.
        JobManager.create(this).addJobCreator(new FeedCleanupJob.Companion.Creator());
        JobManager.create(this).addJobCreator(new PromptsCleanupJob.Companion.Creator());
        JobManager.create(this).addJobCreator(new DownloadCleanupJob.Companion.DownloadCleanupCreator());
        JobManager.create(this).addJobCreator(new EpisodeDigestJob.Companion.EpisodeDigestCreator());

        FirebaseMessaging.getInstance().subscribeToTopic("main_messages");

        // The check limits shortcut publishing to API 25 (N_MR1) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutHelper.publishDynamicShortcuts(this);
        }
    }

    public static boolean isRobolectric() {
        return "robolectric".equals(Build.FINGERPRINT);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any helper runs, so code reaching getInstance during startup gets this object
        // without the wait path.
        instance = this;

        mainHelper = AppPrefHelper.getInstance(this);
        settings = UserPrefHelper.getInstance(this);
        // Registration lets the three @Subscribe methods receive events.
        EventBus.getDefault().register(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                reloadReceiver,
                new IntentFilter("com.bridabex.android.RELOAD_REMOTE_CONFIG")
        );

        // Must precede clearCaches and initPlaybackHelper, which rely on the job creators and the
        // sync helper set up here.
        initServices();

        scheduleStartupWork();

        clearCaches();

        initPlaybackHelper();

        // First load: values up to an hour old may be reused, and the result is broadcast as
        // loaded rather than as a UI refresh.
        fetchRemoteConfig(true, false);

        flushPendingWrites();
        CrashReportingKt.reportAnalyticsState(this);
    }

    /**
     * Returns true only when a running process named "com.bridabex.android" has foreground
     * importance; a background main process, a null manager or no match gives false.
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.equals("com.bridabex.android")) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The moderate running level and UI_HIDDEN keep the image cache; every other trim level
        // clears it.
        switch (level) {
            case TRIM_MEMORY_RUNNING_MODERATE:
            case TRIM_MEMORY_UI_HIDDEN:
                break;
            default:
                ImageHelper.clearCache(this);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ImageHelper.clearCache(this);
    }

    // Fetch the remote config, activating fetched values
    private void fetchRemoteConfig(boolean firstLoad, boolean refresh) {
        // specify the interval in which we will fetch remote config
        long cacheExpiration = firstLoad ? 3600 : 0;
        // Read later by onRemoteConfigFetched to choose the refresh-UI broadcast over the loaded
        // one.
        refreshingUi = refresh;
        // Arms the single broadcast for this fetch; onRemoteConfigFetched clears it when it
        // reports.
        remoteConfigPending = true;
        if (remoteConfig == null) {
            onRemoteConfigFetched(true);
            return;
        }
        // The expiry is in seconds: 3600 reuses values up to an hour old on the first load, and 0
        // fetches anew on reloads.
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(fetchListener);
        //wait 7 secs and invoke onRemoteConfigFetched callback if it hasn't been called already
        timeoutHandler.postDelayed(timeoutRunnable, 7000);
    }

    // Callback method invoked once remote config has been fetched
    private void onRemoteConfigFetched(boolean loadRemoteData) {
        // The timeout is cancelled here. Only the first of the timeout and the fetch completion
        // broadcasts and loads prompts.
        timeoutHandler.removeCallbacks(timeoutRunnable);
        // The config is stored on every call, including a late call after the pending flag was
        // already cleared.
        if (remoteConfig != null) {
            RemoteConfigHelper.storeAllRemoteConfig(getApplicationContext(), remoteConfig);
        }
        if (loadRemoteData && remoteConfigPending) {
            remoteConfigPending = false;
            mainHelper.setRemoteConfigSyncedOnce();
            // refreshingUi is true only for fetches started by the reload receiver, which yields
            // the refresh-UI action; any other fetch yields the loaded action.
            Intent intent = refreshingUi ? new Intent("com.bridabex.android.REMOTE_CONFIG_REFRESH_UI") : new Intent("com.bridabex.android.REMOTE_CONFIG_LOADED");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            loadRemoteData();
        }
    }

    // Activates remote config or logs exception
    private final OnCompleteListener<Void> fetchListener = new OnCompleteListener<Void>() {
        @Override
        public void onComplete(Task<Void> task) {
            // Set on completion whether or not the fetch succeeded.
            remoteConfigFetched = true;

            if (task.isSuccessful()) {
                remoteConfig.activate();
            } else {
                // A failed task that carries no exception is logged with a generic client
                // exception instead.
                Exception exception = task.getException() != null ? task.getException() : new FirebaseRemoteConfigClientException("There was a problem fetching Firebase Remote Config");
                CrashReportingKt.logException(BridaBexApp.getInstance(), exception);
            }

            onRemoteConfigFetched(true);
        }
    };

    /**
     * Logs a timeout exception, then reports completion with whatever config is already stored.
     */
    private Runnable timeoutRunnable = () -> {
        CrashReportingKt.logException(BridaBexApp.getInstance(), new FirebaseRemoteConfigTimeoutException());
        onRemoteConfigFetched(true);
    };

    /**
     * Handles the reload action registered in onCreate by fetching with a zero cache expiry and
     * marking the result as a UI refresh.
     */
    private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fetchRemoteConfig(false, true);
        }
    };

    /**
     * MAIN mode delivers on the main thread, where the handler and the media browser are used.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectToMediaBrowserEvent(DownloadStateEvent event) {
        connectToMediaBrowser();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDisconnectFromMediaBrowserEvent(PlaylistRefreshEvent event) {
        disconnectFromMediaBrowser();
    }
}
