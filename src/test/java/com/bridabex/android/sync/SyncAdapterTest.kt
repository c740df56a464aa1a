/*
 * Runs the sync adapter's onPerformSync in-process against feed files written into the local feed
 * server's data folder, then counts the episodes that land in the provider. Each test follows one
 * or two shows by URL, syncs with either the periodic extras or a single-show bundle, and may
 * rewrite a feed between syncs to change what the server returns. The tests cover new items, an
 * unchanged ETag, a manual sync of one show and a feed that fails to parse. Feed files are written
 * before each test and deleted after it.
 */
package com.bridabex.android.sync

import android.accounts.Account
import android.app.Application
import android.content.SyncResult
import android.os.Bundle
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.database.PodcastProvider
import com.bridabex.android.helper.SyncHelper
import com.bridabex.android.model.PodcastModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.StubServer
import java.io.File

/** The sync adapter fetches followed feeds from the stand-in feed host into the library. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SyncAdapterTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var feeds: List<File>

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(PodcastProvider::class.java, DatabaseContract.AUTHORITY)
        // Files written under the server's data folder in feeds are served at the /feeds/ path
        // that url() builds.
        val dir = File(StubServer.start().dataDir, "feeds")
        feeds = listOf(File(dir, "sync-test-a.rss"), File(dir, "sync-test-b.rss"))
        feeds.forEach { writeFeed(it, 2) }
    }

    @After
    fun tearDown() {
        // Removes the feeds so that a later test starting the server does not see the previous
        // test's items.
        feeds.forEach { it.delete() }
    }

    @Test
    fun periodicSyncAddsNewEpisodesOfAFollowedShow() {
        val id = follow(feeds[0])
        sync(SyncHelper.syncExtras)
        assertEquals(2, episodes(id))
        // Rewriting with three items keeps the guids of the first two and adds one new one, so the
        // count only reaches 3 if the sync merges by guid and does not duplicate.
        writeFeed(feeds[0], 3)
        sync(SyncHelper.syncExtras)
        assertEquals(3, episodes(id))
    }

    @Test
    fun aSecondSyncWithAnUnchangedEtagAddsNothing() {
        val id = follow(feeds[0])
        sync(SyncHelper.syncExtras)
        val etag = FeedSync.FeedDao(context).etag(id)
        val lastSync = PodcastModel.getInstance(context).getPodcast(id).toBlocking().single()!!.lastSync
        sync(SyncHelper.syncExtras)
        assertEquals(2, episodes(id))
        assertEquals(etag, FeedSync.FeedDao(context).etag(id))
        // A 304 leaves the show's row as it was: its metadata is not written again.
        assertEquals(lastSync, PodcastModel.getInstance(context).getPodcast(id).toBlocking().single()!!.lastSync)
    }

    @Test
    fun aManualSyncFetchesOnlyThatShow() {
        val one = follow(feeds[0])
        val other = follow(feeds[1])
        // The single-show bundle names one show by PROGRAM_ID, and the second followed show
        // staying at 0 episodes shows that only the named show was fetched.
        sync(Bundle().apply { putLong(SyncAdapter.PROGRAM_ID, one); putBoolean(SyncAdapter.NOCACHE, false) })
        assertEquals(2, episodes(one))
        assertEquals(0, episodes(other))
    }

    @Test
    fun aFeedThatFailsToParseLeavesTheLibraryAsItWas() {
        val id = follow(feeds[0])
        sync(SyncHelper.syncExtras)
        // The file is replaced by HTML, so the next sync gets a body that is not a feed.
        feeds[0].writeText("<html><body>Service unavailable")
        sync(SyncHelper.syncExtras)
        assertEquals(2, episodes(id))
        assertEquals("Sync test", PodcastModel.getInstance(context).getPodcast(id).toBlocking().single()!!.title)
    }

    /**
     * The third argument is passed as 2, the same value the other tests pass when they add a show.
     */
    private fun follow(feed: File) = PodcastModel.getInstance(context).addPodcast(null, url(feed), 2)

    /**
     * Each run gets a new adapter and its own copy of the extras, so nothing carries over between
     * runs through them.
     */
    private fun sync(extras: Bundle) = SyncAdapter(context).onPerformSync(Account("BridaBex", "com.bridabex.android.sync"),
            Bundle(extras), DatabaseContract.AUTHORITY, null, SyncResult())

    /**
     * The unfiltered episodes URI counts every stored episode of the show, heard or not.
     */
    private fun episodes(podcastId: Long): Int =
            context.contentResolver.query(DatabaseContract.getAllEpisodesForShowUnfiltered(podcastId), null, null, null, null)!!.use { it.count }

    private fun url(feed: File) = "http://127.0.0.1:${StubServer.PORT}/feeds/${feed.name}"

    private fun writeFeed(feed: File, count: Int) {
        // Items run from count down to 1, so the newest comes first. Each guid is the file name
        // plus n, so guids stay unique across the two feeds.
        val items = (count downTo 1).joinToString("") { n ->
            "<item><guid>${feed.name}-$n</guid><title>Episode $n</title><pubDate>0$n Jun 2025 07:00:00 +0000</pubDate>" +
                    "<enclosure url=\"http://127.0.0.1:${StubServer.PORT}/audio/tiny-kitchen-1.mp3\" length=\"39728\" type=\"audio/mpeg\"/></item>"
        }
        // The day in pubDate is written as 0 followed by n, so n has to stay a single digit for
        // the date to be valid.
        feed.writeText("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Sync test</title>$items</channel></rss>")
    }
}
