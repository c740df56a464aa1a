/*
 * Syncs one feed from the local feed server into the content provider and then reads the stored
 * show and its episode seasons back. The sync group built from a URL reports through its listener,
 * and the value it hands to onSyncFinished is what this test later uses to look up the show. The
 * test also checks a short date form on the date parser directly.
 */
package com.bridabex.android.sync

import android.app.Application
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.database.PodcastProvider
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.sync.groups.SyncGroupBuilder
import com.bridabex.android.sync.parser.DateParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.StubServer

/** A show opened by its feed URL (as ShowActivity syncs it) is stored with its episodes and seasons. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeedSyncTest {
    @Test
    fun aShowOpenedByFeedUrlIsStoredWithItsEpisodes() {
        val context = RuntimeEnvironment.getApplication()
        // Registers the provider under the contract's authority, so the model's reads and the
        // content resolver query below reach this in-memory database.
        Robolectric.setupContentProvider(PodcastProvider::class.java, DatabaseContract.AUTHORITY)
        StubServer.start()
        var podcastId = -1L
        val builder = SyncGroupBuilder(context)
        builder.setUrl("http://127.0.0.1:${StubServer.PORT}/feeds/tiny-kitchen.rss")
        builder.setListener(object : FeedSyncListener {
            override fun onSyncStarted() {}
            // Whatever number the finish callback gets is kept and used as the show's id in the
            // lookup below, so the assertions rely on the callback passing that id.
            override fun onSyncFinished(syncTime: Long) { podcastId = syncTime }
            override fun onSyncCancelled() {}
        })
        // fetch() yields one boolean, and blocking on it makes the sync finish before anything is
        // read back.
        assertTrue(builder.build().fetch().toBlocking().single())
        val podcast = PodcastModel.getInstance(context).getPodcast(podcastId).toBlocking().single()!!
        assertEquals("Tiny Kitchen", podcast.title)
        assertEquals("tiny-kitchen", podcast.slug)
        // Sorting by publish time puts the seasons in episode order, so the list can be compared
        // with an exact sequence.
        val seasons = context.contentResolver.query(DatabaseContract.getAllEpisodesForShowUnfiltered(podcastId),
                arrayOf("episodes_season"), null, null, "episodes_published_at")!!.use { c -> List(c.count) { c.moveToNext(); c.getInt(0) } }
        assertEquals(listOf(1, 1, 2), seasons)
        // RFC 822 also allows a two-digit year and no seconds
        assertEquals(1748847600000L, DateParser().parse("Mon, 02 Jun 25 07:00 +0000"))
    }
}
