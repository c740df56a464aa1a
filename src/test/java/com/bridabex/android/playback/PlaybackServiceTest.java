package com.bridabex.android.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bridabex.android.database.DatabaseContract;
import com.bridabex.android.helper.AppPrefHelper;
import com.bridabex.android.model.DownloadModel;
import com.bridabex.android.model.ListensModel;
import com.bridabex.android.playback.queue.QueueManager;
import com.bridabex.android.playback.session.MediaSessionCallback;
import com.bridabex.android.playback.session.MediaSessionWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The playback jobs through PlaybackService as the session drives it (MediaSessionCallback, the
 * service's own receiver). ExoPlayer runs for real on local episode files; the host has no audio
 * decoder, so it prepares and reports its states but plays no sound.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PlaybackServiceTest {
    private Context context;
    private ServiceController<PlaybackService> controller;
    private PlaybackService service;
    private MediaSessionCallback session;
    private long[] episodes;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Field instance = QueueManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));

        ContentValues show = new ContentValues();
        show.put("podcasts_title", "Tiny Kitchen");
        show.put("podcasts_playback_speed", -1f);
        show.put("podcasts_skip_silence", -1);
        long podcastId = ContentUris.parseId(context.getContentResolver().insert(DatabaseContract.PODCASTS, show));
        episodes = new long[3];
        for (int i = 0; i < 3; i++) {
            String url = "http://127.0.0.1:18080/audio/tiny-kitchen-" + (i + 1) + ".mp3";
            ContentValues episode = new ContentValues();
            episode.put("episodes_podcast_id", podcastId);
            episode.put("episodes_guid", "tk-" + i);
            episode.put("episodes_title", "Episode " + (i + 1));
            episode.put("episodes_url", url);
            episode.put("episodes_duration", 60);
            episode.put("episodes_published_at", 1000L * i);
            episodes[i] = ContentUris.parseId(context.getContentResolver().insert(DatabaseContract.EPISODES_URI, episode));
            writeSilentMp3(DownloadModel.getInstance(context).generateLocalCachedFileUri(url).getPath(), 60);
        }

        controller = Robolectric.buildService(PlaybackService.class).create();
        service = controller.get();
        session = new MediaSessionCallback(service, service);
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** A minute of silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, mono). */
    private static void writeSilentMp3(String path, int seconds) throws Exception {
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC4;
        try (FileOutputStream out = new FileOutputStream(path)) {
            for (int i = 0; i < seconds * 44100 / 1152; i++) {
                out.write(frame);
            }
        }
    }

    /** Lets the queue's save pipeline and the player's thread finish, then runs the main looper. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Bundle enqueueExtras(long episodeId) {
        Bundle extras = new Bundle();
        extras.putString("com.bridabex.ENQUEUE_MEDIA_ID", DatabaseContract.buildEpisodeUri(episodeId).toString());
        return extras;
    }

    private List<Long> ids(long... values) {
        List<Long> list = new ArrayList<>();
        for (long v : values) list.add(v);
        return list;
    }

    private void queueAll() throws InterruptedException {
        for (long episode : episodes) {
            session.onCustomAction("com.bridabex.COMMAND_ENQUEUE", enqueueExtras(episode));
        }
        settle();
    }

    private long savedSeconds(long episodeId) {
        return ListensModel.getInstance(context).getLastListened(episodeId).toBlocking().first();
    }

    @Test
    public void playsAnEpisodeFromTheQueue() throws Exception {
        queueAll();
        assertEquals(ids(episodes), QueueManager.getInstance(context).getEpisodeIds());

        session.onCustomAction("com.bridabex.CUSTOM_PLAY_QUEUE", null);
        settle();

        assertEquals(episodes[0], QueueManager.getInstance(context).getCurrentEpisodeId());
        MediaSessionWrapper.PlaybackInfo info = MediaSessionWrapper.getCurrentPlaybackInfo();
        assertNotNull(info);
        assertEquals(episodes[0], info.getEpisodeId());
        // ExoPlayer prepares the local file: buffering, then playing on the host's clock.
        assertTrue("state " + info.getState(), info.getState() == 6 || info.getState() == 3);
    }

    @Test
    public void pauseAndResumeAtTheSavedPosition() throws Exception {
        queueAll();
        session.onCustomAction("com.bridabex.CUSTOM_PLAY_QUEUE", null);
        settle();
        session.onSeekTo(42_000);
        session.onPause();
        assertEquals(42, savedSeconds(episodes[0]));

        session.onSkipToQueueItem(episodes[1]);
        settle();
        session.onSkipToQueueItem(episodes[0]);
        settle();
        session.onPause();
        // The player was put back at the saved position before playing.
        assertEquals(42, savedSeconds(episodes[0]));
        assertEquals(episodes[0], MediaSessionWrapper.getCurrentPlaybackInfo().getEpisodeId());
    }

    @Test
    public void skipsForwardByTheSetting() throws Exception {
        queueAll();
        session.onCustomAction("com.bridabex.CUSTOM_PLAY_QUEUE", null);
        settle();
        context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString(context.getString(com.bridabex.android.R.string.setting_key_seek_forward), "15").commit();

        session.onSeekTo(10_000);
        session.onCustomAction("com.bridabex.COMMAND_SEEK_FWD_ACTION", null);
        session.onPause();

        assertEquals(25, savedSeconds(episodes[0]));
    }

    @Test
    public void queueNextFromTheNotificationAction() throws Exception {
        session.onCustomAction("com.bridabex.COMMAND_ENQUEUE", enqueueExtras(episodes[0]));
        session.onCustomAction("com.bridabex.COMMAND_ENQUEUE", enqueueExtras(episodes[1]));
        settle();
        session.onCustomAction("com.bridabex.CUSTOM_PLAY_QUEUE", null);
        settle();

        Intent intent = new Intent(context, PlaybackService.class)
                .setAction("com.bridabex.android.intent.QUEUE_EPISODE_NEXT")
                .putExtra("EpisodeUri", DatabaseContract.buildEpisodeUri(episodes[2]))
                .putExtra("NotificationId", 1000);
        service.onStartCommand(intent, 0, 1);
        settle();

        assertEquals(ids(episodes[0], episodes[2], episodes[1]), QueueManager.getInstance(context).getEpisodeIds());
    }

    @Test
    public void reordersTheQueue() throws Exception {
        queueAll();
        Bundle extras = new Bundle();
        extras.putLongArray("com.bridabex.ENQUEUE_MEDIA_ID", new long[]{episodes[2], episodes[0], episodes[1]});
        session.onCustomAction("com.bridabex.CUSTOM_COMMAND_REORDER", extras);
        settle();

        assertEquals(ids(episodes[2], episodes[0], episodes[1]), QueueManager.getInstance(context).getEpisodeIds());
        // The order is what the queue table keeps.
        Field instance = QueueManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals(ids(episodes[2], episodes[0], episodes[1]), QueueManager.getInstance(context).getEpisodeIds());
    }

    @Test
    public void sleepTimerStopsPlayback() throws Exception {
        queueAll();
        session.onCustomAction("com.bridabex.CUSTOM_PLAY_QUEUE", null);
        settle();
        Bundle extras = new Bundle();
        extras.putLong("com.bridabex.SLEEP_TIME", 5 * 60 * 1000L);
        extras.putBoolean("com.bridabex.SLEEP_TIME_END_OF_EPISODE", false);
        session.onCustomAction("com.bridabex.COMMAND_START_SLEEP_TIMER", extras);
        assertTrue(AppPrefHelper.getInstance(context).getSleepTimerActive());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        settle();

        assertFalse(AppPrefHelper.getInstance(context).getSleepTimerActive());
        assertTrue(MediaSessionWrapper.getCurrentPlaybackInfo().getState() != 3);
    }

    @Test
    public void addsAHearmarkWhilePlaying() throws Exception {
        queueAll();
        session.onCustomAction("com.bridabex.CUSTOM_PLAY_QUEUE", null);
        settle();
        session.onSeekTo(42_000);
        List<Intent> added = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                added.add(intent);
            }
        }, new IntentFilter("com.bridabex.android.intent.HEARMARK_ADDED"));

        Bundle extras = new Bundle();
        extras.putBoolean("com.bridabex.FROM_APP_UI", true);
        session.onCustomAction("com.bridabex.COMMAND_ADD_HEARMARK_ACTION", extras);
        settle();

        assertEquals(1, added.size());
        assertEquals(42_000, added.get(0).getLongExtra("play_time_ms", -1));
        Cursor cursor = context.getContentResolver().query(DatabaseContract.HEARMARKS_URI, null,
                "hearmarks__id = ?", new String[]{String.valueOf(added.get(0).getLongExtra("hearmark_id", -1))}, null);
        assertTrue(cursor.moveToFirst());
        cursor.close();
    }
}
