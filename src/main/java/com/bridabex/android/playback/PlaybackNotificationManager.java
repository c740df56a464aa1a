/*
 * Keeps a media-style playback notification in step with a media session, and turns taps on its
 * buttons back into transport commands. A MediaControllerCompat callback passes metadata and
 * playback state to synchronized setters. These store the values and post a delayed rebuild;
 * preference changes for seek icons, hearmarks and the action layout also trigger rebuilds. A
 * rebuild either drops the receiver and leaves foreground, when nothing is playing and the user
 * has not paused, or registers the receiver and builds the notification. Its buttons come from the
 * session's allowed actions and two preference flags, and it is posted under id 123. Button taps
 * come back as package-scoped broadcasts handled in onReceive.
 */
package com.bridabex.android.playback;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bridabex.android.R;
import com.bridabex.android.analytics.AnalyticsHelper;
import com.bridabex.android.helper.CrashReportingKt;
import com.bridabex.android.helper.ImageHelper;
import com.bridabex.android.helper.NotificationHelper;
import com.bridabex.android.helper.UserPrefHelper;
import com.bridabex.android.helper.ViewUtilsKt;
import com.bridabex.android.playback.session.MediaSessionCallback;
import com.bridabex.android.ui.main.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Serves as both the receiver for the notification's button broadcasts and the listener for
 * preference changes; the constructor wires up both listeners.
 */
public class PlaybackNotificationManager extends BroadcastReceiver implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final PlaybackService playbackService;
    /**
     * Sends the transport commands for button presses, and its callback feeds state and metadata
     * into this manager.
     */
    private final MediaControllerCompat mediaController;
    /**
     * Given to MediaStyle so the notification is tied to the same session.
     */
    private final MediaSessionCompat.Token mediaSessionToken;

    /**
     * One immutable broadcast PendingIntent per button, built once in the constructor; each action
     * string must match both the IntentFilter in updateNotification and a case in onReceive.
     */
    private final PendingIntent stopIntent;
    private final PendingIntent playIntent;
    private final PendingIntent pauseIntent;
    private final PendingIntent skipForwardIntent;
    private final PendingIntent skipBackIntent;
    private final PendingIntent hearmarkIntent;
    private final PendingIntent rewindIntent;
    private final PendingIntent fastForwardIntent;

    /**
     * Set from session state changes; together with pausedByUser it decides whether any
     * notification is shown.
     */
    private boolean playing = false;
    /**
     * Tracks whether this receiver is registered with the service, so updateNotification neither
     * registers it twice nor unregisters it when it is absent.
     */
    private boolean receiverRegistered = false;
    /**
     * Set by markPaused only while the recorded state is not PLAYING, and cleared when a PLAYING
     * state arrives; it keeps the notification up while playback is paused.
     */
    private boolean pausedByUser = false;

    /**
     * Last metadata from the session; updateNotification does nothing while it is null.
     */
    private MediaMetadataCompat metadata;
    /**
     * Bitmask of allowed PlaybackStateCompat actions from the last state; each button below is
     * added only when its bit is set.
     */
    private long playbackActions;
    /**
     * Last state code, compared in setPlaybackState to detect real changes.
     */
    private int playbackState;
    /**
     * Drawable resources for the rewind and forward buttons, filled by loadSettings from the seek
     * increment preferences.
     */
    private int rewindIconRes, forwardIconRes;
    private boolean hearmarksEnabled = false;
    /**
     * Both flags are read again at the start of every rebuild, so the branch taken matches the
     * current preferences.
     */
    private boolean skipActionsEnabled;

    private UserPrefHelper preferences;
    private Context context;
    private Resources resources;

    /**
     * Posted by scheduleNotificationUpdate; it takes the manager's lock so a rebuild cannot
     * interleave with the synchronized setters or markPaused.
     */
    private final Runnable updateNotificationTask = () -> {
        Timber.d("UPDATING NOTIFICATION");
        synchronized (PlaybackNotificationManager.this) {
            updateNotification();
        }
    };

    /**
     * Setup order matters: preferences must be set before loadSettings runs, and playbackService
     * before the action intents are created, because createActionIntent returns null without it.
     */
    public PlaybackNotificationManager(PlaybackService srv, MediaSessionCompat.Token token) throws RemoteException {
        playbackService = srv;
        context = playbackService.getApplicationContext();
        resources = playbackService.getApplicationContext().getResources();
        preferences = UserPrefHelper.getInstance(playbackService);
        mediaSessionToken = token;
        MediaCallback callback = new MediaCallback(this);

        mediaController = new MediaControllerCompat(playbackService.getApplicationContext(), mediaSessionToken);
        mediaController.registerCallback(callback);
        // Clears any notification left under id 123 before this manager posts its own.
        NotificationManagerCompat.from(playbackService).cancel(123);
        hearmarksEnabled = preferences.getHearmarksEnabled();
        skipActionsEnabled = preferences.getSecretNotifActionChangeEnabled();

        stopIntent = createActionIntent("stop");
        playIntent = createActionIntent("play");
        pauseIntent = createActionIntent("pause");
        skipForwardIntent = createActionIntent("skip_forward");
        skipBackIntent = createActionIntent("skip_back");
        hearmarkIntent = createActionIntent("add_hearmark");
        rewindIntent = createActionIntent("rewind");
        fastForwardIntent = createActionIntent("fastforward");

        // Loads the icon resources before the change listener is registered, so the first rebuild
        // has valid icons.
        loadSettings();
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    private void resetPlaying() {
        this.playing = false;
    }

    /**
     * Defers the rebuild by 50 ms on the service's handler instead of running it inside the
     * synchronized setters.
     */
    private void scheduleNotificationUpdate() {
        PlaybackService.postDelayed(50L, updateNotificationTask);
    }

    /**
     * Rebuilds and posts the notification from the stored metadata, actions and flags; callers are
     * the delayed task and onSharedPreferenceChanged.
     */
    private void updateNotification() {

        if (metadata == null) {
            Timber.w("MediaMetadata object is null");
            return;
        }
        hearmarksEnabled = preferences.getHearmarksEnabled();
        skipActionsEnabled = preferences.getSecretNotifActionChangeEnabled();

        try {
            // Not playing and not paused by the user means no notification is wanted: the receiver
            // is removed and the service leaves foreground.
            if (!playing && !pausedByUser) {
                if (receiverRegistered) {
                    playbackService.unregisterReceiver(this);
                    receiverRegistered = false;
                }
                playbackService.exitForeground(true);

            } else {
                IntentFilter filter = new IntentFilter();

                // The filter is built only on first registration and holds either add_hearmark or
                // skip_back, depending on hearmarksEnabled at that moment. Toggling that
                // preference later does not change which of the two broadcasts is received until
                // the receiver is registered again.
                if (!receiverRegistered) {
                    filter.addAction("pause");
                    filter.addAction("play");
                    filter.addAction(hearmarksEnabled ? "add_hearmark" : "skip_back");
                    filter.addAction("skip_forward");
                    filter.addAction("stop");
                    filter.addAction("rewind");
                    filter.addAction("fastforward");
                    // Only this app's own PendingIntents send these actions.
                    if (Build.VERSION.SDK_INT >= 33) playbackService.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
                    else playbackService.registerReceiver(this, filter);
                    receiverRegistered = true;
                }

                // Tapping the notification opens HomeActivity with the open_nowplaying extra;
                // request code 44 with FLAG_UPDATE_CURRENT refreshes the same PendingIntent on
                // each rebuild.
                Intent intent = new Intent(playbackService, HomeActivity.class);
                intent.putExtra(playbackService.getString(R.string.open_nowplaying), 0);
                PendingIntent pi = PendingIntent.getActivity(playbackService, 44, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // On Android O and later the "channel_playback" channel must exist before a
                // notification is posted to it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationHelper.verifyNotificationChannelsInitialized(context);
                }
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(playbackService, "channel_playback");
                notificationBuilder.setContentTitle(metadata.getDescription().getTitle());
                notificationBuilder.setContentText(metadata.getDescription().getSubtitle());
                notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
                notificationBuilder.setShowWhen(false);
                notificationBuilder.setOnlyAlertOnce(true);
                notificationBuilder.setWhen(0L);
                // Swiping the notification away sends the stop broadcast.
                notificationBuilder.setDeleteIntent(stopIntent);
                notificationBuilder.setSmallIcon(R.drawable.ic_notification_rp);
                notificationBuilder.setAutoCancel(false);
                notificationBuilder.setContentIntent(pi);

                // The album artist becomes the subtext only when the key is present and the value
                // is non-empty.
                if (metadata.containsKey(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST) && !TextUtils.isEmpty(metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST))) {
                    notificationBuilder.setSubText(metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST));
                }

                // Artwork is copied through ImageHelper before use; any failure is logged and the
                // notification is built without a large icon.
                try {
                    Bitmap bitmap = metadata.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART);
                    if (bitmap != null) {
                        notificationBuilder.setLargeIcon(ImageHelper.copyBitmap(playbackService, bitmap, false));
                    }
                } catch (Exception e) {
                    Timber.e(e, "Error adding artwork to notification");
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    notificationBuilder.setColor(ViewUtilsKt.getColorResource(playbackService, R.color.colorPrimaryDark));
                } else {
                    notificationBuilder.setColor(ViewUtilsKt.getColorResource(playbackService, R.color.colorPrimaryDark));
                }
                // Collects the positions, among the buttons added so far, of the buttons to show
                // in the collapsed view.
                List<Integer> actions = new ArrayList<>();
                if (metadata.containsKey(MediaMetadataCompat.METADATA_KEY_ADVERTISEMENT)) {
                    // During ads only play and pause are offered
                    if ((playbackActions & PlaybackStateCompat.ACTION_PLAY) != 0) {
                        notificationBuilder.addAction(R.drawable.ic_notification_play, playbackService.getString(R.string.play_pause), playIntent);
                        actions.add(0);
                    }

                    if ((playbackActions & PlaybackStateCompat.ACTION_PAUSE) != 0) {
                        notificationBuilder.addAction(R.drawable.ic_notification_pause, playbackService.getString(R.string.play_pause), pauseIntent);
                        actions.add(0);
                    }
                } else {
                    // Four button layouts follow from the two flags. buttonNo starts at -1 and is
                    // raised before each added button, so it always holds the index of the last
                    // one added. Here, with every bit set except play: rewind 0 gives 0, hearmark
                    // 1, pause 2 gives 2, forward 3 gives 3, next 4, so the compact list is [0, 2,
                    // 3].
                    if (hearmarksEnabled && skipActionsEnabled) {
                        int buttonNo = -1;

                        if ((playbackActions & PlaybackStateCompat.ACTION_REWIND) != 0) {
                            buttonNo++;
                            notificationBuilder.addAction(rewindIconRes, playbackService.getString(R.string.rewind), rewindIntent);
                            actions.add(0);
                        }

                        // The hearmark button is added only when bit 0x400000 is set in the
                        // session's actions.
                        if ((playbackActions & 0x400000L) != 0) {
                            buttonNo++;
                            notificationBuilder.addAction(R.drawable.ic_notification_hearmark, playbackService.getString(R.string.add_hearmark), hearmarkIntent);
                        }

                        if ((playbackActions & PlaybackStateCompat.ACTION_PLAY) != 0) {
                            buttonNo++;
                            notificationBuilder.addAction(R.drawable.ic_notification_play, playbackService.getString(R.string.play_pause), playIntent);
                            actions.add(buttonNo);
                        }

                        if ((playbackActions & PlaybackStateCompat.ACTION_PAUSE) != 0) {
                            buttonNo++;
                            notificationBuilder.addAction(R.drawable.ic_notification_pause, playbackService.getString(R.string.play_pause), pauseIntent);
                            actions.add(buttonNo);
                        }

                        if ((playbackActions & PlaybackStateCompat.ACTION_FAST_FORWARD) != 0) {
                            buttonNo++;
                            notificationBuilder.addAction(forwardIconRes, playbackService.getString(R.string.forward_All), fastForwardIntent);
                            actions.add(buttonNo);
                        }

                        if ((playbackActions & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
                            buttonNo++;
                            notificationBuilder.addAction(R.drawable.ic_notification_skip_next, playbackService.getString(R.string.skip_next), skipForwardIntent);
                        }

                    } else if (!hearmarksEnabled && !skipActionsEnabled) {
                        // Neither flag set. Example with previous, rewind, pause, fast forward and
                        // next allowed: previous 0, rewind 1, pause 2, forward 3, next 4; the
                        // compact list is [0, 2, 4].
                        int buttonNo = -1;

                        if ((playbackActions & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
                            buttonNo++;
                            notificationBuilder.addAction(R.drawable.ic_notification_skip_previous, playbackService.getString(R.string.skip_prev), skipBackIntent);
                            actions.add(buttonNo);
                        }

                        if ((playbackActions & PlaybackStateCompat.ACTION_REWIND) != 0) {
                            buttonNo++;
                            notificationBuilder.addAction(rewindIconRes, playbackService.getString(R.string.rewind), rewindIntent);
                        }

                        if ((playbackActions & PlaybackStateCompat.ACTION_PLAY) != 0) {
                            buttonNo++;
                            notificationBuilder.addAction(R.drawable.ic_notification_play, playbackService.getString(R.string.play_pause), playIntent);
                            actions.add(buttonNo);
                        }

                        if ((playbackActions & PlaybackStateCompat.ACTION_PAUSE) != 0) {
                            buttonNo++;
                            notificationBuilder.addAction(R.drawable.ic_notification_pause, playbackService.getString(R.string.play_pause), pauseIntent);
                            actions.add(buttonNo);
                        }

                        if ((playbackActions & PlaybackStateCompat.ACTION_FAST_FORWARD) != 0) {
                            buttonNo++;
                            notificationBuilder.addAction(forwardIconRes, playbackService.getString(R.string.forward_All), fastForwardIntent);
                        }

                        if ((playbackActions & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
                            buttonNo++;
                            notificationBuilder.addAction(R.drawable.ic_notification_skip_next, playbackService.getString(R.string.skip_next), skipForwardIntent);
                            actions.add(buttonNo);
                        }

                    } else if (hearmarksEnabled) {
                        // Hearmarks only: the compact view shows hearmark, play or pause, and
                        // next.
                        int buttonNo = -1;

                        if ((playbackActions & PlaybackStateCompat.ACTION_REWIND) != 0) {
                            buttonNo++;
                            notificationBuilder.addAction(rewindIconRes, playbackService.getString(R.string.rewind), rewindIntent);
                        }

                        if ((playbackActions & 0x400000L) != 0) {
                            buttonNo++;
                            notificationBuilder.addAction(R.drawable.ic_notification_hearmark, playbackService.getString(R.string.add_hearmark), hearmarkIntent);
                            actions.add(buttonNo);
                        }

                        if ((playbackActions & PlaybackStateCompat.ACTION_PLAY) != 0) {
                            buttonNo++;
                            notificationBuilder.addAction(R.drawable.ic_notification_play, playbackService.getString(R.string.play_pause), playIntent);
                            actions.add(buttonNo);
                        }

                        if ((playbackActions & PlaybackStateCompat.ACTION_PAUSE) != 0) {
                            buttonNo++;
                            notificationBuilder.addAction(R.drawable.ic_notification_pause, playbackService.getString(R.string.play_pause), pauseIntent);
                            actions.add(buttonNo);
                        }

                        if ((playbackActions & PlaybackStateCompat.ACTION_FAST_FORWARD) != 0) {
                            buttonNo++;
                            notificationBuilder.addAction(forwardIconRes, playbackService.getString(R.string.forward_All), fastForwardIntent);
                        }

                        if ((playbackActions & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
                            buttonNo++;
                            notificationBuilder.addAction(R.drawable.ic_notification_skip_next, playbackService.getString(R.string.skip_next), skipForwardIntent);
                            actions.add(buttonNo);
                        }

                    } else if (skipActionsEnabled) {
                        // Skip actions only: the compact view shows rewind, play or pause, and
                        // fast forward.
                        int buttonNo = -1;
                        if ((playbackActions & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
                            buttonNo++;
                            notificationBuilder.addAction(R.drawable.ic_notification_skip_previous, playbackService.getString(R.string.skip_prev), skipBackIntent);
                        }

                        if ((playbackActions & PlaybackStateCompat.ACTION_REWIND) != 0) {
                            buttonNo++;
                            notificationBuilder.addAction(rewindIconRes, playbackService.getString(R.string.rewind), rewindIntent);
                            actions.add(buttonNo);
                        }

                        if ((playbackActions & PlaybackStateCompat.ACTION_PLAY) != 0) {
                            buttonNo++;
                            notificationBuilder.addAction(R.drawable.ic_notification_play, playbackService.getString(R.string.play_pause), playIntent);
                            actions.add(buttonNo);
                        }

                        if ((playbackActions & PlaybackStateCompat.ACTION_PAUSE) != 0) {
                            buttonNo++;
                            notificationBuilder.addAction(R.drawable.ic_notification_pause, playbackService.getString(R.string.play_pause), pauseIntent);
                            actions.add(buttonNo);
                        }

                        if ((playbackActions & PlaybackStateCompat.ACTION_FAST_FORWARD) != 0) {
                            buttonNo++;
                            notificationBuilder.addAction(forwardIconRes, playbackService.getString(R.string.forward_All), fastForwardIntent);
                            actions.add(buttonNo);
                        }

                        if ((playbackActions & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
                            buttonNo++;
                            notificationBuilder.addAction(R.drawable.ic_notification_skip_next, playbackService.getString(R.string.skip_next), skipForwardIntent);
                        }
                    }
                }

                if ((playbackActions & PlaybackStateCompat.ACTION_STOP) != 0) {
                    notificationBuilder.setDeleteIntent(stopIntent);
                }
                // MediaStyle needs a plain int array of button indices.
                int[] actionsArray = new int[actions.size()];
                androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
                for (int i = 0; i < actions.size(); i++) {
                    actionsArray[i] = actions.get(i);
                }
                // Indices of the actions shown in the compact (collapsed) view
                mediaStyle.setShowActionsInCompactView(actionsArray);
                // The style's cancel button sends the same stop broadcast as a swipe.
                mediaStyle.setShowCancelButton(true);
                mediaStyle.setCancelButtonIntent(stopIntent);
                mediaStyle.setMediaSession(mediaSessionToken);
                notificationBuilder.setStyle(mediaStyle);
                notificationBuilder.setCategory(Notification.CATEGORY_TRANSPORT);
                // Pause is allowed while playback runs, so the notification is ongoing and
                // foreground while playing or while paused by the user. Otherwise foreground is
                // left without removing the notification, so it stays posted and can be dismissed.
                boolean showNowPlayingNotification = pausedByUser || ((playbackActions & PlaybackStateCompat.ACTION_PAUSE) != 0);
                notificationBuilder.setOngoing(showNowPlayingNotification);
                Notification notification = notificationBuilder.build();
                if (showNowPlayingNotification) {
                    playbackService.enterForeground(123, notification);
                } else {
                    playbackService.exitForeground(false);
                }
                // Posting under the same id 123 used for foreground replaces the previous
                // notification instead of adding another.
                NotificationManagerCompat.from(playbackService).notify(123, notification);
            }
        } catch (Exception e) {
            // Any failure during the rebuild is reported and swallowed, leaving the last posted
            // notification as it was.
            CrashReportingKt.logException(playbackService, e);
        }
    }


    /**
     * Unregistering throws if the receiver is not registered, and that is ignored; clearing the
     * flag makes the next rebuild register again. It does not touch playing or the foreground
     * state.
     */
    public void removeNotification() {
        try {
            playbackService.unregisterReceiver(this);
        } catch (Exception e) {
        }
        receiverRegistered = false;
        NotificationManagerCompat.from(playbackService).cancel(123);
    }

    /**
     * Records a user pause only when the last recorded state is not PLAYING; if STATE_PLAYING is
     * still recorded the call has no effect. It does not schedule a rebuild itself.
     */
    public synchronized void markPaused() {
        if (!isPlayingState(this.playbackState)) {
            pausedByUser = true;
        }
    }

    /**
     * Reads the rewind and forward icons for the current seek increments; called from the
     * constructor and when either seek preference changes.
     */
    public void loadSettings() {
        forwardIconRes = preferences.getPlaybackSkipForwardIncrementDrawable();
        rewindIconRes = preferences.getPlaybackSkipBackIncrementDrawable();

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Maps each broadcast action to a transport command; actions not listed fall through and
        // do nothing.
        switch (intent.getAction()) {
            case "pause":
                mediaController.getTransportControls().pause();
                break;

            case "play":
                mediaController.getTransportControls().play();
                break;

            case "skip_forward": {
                mediaController.getTransportControls().skipToNext();
                // Skipping forward also sends a "skip" analytics event.
                AnalyticsHelper.get(context).getEventTracker().sendEvent("skip");
                break;
            }

            case "skip_back":
                mediaController.getTransportControls().skipToPrevious();
                break;

            case "stop":
                mediaController.getTransportControls().stop();
                break;

            // A hearmark is stored at the controller's current position, named after the title of
            // the last stored metadata, or null when there is no description.
            case "add_hearmark":
                long hearmarkTime = mediaController.getPlaybackState().getPosition();
                MediaDescriptionCompat descriptionCompat = metadata.getDescription();
                CharSequence hearmarkName = descriptionCompat != null ? descriptionCompat.getTitle() : null;
                // Passes the application context saved in the constructor, not the receiver's
                // context argument.
                MediaSessionCallback.onAddHearmark(this.context, false, hearmarkName != null ? hearmarkName.toString() : null, hearmarkTime);
                break;

            case "rewind":
                mediaController.getTransportControls().rewind();
                break;

            case "fastforward":
                mediaController.getTransportControls().fastForward();
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (key.contentEquals(resources.getString(R.string.setting_key_seek_forward)) ||
                key.contentEquals(resources.getString(R.string.setting_key_seek_backward))) {
            this.loadSettings();
            updateNotification();

        } else if (key.contentEquals(resources.getString(R.string.key_enable_hearmarks))) {
            hearmarksEnabled = preferences.getHearmarksEnabled();
            updateNotification();

        } else if (key.contentEquals(resources.getString(R.string.key_change_playback_notif_actions))) {
            skipActionsEnabled = preferences.getSecretNotifActionChangeEnabled();
            scheduleNotificationUpdate();
        }
    }

    /**
     * Static forwarder from the controller's callbacks to the manager's setters.
     */
    private static class MediaCallback extends MediaControllerCompat.Callback {
        private final PlaybackNotificationManager manager;

        MediaCallback(PlaybackNotificationManager manager) {
            this.manager = manager;
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            manager.setMetadata(metadata);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            manager.setPlaybackState(state);
        }

        @Override
        public void onSessionDestroyed() {
            // Only clears the playing flag; no rebuild is scheduled here, so the notification
            // changes at the next rebuild.
            manager.resetPlaying();
        }

        @Override
        public void onSessionEvent(String event, Bundle extras) {
            // Session events need no handling here; the call goes to the default implementation.
            super.onSessionEvent(event, extras);
        }
    }

    /**
     * A null value is stored as well, and the next rebuild then returns early.
     */
    private synchronized void setMetadata(MediaMetadataCompat metadata) {
        this.metadata = metadata;
        scheduleNotificationUpdate();
    }

    /**
     * Ignores null states, and states whose actions and code both match the stored ones.
     * STATE_NONE clears playing. Buffering or connecting with pause allowed sets it, and PLAYING
     * sets it and ends a user pause. Any other state, such as PAUSED, leaves both flags unchanged.
     * Every accepted change schedules a rebuild.
     */
    private synchronized void setPlaybackState(PlaybackStateCompat state) {
        if (state != null) {
            if (playbackActions != state.getActions() || playbackState != state.getState()) {
                playbackActions = state.getActions();
                playbackState = state.getState();

                if (playbackState == PlaybackStateCompat.STATE_NONE) {
                    playing = false;
                } else if (isPreparingState(playbackState) && isPauseAction(playbackActions)) {
                    playing = true;
                } else if (isPlayingState(playbackState)) {
                    playing = true;
                    pausedByUser = false;
                }
                scheduleNotificationUpdate();
            }
        }
    }

    /**
     * Each broadcast is limited to this package through setPackage. All intents share request code
     * 44 but differ in action, so they stay distinct. FLAG_CANCEL_CURRENT replaces any earlier
     * PendingIntent for the same action.
     */
    private PendingIntent createActionIntent(String action) {
        return playbackService != null ?
                PendingIntent.getBroadcast(playbackService,
                        44,
                        new Intent(action).setPackage(playbackService.getPackageName()),
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE) : null;
    }

    /**
     * States in which playback is starting but not yet playing; they count as playing only when
     * pause is also allowed.
     */
    private static boolean isPreparingState(int state) {
        return state == PlaybackStateCompat.STATE_BUFFERING ||
                state == PlaybackStateCompat.STATE_CONNECTING;
    }

    private static boolean isPauseAction(long actions) {
        return (PlaybackStateCompat.ACTION_PAUSE & actions) != 0;
    }

    private static boolean isPlayingState(int state) {
        return state == PlaybackStateCompat.STATE_PLAYING;
    }
}
