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

/** Downloads (J13): heard downloads are cleaned up by DownloadManagementService. */
@RunWith(RobolectricTestRunner::class)
class DownloadsTest {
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
    fun heardDownloadsAreCleanedUp() {
        val (episode, file) = downloaded()
        EpisodeModel.get(app).setEpisodeManuallyHeard(episode.id).toBlocking().single()

        DownloadManagementService.startCleanup(app)
        val intent = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == DownloadManagementService::class.java.name }
        Robolectric.buildService(DownloadManagementService::class.java, intent).create().startCommand(0, 1)
        for (i in 0 until 200) { if (!file.exists()) break; Thread.sleep(10); StartApp.idle() }

        assertFalse(file.exists())
        assertEquals(0, DownloadModel.getInstance(app).getDownloadByEpisodeId(episode.id, null)!!.count)
    }
}
