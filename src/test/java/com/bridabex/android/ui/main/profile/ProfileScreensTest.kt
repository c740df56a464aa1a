/*
 * Checks the Shows and History screens against rows written straight through the app's models.
 * follow adds a show with one episode dated by a day number. Each screen is started with launch,
 * and await re-reads its list until a condition holds, because the lists fill asynchronously.
 * await never fails on its own, so each test asserts on the value it returns. The Shows test also
 * switches the sort through the menu and reads the order back.
 */
package com.bridabex.android.ui.main.profile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bridabex.android.R
import com.bridabex.android.StartApp
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.model.ListensModel
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.sync.parser.metadata.EpisodeMetadata
import com.bridabex.android.ui.subscriptions.ShowsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Profile's screens: Shows and History, through the app's loaders. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ProfileScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    /** A followed show whose one episode came out on [day]. */
    private fun follow(title: String, day: Long): Long {
        // The feed URL ends in the day number, so shows given different days get different URLs.
        val podcastId = PodcastModel.get(app).addPodcast(title, "http://127.0.0.1:18080/feeds/$day.xml", 2)
        val episode = EpisodeMetadata.EpisodeMetadataBuilder().apply {
            // pubDate is day × 86,400,000 ms, one day each, so day 3 gives 259,200,000 ms after
            // the epoch, and a higher day is a newer episode.
            setGuid("$title-1"); setTitle("$title episode"); setPubDate(day * 86_400_000L); setDuration(600)
            setMediaUri(Uri.parse("http://127.0.0.1:18080/media/$day.mp3"))
        }.build().apply { this.podcastId = podcastId }
        EpisodeModel.get(app).bulkInsertEpisodes(listOf(episode), true)
        return podcastId
    }

    private fun launch(cls: Class<out Activity>) = StartApp.launch(Intent(app, cls))

    /** Lets the screen's loaders run (off the main thread) until [done]. */
    private fun <T> await(read: () -> T, done: (T) -> Boolean): T {
        // done is checked before each sleep, so a value that already holds returns at once.
        // Otherwise there are at most 300 re-reads 10 ms apart, about 3 s, and the last value read
        // is returned whether or not done holds.
        var value = read()
        for (i in 0 until 300) {
            if (done(value)) break
            Thread.sleep(10); StartApp.idle(); value = read()
        }
        return value
    }

    /**
     * Unlike ExploreTest's helper, this does no measure or layout pass, so it reads the tree as it
     * stands, depth-first.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun followedShowsAreListedAndTheSortChangesTheOrder() {
        follow("Zebra Hour", 3)
        follow("Apple Chat", 1)
        val shows = launch(ShowsActivity::class.java) as ShowsActivity
        // titles lays the list out at 1000 × 2000 px on every call, so each row has a view holder.
        // measure(0, 0) passes UNSPECIFIED specs.
        fun titles() = shows.getRecycler().let { r ->
            r.measure(0, 0); r.layout(0, 0, 1000, 2000)
            (0 until r.adapter!!.itemCount).map { r.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.title).text.toString() }
        }
        // Zebra Hour is dated day 3 and Apple Chat day 1. Alphabetical order puts Apple Chat first
        // and most-recent order puts Zebra Hour first; the opening order is expected to be
        // alphabetical.
        assertEquals(listOf("Apple Chat", "Zebra Hour"), await(::titles) { it.size == 2 })
        assertEquals(View.VISIBLE, shows.findViewById<View>(R.id.toolbar).visibility)
        assertEquals(app.getString(R.string.folder_your_shows), shows.supportActionBar!!.title)

        shadowOf(shows).clickMenuItem(R.id.menuaction_sort_most_recent)
        // Each await waits on the first title, since the count is already two and only the order
        // changes.
        assertEquals(listOf("Zebra Hour", "Apple Chat"), await(::titles) { it.firstOrNull() == "Zebra Hour" })
        shadowOf(shows).clickMenuItem(R.id.menuaction_sort_alphabetical)
        assertEquals(listOf("Apple Chat", "Zebra Hour"), await(::titles) { it.firstOrNull() == "Apple Chat" })
    }

    @Test
    fun aPlayedEpisodeIsInHistory() {
        follow("Kitchen Talk", 2)
        follow("Garden Talk", 3)
        // Sorted by title and reversed, the list is Kitchen Talk episode then Garden Talk episode,
        // which the destructuring names kitchen and garden.
        val (kitchen, garden) = EpisodeModel.get(app).getNewEpisodesSince(0).toBlocking().first().sortedBy { it.title }.reversed()
        ListensModel.getInstance(app).updateNowPlaying(kitchen.id, 30) // as playback records it
        // The pause puts 5 ms between the two updates, so Kitchen Talk's update is the earlier
        // one.
        Thread.sleep(5)
        ListensModel.getInstance(app).updateNowPlaying(garden.id, 30) // now playing: history holds the one before
        val history = launch(HistoryActivity::class.java)
        assertEquals(View.VISIBLE, history.findViewById<View>(R.id.toolbar).visibility)
        val list = history.findViewById<RecyclerView>(R.id.list)
        // The history list fills asynchronously. The assertion follows because await returns its
        // last read even if the episode never appears.
        val t = await({ texts(list) }) { "Kitchen Talk episode" in it }
        assertTrue(t.contains("Kitchen Talk episode"))
    }
}
