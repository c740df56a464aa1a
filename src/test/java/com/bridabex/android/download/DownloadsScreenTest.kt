package com.bridabex.android.download

import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.view.View
import com.bridabex.android.R
import com.bridabex.android.ui.downloads.DownloadsActivity
import org.robolectric.shadows.ShadowDialog
import com.bridabex.android.StartApp
import com.bridabex.android.model.DownloadModel
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.sync.parser.metadata.EpisodeMetadata
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Downloads (J13): delete from the downloads screen. Passes alone; in the whole run the screen's queue sheet binds a
 * PlayerQueueAdapter.SectionHeaderHolder, whose @BindView mHeading nothing binds (no _ViewBinding): UninitializedPropertyAccessException.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadsScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    /** An episode of a followed show, downloaded (not at the user's request) to the file the app names for it. */
    private fun downloaded(): Pair<Episode, File> {
        val podcastId = PodcastModel.get(app).addPodcast("Kitchen Talk", "http://127.0.0.1:18080/feeds/kitchen.xml", 2)
        EpisodeModel.get(app).bulkInsertEpisodes(listOf(EpisodeMetadata.EpisodeMetadataBuilder().apply {
            setGuid("kitchen-1"); setTitle("Knives"); setPubDate(86_400_000L); setDuration(600)
            setMediaUri(Uri.parse("http://127.0.0.1:18080/media/kitchen-1.mp3"))
        }.build().apply { this.podcastId = podcastId }), true)
        val episode = EpisodeModel.get(app).getNewEpisodesSince(0).toBlocking().first().single()
        val file = File(Uri.parse(DownloadModel.getInstance(app).insertDownload(episode, 2, false)).path!!)
        file.writeBytes(ByteArray(16))
        return Pair(episode, file)
    }

    @Test
    fun deleteFromTheDownloadsScreenRemovesTheFileAndTheRow() {
        val (episode, file) = downloaded()
        // the file came through Android's DownloadManager, which deletes it when its download is removed (Robolectric's keeps it)
        val dm = app.getSystemService(DownloadManager::class.java)
        val dmId = dm.enqueue(DownloadManager.Request(Uri.parse("http://127.0.0.1:18080/media/kitchen-1.mp3")).setDestinationUri(Uri.fromFile(file)))
        DownloadModel.getInstance(app).updateDownloadWithEpisodeId(episode.id, 2, dmId)
        val screen = StartApp.launch(Intent(app, DownloadsActivity::class.java)) as DownloadsActivity
        val list = screen.mRecycler
        fun rows() = list.adapter!!.itemCount
        for (i in 0 until 300) { if (rows() > 0) break; Thread.sleep(10); StartApp.idle() }
        assertTrue(rows() > 0)

        // "select" (all), then the bin, confirmed
        shadowOf(screen).clickMenuItem(R.id.menuaction_downloads_multiselect)
        val mode = screen.mActionMode!!
        mode.menu.performIdentifierAction(R.id.menuaction_downloads_delete, 0)
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        for (i in 0 until 300) { if (screen.mEmptyView.visibility == View.VISIBLE) break; Thread.sleep(10); StartApp.idle() }

        assertEquals(null, shadowOf(dm).getRequest(dmId))
        assertEquals(0, DownloadModel.getInstance(app).getDownloadByEpisodeId(episode.id, null)!!.count)
        // the list of the last download gives way to the empty state
        assertEquals(View.VISIBLE, screen.mEmptyView.visibility)
        assertEquals(View.GONE, screen.mRefresh.visibility)
    }
}
