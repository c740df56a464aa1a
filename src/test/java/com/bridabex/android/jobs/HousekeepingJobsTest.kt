/*
 * Runs each housekeeping job through android-job as the app would. The job's own schedule call
 * files a request, and the test waits for that request and executes it directly. setUp installs
 * the content provider and sends a sticky battery broadcast saying the device is plugged in, which
 * the jobs' charging requirement needs. It then registers the three job creators on a new
 * JobManager, and tearDown clears the manager's static instance. Each test seeds rows through the
 * models, runs one job and checks what is left.
 */
package com.bridabex.android.jobs

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.net.Uri
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.database.PodcastProvider
import com.bridabex.android.model.DownloadModel
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.model.PromptModel
import com.bridabex.android.sync.parser.metadata.EpisodeMetadata
import com.bridabex.android.sync.parser.metadata.PromoMetadata
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobProxy
import com.evernote.android.job.util.JobCat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** Each housekeeping job, scheduled by its own schedule call and run by android-job. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HousekeepingJobsTest {
    private lateinit var context: Context

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(PodcastProvider::class.java, DatabaseContract.AUTHORITY)
        // The jobs require charging: the host's device is on its charger.
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC))
        // create binds the manager to this test's application; the creators let it build each job
        // from its tag when a request runs.
        JobManager.create(context).apply {
            addJobCreator(FeedCleanupJob.Companion.Creator())
            addJobCreator(PromptsCleanupJob.Companion.Creator())
            addJobCreator(DownloadCleanupJob.Companion.DownloadCleanupCreator())
        }
    }

    /** JobManager is a process singleton; each test gets one on its own application. */
    @After
    fun tearDown() {
        // Clearing the static field by reflection makes the next setUp create a new manager
        // instead of reusing one bound to the previous application.
        JobManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Waits for the request the schedule call files (it is filed off the main thread), then runs it. */
    private fun runScheduled(tag: String): Job.Result {
        // Polls for up to five seconds, every 20 ms, draining the main looper each time.
        val deadline = System.currentTimeMillis() + 5000
        var requests = JobManager.instance().getAllJobRequestsForTag(tag)
        while (requests.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
            requests = JobManager.instance().getAllJobRequestsForTag(tag)
        }
        // single fails when no request was filed in time, or when more than one exists for the
        // tag.
        val request = requests.single()
        // Executes the request in-process, with no scheduler involved, and hands back the job's
        // Result for the test to assert on.
        return JobProxy.Common(context, JobCat("test"), request.jobId).executeJobRequest(request, null)
    }

    @Test
    fun feedCleanupJobDropsTheEpisodesOfAnUnfollowedShow() {
        val podcasts = PodcastModel.get(context)
        val podcastId = podcasts.addPodcast("Old Show", "http://127.0.0.1:18080/feeds/old.xml", 2)
        val episode = EpisodeMetadata.EpisodeMetadataBuilder().apply {
            setGuid("old-1")
            setTitle("Old episode")
            setMediaUri(Uri.parse("http://127.0.0.1:18080/media/old-1.mp3"))
        }.build().apply { this.podcastId = podcastId }
        // The podcast id set on the built metadata ties the episode to the new show before
        // insertion.
        EpisodeModel.get(context).bulkInsertEpisodes(listOf(episode), true)
        // Lowering the priority from 2 to 0 is the step after which the job must drop the show's
        // episodes.
        podcasts.changePriority(podcastId, 0).toBlocking().single()

        FeedCleanupJob.scheduleJob()
        assertEquals(Job.Result.SUCCESS, runScheduled(FeedCleanupJob.TAG))

        // The unfiltered query is used so no query filter can hide a row the job left behind.
        assertEquals(0, EpisodeModel.get(context).getAllEpisodesForShowUnfiltered(podcastId).toBlocking().first().use { it.count })
    }

    /**
     * Builds a promo with a fixed message, link and threshold; only the id and end time differ.
     */
    private fun promo(id: String, endTime: Long) = PromoMetadata().apply {
        promoId = id
        promoMessage = "Listen to $id"
        defaultActionURL = "http://127.0.0.1:18080/promo/$id"
        pointsThreshold = 10
        this.endTime = endTime
    }

    @Test
    fun promptsCleanupJobDropsOnlyExpiredPrompts() {
        val prompts = PromptModel.getInstance(context)
        // Ended one minute ago, so the job must remove it.
        prompts.addRssPromo(promo("ended", System.currentTimeMillis() - 60_000), "show").toBlocking().single()
        // An end time of -1 is the one the job keeps, as the count of one below requires.
        prompts.addRssPromo(promo("open", -1), "show").toBlocking().single()

        PromptsCleanupJob.schedule()
        assertEquals(Job.Result.SUCCESS, runScheduled(PromptsCleanupJob.TAG))

        // Reads back the server ids of the prompts left: exactly one, the open promo.
        val left = context.contentResolver.query(DatabaseContract.PROMPTS_URI, arrayOf("prompts_server_id"), null, null, null)!!
        left.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("open", it.getString(0))
        }
    }

    @Test
    fun downloadCleanupJobDeletesOrphanedFilesAndRecordsWithoutAFile() {
        val downloads = DownloadModel.getInstance(context)
        // A file in the downloads directory with no download record pointing at it.
        val orphan = File(downloads.getDownloadsDirectory(), "orphan.mp3").apply { writeText("audio") }
        val episode = EpisodeModel.get(context).run {
            val podcastId = PodcastModel.get(context).addPodcast("Show", "http://127.0.0.1:18080/feeds/show.xml", 2)
            bulkInsertEpisodes(listOf(EpisodeMetadata.EpisodeMetadataBuilder().apply {
                setGuid("gone-1")
                setMediaUri(Uri.parse("http://127.0.0.1:18080/media/gone-1.mp3"))
            }.build().apply { this.podcastId = podcastId }), true)
            // Reads the inserted episode back as an Episode object, the form insertDownload takes.
            getAllEpisodesForShow(podcastId).toBlocking().first().use { it.moveToFirst(); com.bridabex.android.model.`object`.Episode.fromCursor(it) }
        }
        // A download record whose file was never written, the second kind of leftover for the job.
        downloads.insertDownload(episode, 2, true)

        DownloadCleanupJob.scheduleCleanup()
        assertEquals(Job.Result.SUCCESS, runScheduled(DownloadCleanupJob.getJobTag()))

        assertFalse(orphan.exists())
        // Both leftovers must be gone: the file deleted and no download records left.
        assertTrue(downloads.getAllDownloads().toBlocking().single().isEmpty())
    }
}
