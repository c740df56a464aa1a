/*
 * Base activity that keeps subclasses in step with a media session service and with app-wide
 * events. While resumed, it listens on a local broadcast channel for browser connect and
 * disconnect notices. On connect it installs a MediaControllerCompat built from the delivered
 * session token, updates mediaControllerConnected and passes the change on to registered
 * MediaSessionListener objects. It also subscribes to EventBus events that open screens or show
 * prompts. Night mode follows a shared preference from onCreate to onDestroy, and
 * deeplinkProcessed survives recreation through the saved-instance bundle; static helpers confirm,
 * cancel or start episode downloads from any Activity.
 */
package com.bridabex.android.ui.abstracts.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridabex.android.R;
import com.bridabex.android.event.ContentSectionWrapper;
import com.bridabex.android.event.ContentUrlHolder;
import com.bridabex.android.event.DownloadStateEvent;
import com.bridabex.android.event.DurationMsHolder;
import com.bridabex.android.event.EpisodeArtworkUpdate;
import com.bridabex.android.event.EpisodeInfo;
import com.bridabex.android.event.PlaylistChangeEvent;
import com.bridabex.android.event.PlaylistRefreshEvent;
import com.bridabex.android.ui.abstracts.Marker;
import com.bridabex.android.ui.abstracts.MediaSessionListener;
import com.bridabex.android.helper.AnimationUtils;
import com.bridabex.android.helper.AppPrefHelper;
import com.bridabex.android.helper.DialogHelper;
import com.bridabex.android.helper.NetworkHelperKt;
import com.bridabex.android.helper.ViewUtilsKt;
import com.bridabex.android.model.DownloadModel;
import com.bridabex.android.model.UserScoreModel;
import com.bridabex.android.model.object.Episode;
import com.bridabex.android.util.SchedulerTransformers;
import com.bridabex.android.ui.main.explore.SyncLoadingActivity;
import com.bridabex.android.ui.opml.OpmlSectionActivity;
import com.bridabex.android.ui.settings.SettingsActivity;
import com.bridabex.android.ui.show.ShowActivity;

import java.util.HashSet;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public abstract class MediaBrowserActivity extends AppCompatActivity implements MediaSessionListener, Marker {
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Read by the paid-listens prompt before it uses the transport controls. It becomes true only
     * after a connect broadcast has installed a controller and the connect callbacks have returned
     * without throwing.
     */
    public boolean mediaControllerConnected = false;
    /**
     * Persisted by onSaveInstanceState and read back by restoreState; it stays false when there is
     * no saved bundle.
     */
    protected boolean deeplinkProcessed = false;
    /**
     * Registered in onResume and removed in onPause, so controller changes are seen only while the
     * activity is in the foreground.
     */
    private final BroadcastReceiver mediaBrowserReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int actionIndex;
            String action = intent.getAction();
            // The hash compare is only a quick pre-check and the equals call confirms the action.
            // Any other action maps to -1 and is ignored.
            int hashCode = action.hashCode();
            if (hashCode != 754634094) {
                if (hashCode == -1265676138 && action.equals("com.bridabex.android.MEDIA_BROWSER_CONNECTED")) {
                    actionIndex = 0;
                } else {
                    actionIndex = -1;
                }
            } else if (action.equals("com.bridabex.android.MEDIA_BROWSER_DISCONNECTED")) {
                actionIndex = 1;
            } else {
                actionIndex = -1;
            }
            // Index 1 means disconnect. Listeners are told first and the flag is cleared
            // afterwards, so mediaControllerConnected still reads true during those callbacks.
            if (actionIndex != 0) {
                if (actionIndex == 1) {
                    Timber.d("Browser disconnected");
                    MediaBrowserActivity.this.onMediaControllerDisconnected();
                    MediaBrowserActivity.this.mediaControllerConnected = false;
                    return;
                }
                return;
            }
            Timber.d("Browser connected");
            try {
                // Builds a controller from the SessionToken extra and attaches it to this
                // activity, so MediaControllerCompat.getMediaController(this) returns it later.
                // The flag is set only after the listener callbacks finish, so a RuntimeException
                // from either step leaves it false and is only logged.
                MediaControllerCompat.setMediaController(MediaBrowserActivity.this, new MediaControllerCompat(MediaBrowserActivity.this.getApplicationContext(), (MediaSessionCompat.Token) intent.getParcelableExtra("SessionToken")));
                MediaBrowserActivity.this.onMediaControllerConnected();
                MediaBrowserActivity.this.mediaControllerConnected = true;
            } catch (RuntimeException e) {
                Timber.e(e, "Error setting media controller");
            }
        }
    };
    /**
     * Reapplies night mode only when the dark-mode key changes; edits to other preferences are
     * ignored.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener darkModeListener = (sharedPreferences, key) -> {
        if (key.equals(getString(R.string.key_enabled_darkmode))) {
            applyNightMode();
        }
    };
    /**
     * Listeners that receive the relayed connect and disconnect callbacks. They are iterated while
     * holding the set's own lock.
     */
    private final HashSet<MediaSessionListener> mediaControllerListeners = new HashSet<>();

    /**
     * Asks for confirmation before deleting an episode's download. Only the positive button calls
     * DownloadModel, whose work is scheduled through the newThreadToMain transformer, and the
     * result or error is only logged.
     */
    public static void confirmDeleteDownload(final Activity activity, final long episodeId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
        builder.setTitle(R.string.dialog_title_delete_download);
        builder.setMessage(R.string.dialog_message_delete_download);
        builder.setPositiveButton(R.string.delete, (dialog, which) -> DownloadModel.getInstance(activity).deleteDownloadWithEpisodeId(episodeId).compose(SchedulerTransformers.newThreadToMain()).subscribe(result -> {
            Timber.d("Download deleted: %s", result);
        }, error -> Timber.e(error, "Error deleting download")));
        builder.setNegativeButton(R.string.close, null);
        builder.show();
    }

    /**
     * AppCompatDelegate.setDefaultNightMode is process-wide, so the stored preference applies to
     * every AppCompat activity, not only this one.
     */
    private void applyNightMode() {
        boolean darkModeActivated = AppPrefHelper.getInstance(this).getDarkModeActivated();
        if (darkModeActivated) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /**
     * Uses the same confirmation flow as confirmDeleteDownload but calls cancelDownload for the
     * episode id. The close button does nothing.
     */
    public static void cancelDownload(final Activity activity, final long episodeId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
        builder.setTitle(R.string.dialog_title_cancel_download);
        builder.setMessage(R.string.dialog_message_cancel_download);
        builder.setPositiveButton(R.string.cancel, (dialog, which) -> DownloadModel.getInstance(activity).cancelDownload(episodeId).compose(SchedulerTransformers.newThreadToMain()).subscribe(result -> {
            Timber.d("Download cancelled: %s", result);
        }, error -> Timber.e(error, "Error cancelling download")));
        builder.setNegativeButton(R.string.close, null);
        builder.show();
    }

    @Override
    public void onMediaControllerDisconnected() {
        Timber.d("onMediaControllerDisconnected");
        synchronized (this.mediaControllerListeners) {
            Iterator<MediaSessionListener> it = this.mediaControllerListeners.iterator();
            while (it.hasNext()) {
                it.next().onMediaControllerDisconnected();
            }
        }
    }

    @Override
    public void onMediaControllerConnected() {
        Timber.d("onMediaControllerConnected");
        synchronized (this.mediaControllerListeners) {
            Iterator<MediaSessionListener> it = this.mediaControllerListeners.iterator();
            while (it.hasNext()) {
                it.next().onMediaControllerConnected();
            }
        }
    }

    /**
     * Turns the resource id from getStatusBarColorResId into a color int, so a subclass changes
     * the bar color by overriding that id method.
     */
    protected int getStatusBarColor() {
        return ViewUtilsKt.getColorResource(this, getStatusBarColorResId());
    }

    protected int getStatusBarColorResId() {
        return R.color.trans_black_20;
    }

    /**
     * Does nothing when AnimationUtils.supportsStatusBarColor() is false, leaving the window flags
     * untouched.
     */
    protected void configureStatusBar() {
        Window window = getWindow();
        if (AnimationUtils.supportsStatusBarColor()) {
            // Drop FLAG_TRANSLUCENT_STATUS and set FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS so the color applies
            window.clearFlags(67108864);
            window.addFlags(Integer.MIN_VALUE);
            window.setStatusBarColor(getStatusBarColor());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Night mode is applied before the status bar is configured, and restoreState runs only
        // when a saved bundle exists. localBroadcastManager is assigned here, so
        // registerLocalReceiver and unregisterLocalReceiver depend on onCreate having run.
        super.onCreate(savedInstanceState);
        applyNightMode();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this.darkModeListener);
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        configureStatusBar();
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the preference manager stops calling into this
        // activity once it is destroyed.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this.darkModeListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenSectionEvent(ContentSectionWrapper event) {
        OpmlSectionActivity.start(this, event.contentSection);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpmlShowClickEvent(ContentUrlHolder showEvent) {
        SyncLoadingActivity.start(this, showEvent.contentUrl, null);
    }

    @Override
    protected void onPause() {
        // PlaylistRefreshEvent is posted before this activity leaves the bus. Removing the
        // receiver means broadcasts that arrive while paused are not handled.
        super.onPause();
        EventBus.getDefault().post(new PlaylistRefreshEvent());
        EventBus.getDefault().unregister(this);
        unregisterLocalReceiver(this.mediaBrowserReceiver);
    }

    @Override
    protected void onResume() {
        // Mirrors onPause. One receiver instance is registered under two filters, one per action,
        // and DownloadStateEvent is posted after the bus subscription is in place.
        super.onResume();
        ensureEventBusRegistered(false);
        registerLocalReceiver(this.mediaBrowserReceiver, new IntentFilter("com.bridabex.android.MEDIA_BROWSER_CONNECTED"));
        registerLocalReceiver(this.mediaBrowserReceiver, new IntentFilter("com.bridabex.android.MEDIA_BROWSER_DISCONNECTED"));
        EventBus.getDefault().post(new DownloadStateEvent());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before super, so the flag lands in the same bundle that restoreState later
        // reads.
        outState.putBoolean("STATE_EXTRA_DEEPLINK_PROCESSED", this.deeplinkProcessed);
        super.onSaveInstanceState(outState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowAutoPlayPrompt(PlaylistChangeEvent event) {
        DialogHelper.showAutoPlayPrompt(this, () -> SettingsActivity.start(this));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowClickEvent(EpisodeArtworkUpdate event) {
        ShowActivity.start(this, event.getPodcastId(), event.getImageView(), null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowPaidListensWallPromptEvent(final EpisodeInfo episodeInfo) {
        // Playback depends on the controller being connected at the moment the user confirms, not
        // when the prompt opened. If it is not connected, confirming does nothing.
        DialogHelper.showPaidListensWallPrompt(this, () -> {
            if (this.mediaControllerConnected) {
                Timber.d("Starting playback of episode from paid listens wall");
                MediaControllerCompat.getMediaController(this).getTransportControls().playFromUri(episodeInfo.episodeUri, null);
            }
        }, episodeInfo.podcastTitle);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowReminderPrompt(DurationMsHolder event) {
        DialogHelper.showReminderPrompt(this, event.getDurationMs(), false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void restoreState(Bundle bundle) {
        // A missing key yields false.
        this.deeplinkProcessed = bundle.getBoolean("STATE_EXTRA_DEEPLINK_PROCESSED", false);
    }

    // On failure, unregisters and retries the registration once.
    public void ensureEventBusRegistered(boolean hasTriedToRegister) {
        // EventBus rejects a second registration of the same subscriber. If the first call (false)
        // fails, it unregisters and calls itself with true. If that fails too, it unregisters
        // again and stops, leaving the activity off the bus.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            EventBus.getDefault().unregister(this);
            if (!hasTriedToRegister) {
                ensureEventBusRegistered(true);
            }
        }
    }

    public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        // Any exception is swallowed, including one from a localBroadcastManager that is still
        // null, so a failed registration is silent.
        try {
            this.localBroadcastManager.registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
        }
    }

    public void unregisterLocalReceiver(BroadcastReceiver receiver) {
        try {
            // Only IllegalArgumentException is swallowed; any other exception reaches onPause.
            this.localBroadcastManager.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
        }
    }

    public static void downloadEpisode(final Activity activity, final Episode episode) {
        final DownloadModel downloadModel = DownloadModel.getInstance(activity);
        // Downloads at once unless the network is metered and the wifi-only setting is on.
        // Example: on a metered network with wifi-only set, the dialog appears and confirming
        // calls requestDownload(episode, true) without recording a transaction. On an unmetered
        // network, requestDownload(episode, false) runs and an episode transaction is recorded;
        // its result is ignored and any error is logged.
        if (!NetworkHelperKt.isMeteredNetwork(activity) || !downloadModel.downloadOnWifiOnly()) {
            downloadModel.requestDownload(episode, false);
            UserScoreModel.getInstance(activity).recordEpisodeTransaction(110, episode).compose(SchedulerTransformers.newThreadToMain()).subscribe(score -> { }, Timber::e);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogStyle);
        builder.setTitle(R.string.dialog_download_on_wifi_warning_title);
        builder.setMessage(R.string.dialog_download_on_wifi_warning_message);
        builder.setPositiveButton(R.string.dialog_download_positive, (dialog, which) -> downloadModel.requestDownload(episode, true));
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
}
