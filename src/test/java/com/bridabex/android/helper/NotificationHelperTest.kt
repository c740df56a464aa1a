/*
 * Exercises new-episode notifications end to end. A feed file served by the stub server is
 * rewritten between two runs of the real SyncAdapter, and the notifications posted by the second
 * run are inspected through the shadow NotificationManager. Nothing in the host delivers a
 * notification action, so each action's saved Intent is handed by hand to the service or receiver
 * it targets. setUp installs the provider, clears the queue singleton and writes a one-episode
 * feed, and tearDown deletes that file. The run helper stands in for time passing, letting
 * background artwork loads finish and their main-thread posts run.
 */
package com.bridabex.android.helper

import android.accounts.Account
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.SyncResult
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import com.bridabex.android.R
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.database.PodcastProvider
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.playback.PlaybackService
import com.bridabex.android.playback.queue.QueueManager
import com.bridabex.android.receiver.NotificationIntentReceiver
import com.bridabex.android.sync.SyncAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubs.server.StubServer
import java.io.File
import java.time.Duration

/** Notifications: a sync tells of new episodes, their Play action, and remind me later. */
@RunWith(RobolectricTestRunner::class)
class NotificationHelperTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Both are getters, so each use asks the current context again instead of holding a manager
     * from construction.
     */
    private val manager get() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val notifications get() = shadowOf(manager)
    /**
     * Set in setUp to a file in the stub server's feeds directory; the shows each test adds point
     * their URL at its name.
     */
    private lateinit var feed: File

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(PodcastProvider::class.java, DatabaseContract.AUTHORITY)
        // one process per test: the queue singleton of an earlier test goes
        ReflectionHelpers.setStaticField(QueueManager::class.java, "instance", null)
        feed = File(File(StubServer.start().dataDir, "feeds"), "notify-test.rss")
        // Every test syncs this one-episode feed first, so the episodes written later are the new
        // ones.
        writeFeed(1)
    }

    @After
    fun tearDown() {
        feed.delete()
    }

    @Test
    fun aSyncThatFindsANewEpisodePostsItsNotificationWhosePlayActionStartsPlayback() {
        PodcastModel.getInstance(context).addPodcast(null, "http://127.0.0.1:${StubServer.PORT}/feeds/${feed.name}", 2)
        sync()
        // Clearing after the first sync leaves only what the second sync posts, so shown finds
        // Episode 2's notification and nothing older.
        manager.cancelAll()
        writeFeed(2)
        sync()

        // one per episode in the new-episodes group, each with its actions
        val notification = shown("Episode 2")
        // Action 0 is the one titled Play; the !! fails the test if the notification carries no
        // actions.
        val play = NotificationCompat.getAction(notification, 0)!!
        assertEquals(context.getString(R.string.notification_action_play), play.title.toString())
        val pending = shadowOf(play.actionIntent)
        // The Play action must be an immutable PendingIntent that starts a service, not a
        // broadcast or an activity.
        assertTrue(pending.isImmutable && pending.isServiceIntent)
        val intent = pending.savedIntent
        assertEquals(PlaybackService::class.java.name, intent.component!!.className)
        assertEquals("com.bridabex.android.intent.PLAY_EPISODE", intent.action)
        // The intent names the episode by content URI under the EpisodeUri extra. Resolving that
        // URI through EpisodeModel confirms it is the new episode and not the older one.
        val episode = EpisodeModel.getInstance(context).getEpisode(intent.getParcelableExtra("EpisodeUri")!!).toBlocking().single()!!
        assertEquals("Episode 2", episode.title)

        // the host runs no started service: the system would deliver the action's intent to PlaybackService
        val service = Robolectric.buildService(PlaybackService::class.java).create()
        // No flags and start id 1 are passed, standing in for the system's delivery of the
        // action's Intent.
        service.withIntent(intent).startCommand(0, 1)
        // A controller on the service's session token reads playback state the way any client of
        // the session would.
        val media = MediaControllerCompat(context, service.get().sessionToken!!)
        // the episode streams from the feed host
        repeat(5) { if (media.playbackState?.state != PlaybackStateCompat.STATE_PLAYING) run() }
        // Playback needs the enclosure fetched from the stub server, so the repeat above allows up
        // to five rounds of run before this state is read.
        val state = media.playbackState
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state.state)
        // The active queue item id equals the episode's row id, tying playback to the episode the
        // notification named.
        assertEquals(episode.id, state.activeQueueItemId)
        service.destroy()
    }

    @Test
    fun aSyncThatFindsTwoNewEpisodesPostsOneNotificationForEach() {
        PodcastModel.getInstance(context).addPodcast(null, "http://127.0.0.1:${StubServer.PORT}/feeds/${feed.name}", 2)
        sync()
        manager.cancelAll()
        writeFeed(3)
        sync()

        // Group summaries are dropped so only per-episode notifications are counted; each one's
        // text is its episode title.
        val texts = notifications.allNotifications.filter { !NotificationCompat.isGroupSummary(it) }
                .map { it.extras.getCharSequence(NotificationCompat.EXTRA_TEXT)?.toString() }
        // Sorting makes the check independent of the order in which the two notifications were
        // posted.
        assertEquals(listOf("Episode 2", "Episode 3"), texts.sortedBy { it })
    }

    @Test
    fun snoozeSetsTheExactAlarmThatShowsTheEpisodeAgain() {
        PodcastModel.getInstance(context).addPodcast(null, "http://127.0.0.1:${StubServer.PORT}/feeds/${feed.name}", 2)
        sync()
        // Only the first sync ran here, so Episode 1 is the single new episode since time 0.
        val episode = EpisodeModel.getInstance(context).getNewEpisodesSince(0).toBlocking().single()[0]
        NotificationHelper.showSnoozeEpisodeNotification(context, episode)
        // Action 1 of the notification read under id 12000 is the one whose alarm lands two hours
        // out, as asserted below. Tapping it is simulated by passing its saved Intent to the
        // receiver.
        val twoHours = NotificationCompat.getAction(notifications.getNotification(12000), 1)!!
        assertTrue(shadowOf(twoHours.actionIntent).isImmutable)
        // Cleared so that the notification found at the end can only come from the alarm firing.
        manager.cancelAll()
        // Taken just before the receiver runs, so the alarm's trigger time can be measured from
        // it.
        val before = System.currentTimeMillis()
        NotificationIntentReceiver().onReceive(context, shadowOf(twoHours.actionIntent).savedIntent)

        // single fails if no scheduled alarm, or more than one, carries the notify-snoozed action.
        val alarm = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.single { shadowOf(it.operation).savedIntent.action == NotificationIntentReceiver.notifySnoozedAction }
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        // 7,200,000 ms is two hours; the extra 10,000 ms covers the time between before and the
        // receiver scheduling the alarm.
        assertTrue(alarm.triggerAtTime - before in 7_200_000L..7_210_000L)
        assertTrue(shadowOf(alarm.operation).isImmutable)
        // Firing is simulated the same way: the alarm's saved Intent goes straight to a new
        // receiver, then run lets the notification post.
        NotificationIntentReceiver().onReceive(context, shadowOf(alarm.operation).savedIntent)
        run()
        assertEquals(context.getString(R.string.notification_action_play), NotificationCompat.getAction(shown("Episode 1"), 0)!!.title.toString())
    }

    /** The wall has no caller in the app (neither it nor the in-app dialog's EpisodeInfo event is raised): its own entry. */
    @Test
    fun thePaidListensWallTurnsAnalyticsOnThenPlaysOrQueues() {
        // This URI is only compared with the started service's extra at the end; no episode row is
        // inserted for it.
        val episode = DatabaseContract.buildEpisodeUri(7)
        // Each wall action is paired with the service action it must lead to: play for one, queue
        // for the other.
        for ((wall, service) in listOf(NotificationIntentReceiver.enableAnalyticsAndPlayAction to "com.bridabex.android.intent.PLAY_EPISODE",
                NotificationIntentReceiver.enableAnalyticsAndQueueAction to "com.bridabex.android.intent.QUEUE_EPISODE")) {
            // Analytics is switched off before each round so the positive action has something to
            // turn on.
            UserPrefHelper.getInstance(context).setBooleanPref(R.string.key_enabled_analytics, false)
            NotificationHelper.showPaidListensWall(context, episode, "Notify test", wall)
            // Action 0 of the notification read under id 13000 is the positive choice; the
            // receiver gets its saved Intent as if tapped.
            val positive = NotificationCompat.getAction(notifications.getNotification(13000), 0)!!
            assertTrue(shadowOf(positive.actionIntent).isImmutable)
            NotificationIntentReceiver().onReceive(context, shadowOf(positive.actionIntent).savedIntent)

            assertTrue(UserPrefHelper.getInstance(context).isAnalyticsEnabled)
            // After the positive action the wall notification must be gone.
            assertTrue(notifications.allNotifications.isEmpty())
            // analytics starts its own service too
            val started = generateSequence { shadowOf(context).nextStartedService }.first { it.action != null && it.component?.className == PlaybackService::class.java.name }
            // started is found by draining started services in order until one has an action and
            // targets PlaybackService, passing over the service analytics starts. The sequence
            // ends at null, so first throws if none qualifies.
            assertEquals(PlaybackService::class.java.name, started.component!!.className)
            assertEquals(service, started.action)
            assertEquals(episode, started.getParcelableExtra<android.net.Uri>("EpisodeUri"))
        }
    }

    /**
     * Matches on the notification text, which holds the episode title; first throws if no
     * notification matches.
     */
    private fun shown(title: String) = notifications.allNotifications.first { it.extras.getCharSequence(NotificationCompat.EXTRA_TEXT)?.toString() == title }

    private fun sync() {
        // Runs the real adapter synchronously on this thread with the app's sync extras, then lets
        // the follow-up posts run.
        SyncAdapter(context).onPerformSync(Account("BridaBex", "com.bridabex.android.sync"),
                android.os.Bundle(SyncHelper.syncExtras), DatabaseContract.AUTHORITY, null, SyncResult())
        run()
    }

    /** The notification's artwork loads on a new thread, then it posts on the main thread. */
    private fun run() {
        // Twenty rounds of a 10 ms real sleep plus 100 ms of looper time give background threads
        // about 200 ms. The same rounds give delayed main-thread posts 2 s of simulated time.
        repeat(20) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    private fun writeFeed(count: Int) {
        // Items are written newest first, so writeFeed(3) lists Episode 3, 2 and 1. Each has a
        // GUID and publish day derived from n, and all share one small audio enclosure on the stub
        // server.
        val items = (count downTo 1).joinToString("") { n ->
            "<item><guid>notify-$n</guid><title>Episode $n</title><pubDate>0$n Jun 2025 07:00:00 +0000</pubDate>" +
                    "<enclosure url=\"http://127.0.0.1:${StubServer.PORT}/audio/tiny-kitchen-1.mp3\" type=\"audio/mpeg\"/></item>"
        }
        feed.writeText("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Notify test</title>$items</channel></rss>")
    }
}
