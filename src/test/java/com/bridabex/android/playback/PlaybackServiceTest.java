/*
 * setUp clears the QueueManager singleton, inserts one show with three episodes, and writes a
 * silent cached MP3 for each episode. It then creates PlaybackService and a MediaSessionCallback
 * bound to it. Tests send commands straight to that callback and read playback state back through
 * a MediaControllerCompat on the service's session token. Time advances through run, which
 * alternates a short real sleep with 100 ms of main-looper time, so the player and queue threads
 * keep pace. Queue contents come from QueueManager and saved positions from ListensModel. tearDown
 * destroys the service and drains remaining work for 500 ms.
 */
package com.bridabex.android.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridabex.android.R;
import com.bridabex.android.database.DatabaseContract;
import com.bridabex.android.helper.AppPrefHelper;
import com.bridabex.android.helper.NotificationHelper;
import com.bridabex.android.helper.SyncHelper;
import com.bridabex.android.model.DownloadModel;
import com.bridabex.android.model.EpisodeModel;
import com.bridabex.android.model.ListensModel;
import com.bridabex.android.model.PodcastModel;
import com.bridabex.android.model.object.Episode;
import com.bridabex.android.playback.queue.QueueManager;
import com.bridabex.android.playback.session.MediaSessionCallback;
import com.bridabex.android.sync.SyncAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import stubs.server.StubServer;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The playback jobs through PlaybackService and its session's callback, as the now-playing sheet
 * and the notification drive them. Host limits, taken in setup: the host can't bind the
 * MediaBrowserService (the test creates the service) and its MediaController isn't joined to the
 * session, so commands go to the session's callback directly and only the playback state (carried
 * in-process by the compat session) is read back through a controller. ExoPlayer runs for real on
 * the episodes' cached files (or the feed host's); the host has no audio decoder, so no renderer is enabled and the
 * player plays on its own clock, which follows the host's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
    private Context context;
    private ServiceController<PlaybackService> controller;
    private PlaybackService service;
    private MediaSessionCallback session;
    private MediaControllerCompat media;
    /**
     * Episode ids in insertion order; their publish times are 0, 1000 and 2000, so each later
     * entry is newer.
     */
    private long[] episodes;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // one process per test: the queue singleton of an earlier test goes
        Field instance = QueueManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the static field null, the next getInstance builds a fresh QueueManager instead of
        // handing back one that holds an earlier test's list.
        instance.set(null, null);
        // the hearmark chime (R.raw.triad) goes through the host's MediaPlayer
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));

        ContentValues show = new ContentValues();
        show.put("podcasts_title", "Tiny Kitchen");
        show.put("podcasts_playback_speed", -1f);
        show.put("podcasts_skip_silence", -1);
        long podcastId = ContentUris.parseId(context.getContentResolver().insert(DatabaseContract.PODCASTS, show));
        episodes = new long[3];
        for (int i = 0; i < 3; i++) {
            String url = "http://127.0.0.1:18080/media/kitchen-" + (i + 1) + ".mp3";
            ContentValues episode = new ContentValues();
            episode.put("episodes_podcast_id", podcastId);
            episode.put("episodes_guid", "tk-" + i);
            episode.put("episodes_title", "Episode " + (i + 1));
            episode.put("episodes_url", url);
            // Matches the 360 s of audio written below; the autoplay test idles six minutes to
            // reach this end.
            episode.put("episodes_duration", 360);
            episode.put("episodes_published_at", 1000L * i);
            episodes[i] = ContentUris.parseId(context.getContentResolver().insert(DatabaseContract.EPISODES_URI, episode));
            // The file goes where DownloadModel would cache this url, so the player plays a local
            // copy instead of fetching it.
            writeSilentMp3(DownloadModel.getInstance(context).generateLocalCachedFileUri(url).getPath(), 360);
        }

        // create() runs onCreate only; the service is neither bound nor started.
        controller = Robolectric.buildService(PlaybackService.class).create();
        service = controller.get();
        // the callback the service's session holds (MediaSessionWrapper makes it so)
        session = new MediaSessionCallback(service, service);
        // Built from the service's own session token, so state() reflects what the service
        // publishes.
        media = new MediaControllerCompat(context, service.getSessionToken());
    }

    @After
    public void tearDown() throws InterruptedException {
        // The service is destroyed first; the drain then lets its shutdown work finish.
        controller.destroy();
        // the app's background work ends here, not in the next test's sandbox
        run(500);
    }

    /** Silent MPEG-1 layer III frames (32 kbit/s, 44.1 kHz, mono). */
    private static void writeSilentMp3(String path, int seconds) throws Exception {
        byte[] frame = new byte[104];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x10;
        frame[3] = (byte) 0xC4;
        try (FileOutputStream out = new FileOutputStream(path)) {
            // For 360 s this loop writes 360 * 44100 / 1152 = 13781 frames (integer division drops
            // the .25), each one a copy of the same 104-byte array.
            for (int i = 0; i < seconds * 44100 / 1152; i++) {
                out.write(frame);
            }
        }
    }

    /**
     * Runs the app's clock for ms in 100 ms steps, giving the queue's save pipeline and ExoPlayer's
     * playback thread (real threads) real time to follow each step.
     */
    private void run(long ms) throws InterruptedException {
        // run(500) takes 5 steps: 50 ms of real sleep against 500 ms of looper time.
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void send(String action, Bundle extras) throws InterruptedException {
        // Calls the session callback directly, because no controller is joined to the session; the
        // 500 ms run lets the queue save and the player react.
        session.onCustomAction(action, extras);
        run(500);
    }

    private Bundle episode(long episodeId) {
        Bundle extras = new Bundle();
        // The key carries the episode's content Uri as a string; the reorder command reuses this
        // key for a long array.
        extras.putString("com.bridabex.ENQUEUE_MEDIA_ID", DatabaseContract.buildEpisodeUri(episodeId).toString());
        return extras;
    }

    private List<Long> queue() {
        return QueueManager.getInstance(context).getEpisodeIds();
    }

    private List<Long> ids(long... values) {
        List<Long> list = new ArrayList<>();
        for (long v : values) list.add(v);
        return list;
    }

    /**
     * Enqueues all three in id order and then starts the queue; the extra second lets playback
     * actually begin.
     */
    private void playQueue() throws InterruptedException {
        for (long episode : episodes) {
            send("com.bridabex.COMMAND_ENQUEUE", episode(episode));
        }
        send("com.bridabex.CUSTOM_PLAY_QUEUE", null);
        run(1000);
    }

    private long savedSeconds(long episodeId) {
        // Returns whole seconds: a pause after seeking to 42_000 ms reads back as 42.
        return ListensModel.getInstance(context).getLastListened(episodeId).toBlocking().first();
    }

    private PlaybackStateCompat state() {
        return media.getPlaybackState();
    }

    @Test
    public void playsAnEpisodeFromTheQueue() throws Exception {
        playQueue();
        assertEquals(ids(episodes), queue());
        assertEquals(episodes[0], QueueManager.getInstance(context).getCurrentEpisodeId());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state().getState());
        assertEquals(episodes[0], state().getActiveQueueItemId());
        long position = state().getPosition();
        run(2000);
        // Two seconds of run must move the position at least 1.5 s; the 0.5 s of slack covers
        // thread lag between steps.
        assertTrue(state().getPosition() >= position + 1500);

        // at its end the next queued episode plays (autoplay is on by default)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        run(1000);
        assertEquals(episodes[1], state().getActiveQueueItemId());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state().getState());
        // Allows the save to fall up to 2 s short of the 360 s length.
        assertTrue(savedSeconds(episodes[0]) >= 358);
    }

    @Test
    public void playsTheNewestEpisodeOfAFollowedServedShow() throws Exception {
        // The stub server serves the feed and its audio; the sync below parses that feed into
        // episode rows.
        StubServer.start();
        PodcastModel.getInstance(context).addPodcast(null, "http://127.0.0.1:18080/feeds/tiny-kitchen.rss", 2);
        new SyncAdapter(context).onPerformSync(new Account("BridaBex", "com.bridabex.android.sync"),
                new Bundle(SyncHelper.Companion.getSyncExtras()), DatabaseContract.AUTHORITY, null, new SyncResult());
        // The newest episode is found by its enclosure URL, since its id comes from the sync.
        Cursor cursor = context.getContentResolver().query(DatabaseContract.EPISODES_URI, new String[]{"_id"},
                "episodes_url = ?", new String[]{"http://127.0.0.1:18080/audio/tiny-kitchen-3.mp3"}, null);
        assertTrue(cursor.moveToFirst());
        long newest = cursor.getLong(0);
        cursor.close();

        // it streams from the feed host
        send("com.bridabex.COMMAND_ENQUEUE", episode(newest));
        send("com.bridabex.CUSTOM_PLAY_QUEUE", null);
        // Streaming may need time to buffer, so the loop waits up to 10 × 500 ms before the check.
        for (int i = 0; i < 10 && state().getState() != PlaybackStateCompat.STATE_PLAYING; i++) run(500);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state().getState());
        assertEquals(newest, state().getActiveQueueItemId());
        long position = state().getPosition();
        run(2000);
        assertTrue(state().getPosition() >= position + 1500);
    }

    @Test
    public void skipsToTheNextEpisodeWithAutoplayOff() throws Exception {
        // autoplay is for an episode that ends; a skip is the user's own request
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.setting_key_autoplay_enabled), false).commit();
        playQueue();
        // Autoplay is off, yet the skip still moves to and plays the next episode.
        session.onSkipToNext();
        run(1000);

        assertEquals(episodes[1], state().getActiveQueueItemId());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state().getState());
    }

    @Test
    public void pausesAndResumesAtTheSavedPosition() throws Exception {
        playQueue();
        session.onSeekTo(42_000);
        session.onPause();
        run(500);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state().getState());
        // Pausing saves the position: the 42_000 ms seek is stored as 42 seconds.
        assertEquals(42, savedSeconds(episodes[0]));

        session.onSkipToQueueItem(episodes[1]);
        run(1000);
        // Returning to the first episode must resume from the saved 42 s; the 45_000 bound allows
        // about three seconds of play after resuming.
        session.onSkipToQueueItem(episodes[0]);
        run(1000);
        assertEquals(episodes[0], state().getActiveQueueItemId());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state().getState());
        assertTrue("at " + state().getPosition(), state().getPosition() >= 42_000 && state().getPosition() < 45_000);
    }

    @Test
    public void skipsForwardByTheSetting() throws Exception {
        // The setting is stored as a string of seconds, so a 10 s seek plus 15 s gives the 25
        // asserted below.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.setting_key_seek_forward), "15").commit();
        playQueue();
        session.onSeekTo(10_000);
        send("com.bridabex.COMMAND_SEEK_FWD_ACTION", null);
        session.onPause();
        run(300);

        assertEquals(25, savedSeconds(episodes[0]));
    }

    @Test
    public void queuesNextFromTheNotificationAction() throws Exception {
        send("com.bridabex.COMMAND_ENQUEUE", episode(episodes[0]));
        send("com.bridabex.COMMAND_ENQUEUE", episode(episodes[1]));
        // The queue now holds episodes 0 and 1, with 0 playing; episode 2 comes only from the
        // notification.
        send("com.bridabex.CUSTOM_PLAY_QUEUE", null);
        Episode newEpisode = EpisodeModel.getInstance(context).getEpisode(episodes[2]).toBlocking().first();
        NotificationHelper.showNewEpisodeNotification(context, Collections.singletonList(newEpisode));
        run(3000);

        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // The new-episode notification is posted under id 1000; its action at index 1 is
        // queue-next.
        NotificationCompat.Action queueNext = NotificationCompat.getAction(notifications.getNotification(1000), 1);
        assertEquals(context.getString(R.string.notification_action_queue_next), queueNext.getTitle().toString());
        // Android 12+ refuses a PendingIntent without a mutability flag (the host doesn't check)
        assertTrue(shadowOf(queueNext.getActionIntent()).isImmutable());
        // the host doesn't run started services: the system would deliver the action's intent to the running service
        assertTrue(shadowOf(queueNext.getActionIntent()).isServiceIntent());
        // The saved intent is delivered as a start command, as the system would deliver it to the
        // running service.
        controller.withIntent(shadowOf(queueNext.getActionIntent()).getSavedIntent()).startCommand(0, 1);
        run(300);

        // Queue-next inserts right after the playing episode, so 2 lands between 0 and 1; the
        // notification is also cleared.
        assertEquals(ids(episodes[0], episodes[2], episodes[1]), queue());
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void reordersTheQueue() throws Exception {
        playQueue();
        Bundle extras = new Bundle();
        // Reordering sends the whole new order as a long array under the key that enqueue uses for
        // a single Uri.
        extras.putLongArray("com.bridabex.ENQUEUE_MEDIA_ID", new long[]{episodes[2], episodes[0], episodes[1]});
        send("com.bridabex.CUSTOM_COMMAND_REORDER", extras);

        assertEquals(ids(episodes[2], episodes[0], episodes[1]), queue());
        // the order is what the queue table keeps
        Field instance = QueueManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A fresh QueueManager must load the same order, so the reorder was stored and not only
        // held in memory.
        instance.set(null, null);
        assertEquals(ids(episodes[2], episodes[0], episodes[1]), queue());
    }

    @Test
    public void reordersTheQueueToFewerEpisodesThanThePlayingOnesPlace() throws Exception {
        playQueue();
        // The playing episode now sits at index 2, and the reorder below shrinks the queue to one
        // entry, below that index.
        session.onSkipToQueueItem(episodes[2]);
        run(1000);
        // the queue screen sends the rows it has loaded
        Bundle extras = new Bundle();
        extras.putLongArray("com.bridabex.ENQUEUE_MEDIA_ID", new long[]{episodes[0]});
        send("com.bridabex.CUSTOM_COMMAND_REORDER", extras);

        assertEquals(ids(episodes[0]), queue());
    }

    @Test
    public void sleepTimerStopsPlayback() throws Exception {
        playQueue();
        Bundle extras = new Bundle();
        // Five minutes is 300,000 ms. The first check comes about 4 min 1.5 s after start (0.5 s
        // from send, 4 min, then 1 s), while the timer is still running. The second comes at about
        // 5 min 1.5 s, after it has fired.
        extras.putLong("com.bridabex.SLEEP_TIME", 5 * 60 * 1000L);
        extras.putBoolean("com.bridabex.SLEEP_TIME_END_OF_EPISODE", false);
        send("com.bridabex.COMMAND_START_SLEEP_TIMER", extras);
        assertTrue(AppPrefHelper.getInstance(context).getSleepTimerActive());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        run(1000);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state().getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        run(1000);

        assertFalse(AppPrefHelper.getInstance(context).getSleepTimerActive());
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state().getState());
        // The timer pauses without leaving the current episode.
        assertEquals(episodes[0], state().getActiveQueueItemId());
    }

    @Test
    public void addsAHearmarkWhilePlaying() throws Exception {
        playQueue();
        session.onSeekTo(42_000);
        List<Intent> added = new ArrayList<>();
        // Collects the local broadcast the service sends for each new hearmark.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                added.add(intent);
            }
        }, new IntentFilter("com.bridabex.android.intent.HEARMARK_ADDED"));

        Bundle extras = new Bundle();
        extras.putBoolean("com.bridabex.FROM_APP_UI", true);
        send("com.bridabex.COMMAND_ADD_HEARMARK_ACTION", extras);

        assertEquals(1, added.size());
        assertEquals(42_000, added.get(0).getLongExtra("play_time_ms", -1));
        // The broadcast's hearmark_id finds the stored row. Its episode is the playing one, and
        // its moment is the 42 s seek, in seconds.
        Cursor cursor = context.getContentResolver().query(DatabaseContract.HEARMARKS_URI, null,
                "hearmarks__id = ?", new String[]{String.valueOf(added.get(0).getLongExtra("hearmark_id", -1))}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(episodes[0], cursor.getLong(cursor.getColumnIndex("hearmarks_episode_id")));
        assertEquals(42, cursor.getLong(cursor.getColumnIndex("hearmarks_moment_time")));
        cursor.close();
    }
}
