/*
 * Shared helpers feed the tests. downloaded() seeds a show, one episode, its download row and a
 * 16-byte file straight into the database. showPage() starts the stub servers and opens a show
 * page that loads a feed. requestOf() waits for the app to enqueue an episode and returns the
 * request the host's DownloadManager recorded. await polls the main looper until a condition
 * holds. All tests share the Robolectric application and its DownloadManager and check results
 * through the models, the screen's views or the recorded requests.
 */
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
import java.net.URL
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.playback.PlaybackController
import com.bridabex.android.playback.PlaybackService
import com.bridabex.android.playback.session.MediaSessionCallback
import com.bridabex.android.ui.abstracts.activity.MediaBrowserActivity
import com.bridabex.android.ui.adapter.objectcursors.viewholders.AbstractEpisodeViewHolder
import com.bridabex.android.ui.show.ShowActivity
import com.google.android.exoplayer2.ExoPlayer
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers
import stubs.server.StubServer

/**
 * Downloads: an episode downloaded from a show page plays from its file; the Wi-Fi-only and charging-only settings;
 * heard downloads are cleaned up by DownloadManagementService; delete from the downloads screen. Host: Robolectric's DownloadManager records requests and
 * downloads nothing, so the test does the system's part: it fetches the file the feed host serves to the request's
 * destination, marks the request successful and sends ACTION_DOWNLOAD_COMPLETE, as Android's download provider does.
 */
@RunWith(RobolectricTestRunner::class)
class DownloadsTest {
    private val app = RuntimeEnvironment.getApplication()

    /** An episode of a followed show, downloaded (not at the user's request) to the file the app names for it. */
    private fun downloaded(): Pair<Episode, File> {
        val podcastId = PodcastModel.get(app).addPodcast("Kitchen Talk", "http://127.0.0.1:18080/feeds/kitchen.xml", 2)
        EpisodeModel.get(app).bulkInsertEpisodes(listOf(EpisodeMetadata.EpisodeMetadataBuilder().apply {
            // The publication date is 86,400,000 ms, one day after the epoch.
            setGuid("kitchen-1"); setTitle("Knives"); setPubDate(86_400_000L); setDuration(600)
            setMediaUri(Uri.parse("http://127.0.0.1:18080/media/kitchen-1.mp3"))
        }.build().apply { this.podcastId = podcastId }), true)
        // single() fails unless the insert left exactly one episode newer than time 0.
        val episode = EpisodeModel.get(app).getNewEpisodesSince(0).toBlocking().first().single()
        // insertDownload returns the URI of the file the app assigns to this download; the test
        // creates that file itself.
        val file = File(Uri.parse(DownloadModel.getInstance(app).insertDownload(episode, 2, false)).path!!)
        file.writeBytes(ByteArray(16))
        return Pair(episode, file)
    }

    @Test
    fun deleteFromTheDownloadsScreenRemovesTheFileAndTheRow() {
        val (episode, file) = downloaded()
        // the file came through Android's DownloadManager, which deletes it when its download is removed (Robolectric's keeps it)
        val dmId = dm.enqueue(DownloadManager.Request(Uri.parse("http://127.0.0.1:18080/media/kitchen-1.mp3")).setDestinationUri(Uri.fromFile(file)))
        // Tying the row to the DownloadManager id lets the delete remove that request, which the
        // test checks afterwards.
        DownloadModel.getInstance(app).updateDownloadWithEpisodeId(episode.id, 2, dmId)
        val screen = StartApp.launch(Intent(app, DownloadsActivity::class.java)) as DownloadsActivity
        val list = screen.mRecycler
        fun rows() = list.adapter!!.itemCount
        // The list loads asynchronously; this waits up to about 3 s (300 × 10 ms) for a row.
        for (i in 0 until 300) { if (rows() > 0) break; Thread.sleep(10); StartApp.idle() }
        assertTrue(rows() > 0)

        // "select" (all), then the bin, confirmed
        shadowOf(screen).clickMenuItem(R.id.menuaction_downloads_multiselect)
        // The select item must have started an action mode, since the bin lives in its menu;
        // otherwise this throws.
        val mode = screen.mActionMode!!
        mode.menu.performIdentifierAction(R.id.menuaction_downloads_delete, 0)
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        for (i in 0 until 300) { if (screen.mEmptyView.visibility == View.VISIBLE) break; Thread.sleep(10); StartApp.idle() }

        // With no recorded request left, the app has removed the download from DownloadManager.
        assertEquals(null, shadowOf(dm).getRequest(dmId))
        // A count of 0 on the returned cursor shows that the download row is gone.
        assertEquals(0, DownloadModel.getInstance(app).getDownloadByEpisodeId(episode.id, null)!!.count)
        // the list of the last download gives way to the empty state
        assertEquals(View.VISIBLE, screen.mEmptyView.visibility)
        assertEquals(View.GONE, screen.mRefresh.visibility)
    }

    @Test
    fun aDownloadArrivingOnTheEmptyScreenTakesThePlaceOfTheEmptyState() {
        // The screen opens with no downloads, so the row inserted later has to reach the list that
        // is already open.
        val screen = StartApp.launch(Intent(app, DownloadsActivity::class.java)) as DownloadsActivity
        await { screen.mEmptyView.visibility == View.VISIBLE }
        downloaded()
        await { screen.mRecycler.adapter!!.itemCount > 0 }
        assertEquals(View.GONE, screen.mEmptyView.visibility)
        assertEquals(View.VISIBLE, screen.mRefresh.visibility)
    }

    private val dm get() = app.getSystemService(DownloadManager::class.java)

    /**
     * Polls up to 500 times at 10 ms, idling the main looper each time, then asserts, so a timeout
     * fails the test.
     */
    private fun await(done: () -> Boolean) {
        for (i in 0 until 500) { if (done()) break; Thread.sleep(10); StartApp.idle() }
        assertTrue(done())
    }

    /**
     * The network tests pick Wi-Fi or mobile data with this, by setting a connected active network
     * of that type.
     */
    private fun onNetwork(type: Int) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))

    /** The show page of the feed host's Tiny Kitchen, and its episode whose file is tiny-kitchen-[n].mp3. */
    private fun showPage(n: Int): Pair<ShowActivity, Episode> {
        StubServer.start()
        // The show page gets only the feed URL. The episode exists once the page has loaded the
        // feed, so the lookup below polls the episodes provider by media URL.
        val show = StartApp.launch(Intent(app, ShowActivity::class.java).putExtra("url", "http://127.0.0.1:18080/feeds/tiny-kitchen.rss")) as ShowActivity
        val url = "http://127.0.0.1:18080/audio/tiny-kitchen-$n.mp3"
        var id = -1L
        // use closes the cursor; the id stays -1 until a row matches.
        await { app.contentResolver.query(DatabaseContract.EPISODES_URI, arrayOf("_id"), "episodes_url = ?", arrayOf(url), null)!!
                .use { if (it.moveToFirst()) id = it.getLong(0); id != -1L } }
        return Pair(show, EpisodeModel.get(app).getEpisode(id).toBlocking().first()!!)
    }

    private fun requestOf(episode: Episode): DownloadManager.Request {
        // Waits until the download status reads 1, then fetches the recorded request under the
        // download id the app stored for the episode.
        await { DownloadModel.getInstance(app).getDownloadStatus(episode.id).toBlocking().first() == 1 }
        return shadowOf(dm).getRequest(DownloadModel.getInstance(app).getDownloadId(episode.id).toBlocking().first().toLong())
    }

    @Test
    fun aCompletedDownloadShowsAsDownloadedAndPlaysFromTheFile() {
        // On Wi-Fi the download is enqueued straight away, unlike the mobile-data case tested
        // below.
        onNetwork(ConnectivityManager.TYPE_WIFI)
        val (show, episode) = showPage(1)
        MediaBrowserActivity.downloadEpisode(show, episode)
        val request = shadowOf(requestOf(episode))
        val file = File(request.destination.path!!)
        assertEquals(DownloadModel.getInstance(app).getDownloadsDirectory(), file.parentFile)

        // the system's part: the download, then its broadcast
        file.writeBytes(URL(request.uri.toString()).readBytes())
        request.status = DownloadManager.STATUS_SUCCESSFUL
        // The broadcast names the download only by its request id.
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, request.id))
        await { EpisodeModel.get(app).getEpisode(episode.id).toBlocking().first()!!.downloadStatus == 2 }
        // the show page's row shows the episode offline
        val list = show.findViewById<RecyclerView>(R.id.recycler)
        await {
            // Under Robolectric no holders are bound without a layout pass. 720 × 4000 px gives
            // room for the episode's row, which is looked up by its stable item id.
            list.measure(0, 0); list.layout(0, 0, 720, 4000)
            val icon = (list.findViewHolderForItemId(episode.id) as AbstractEpisodeViewHolder?)?.mDownloadStatusIcon?.drawable
            // The icon is matched by the resource it was inflated from, the offline drawable.
            icon != null && shadowOf((icon as VectorDrawableCompat).current).createdFromResId == R.drawable.ic_offline
        }

        // played, the episode comes from the file
        val service = Robolectric.buildService(PlaybackService::class.java).create().get()
        // The session callback is driven directly, with the service as both arguments, bypassing a
        // media browser connection.
        val session = MediaSessionCallback(service, service)
        // Enqueues the episode by its content URI, then plays the queue.
        session.onCustomAction("com.bridabex.COMMAND_ENQUEUE", Bundle().apply { putString("com.bridabex.ENQUEUE_MEDIA_ID", DatabaseContract.buildEpisodeUri(episode.id).toString()) })
        session.onCustomAction("com.bridabex.CUSTOM_PLAY_QUEUE", null)
        // Reaches through the controller's private fields to the ExoPlayer to read the item it was
        // given.
        val player = ReflectionHelpers.getField<Any>(ReflectionHelpers.getField<PlaybackController>(service, "currentPlayer").player, "player") as ExoPlayer
        // (the host's DownloadManager names the destination with a doubled slash)
        await { player.currentMediaItem?.playbackProperties?.uri?.path?.let { File(it).canonicalFile } == file.canonicalFile }
    }

    @Test
    fun wifiOnlyAsksFirstOnMobileDataAndAutomaticDownloadsWaitForWifiAndTheCharger() {
        onNetwork(ConnectivityManager.TYPE_MOBILE)
        val (show, episode) = showPage(1)
        MediaBrowserActivity.downloadEpisode(show, episode)
        StartApp.idle()
        // On mobile data nothing is enqueued before the user answers the dialog.
        assertEquals(0, shadowOf(dm).requestCount)
        // the user says yes: this one may use mobile data
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(shadowOf(requestOf(episode)).allowedOverMetered)

        // an automatic download waits for Wi-Fi, and with charging-only for the charger
        UserPrefHelper.getInstance(app).setBooleanPref(R.string.key_download_while_charging_only, true)
        val (_, other) = showPage(2)
        // Calling the model directly stands for an automatic download, with no dialog; first()
        // blocks until it has run.
        DownloadModel.getInstance(app).downloadEpisode(other).toBlocking().first()
        val auto = requestOf(other)
        assertFalse(shadowOf(auto).allowedOverMetered)
        assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(auto).allowedNetworkTypes)
        // Checks the low bit of the request's private flags for the charging-only setting set
        // above.
        assertEquals(1, ReflectionHelpers.getField<Int>(auto, "mFlags") and 1)
    }

    @Test
    fun heardDownloadsAreCleanedUp() {
        val (episode, file) = downloaded()
        EpisodeModel.get(app).setEpisodeManuallyHeard(episode.id).toBlocking().single()

        DownloadManagementService.startCleanup(app)
        // Drains the services the app started until it reaches the cleanup one; first() throws if
        // none was started.
        val intent = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == DownloadManagementService::class.java.name }
        // The service is built from that intent and sent one start command (flags 0, start id 1).
        Robolectric.buildService(DownloadManagementService::class.java, intent).create().startCommand(0, 1)
        // Waits up to about 2 s (200 × 10 ms) for the file to disappear.
        for (i in 0 until 200) { if (!file.exists()) break; Thread.sleep(10); StartApp.idle() }

        assertFalse(file.exists())
        assertEquals(0, DownloadModel.getInstance(app).getDownloadByEpisodeId(episode.id, null)!!.count)
    }
}
