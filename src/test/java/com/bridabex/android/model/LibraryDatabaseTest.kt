/*
 * Checks the library database through the app's models against the real PodcastProvider, with the
 * provider set up fresh for each test. Most tests start from addShow, which stores one show and
 * three episodes. They then read back through the same model queries: show and episode cursors,
 * listen history, unheard counts, folders, program-id lookups, scores, backup and restore, the
 * rows of a new database, and the feed cleanup call. Rx results are taken with toBlocking so each
 * can be asserted in line.
 */
package com.bridabex.android.model

import android.app.Application
import android.app.backup.FullBackupDataOutput
import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.bridabex.android.R
import com.bridabex.android.database.BackupAgent
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.database.PodcastProvider
import com.bridabex.android.database.objectcursors.EpisodeCursor
import com.bridabex.android.database.objectcursors.abstracts.ObjectCursor
import com.bridabex.android.database.objectcursors.loader.ObjectCursorLoader
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.model.`object`.CustomFolder
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.sync.parser.metadata.EpisodeMetadata
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/** The library database as the app's models use it, served by the real PodcastProvider. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LibraryDatabaseTest {
    /**
     * Program id given to the show in addShow; folder membership and the program-id lookup match
     * on it.
     */
    private val programId = "0f8fad5b-d9cb-469f-a165-70867728950e"
    private lateinit var context: Context

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(PodcastProvider::class.java, DatabaseContract.AUTHORITY)
    }

    /** A followed show with three unheard episodes, published a day apart, newest last. */
    private fun addShow(): Long {
        val podcastId = PodcastModel.get(context).addPodcast("Kitchen Talk", "http://127.0.0.1:18080/feeds/kitchen.xml", programId, 2)
        val episodes = (1..3).map { n ->
            EpisodeMetadata.EpisodeMetadataBuilder().apply {
                setGuid("kitchen-$n")
                setTitle("Episode $n")
                setMediaUri(Uri.parse("http://127.0.0.1:18080/media/kitchen-$n.mp3"))
                // Publish times are n days in milliseconds (86,400,000 per day), so Episode 3 at
                // 259,200,000 is the newest.
                setPubDate(n * 86_400_000L)
                setDuration(600)
            }.build().apply { this.podcastId = podcastId }
        }
        EpisodeModel.get(context).bulkInsertEpisodes(episodes, true)
        return podcastId
    }

    /**
     * Wraps the raw cursor in EpisodeCursor so tests can use its typed getters.
     */
    private fun showEpisodes(podcastId: Long): EpisodeCursor =
            ObjectCursor.create(EpisodeCursor::class.java, EpisodeModel.get(context).getAllEpisodesForShow(podcastId).toBlocking().first()) as EpisodeCursor

    @Test
    fun addedShowAndEpisodesReadBackAsTheShowPageReadsThem() {
        val podcastId = addShow()

        val podcast = PodcastModel.get(context).getPodcast(podcastId).toBlocking().single()
        assertEquals("Kitchen Talk", podcast!!.title)
        assertEquals(programId, podcast.programId)
        val cursor = showEpisodes(podcastId)
        val titles = ArrayList<String>()
        while (cursor.moveToNext()) titles.add(cursor.getTitle())
        assertEquals(setOf("Episode 1", "Episode 2", "Episode 3"), titles.toSet())
    }

    @Test
    fun listenedEpisodesShowInTheProfileHistoryLoader() {
        val podcastId = addShow()
        // Since time 0 covers all three episodes; the first two ids are listened to in order
        // below.
        val ids = EpisodeModel.get(context).getNewEpisodesSince(0).toBlocking().first().map { it.id }
        val listens = ListensModel.getInstance(context)
        listens.updateNowPlaying(ids[0], 30)
        // The 5 ms pause keeps the two listens' times apart, so ids[1] is the newer one.
        Thread.sleep(5)
        listens.updateNowPlaying(ids[1], 60)

        // The last position stored for ids[1] is the 60 just passed.
        assertEquals(60L, listens.getLastListened(ids[1]).toBlocking().single())
        // the newest listen is now playing, so the history below it holds the older one
        val history = (EpisodeModel.get(context).getProfileHistoryLoader(false) as ObjectCursorLoader<EpisodeCursor>).loadInBackground()!!
        // use closes the underlying cursor once the checks are done.
        history.sourceCursor!!.use {
            assertEquals(1, history.count)
            history.moveToFirst()
            // Only ids[0] is in the history, since ids[1] is the one now playing.
            assertEquals(ids[0], history.readId())
            assertEquals(podcastId, history.podcastId)
        }
    }

    @Test
    fun episodeMarkedHeardLeavesTheUnheardCount() {
        val podcastId = addShow()
        val episodes = EpisodeModel.get(context)
        // Three unheard at the start; marking one heard must leave two.
        assertEquals(3, episodes.getUnheardEpisodeCount(podcastId).toBlocking().single())
        val first = episodes.getNewEpisodesSince(0).toBlocking().first()[0]

        assertTrue(episodes.setEpisodeManuallyHeard(first.id).toBlocking().single())

        assertTrue(episodes.getEpisode(first.id).toBlocking().single()!!.isHeard)
        assertEquals(2, episodes.getUnheardEpisodeCount(podcastId).toBlocking().single())
    }

    @Test
    fun createdFolderListsItsShowsEpisodes() {
        addShow()
        val folders = FolderModel.getInstance(context)
        // The folder lists shows by program id, so addShow's show is its only member.
        val id = folders.addFolder(CustomFolder(title = "Cooking", programs = listOf(programId))).toBlocking().single()

        val folder = folders.getCustomFolder(id)!!
        assertEquals("Cooking", folder.title)
        // With false the cursor lists the folder's episodes (three); with true it lists its shows
        // (one).
        folders.getCursorForFolder(folder, false).use { assertEquals(3, it.count) }
        val shows = folders.getCursorForFolder(folder, true)
        shows.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("Kitchen Talk", Podcast.fromCursor(it).title)
        }
    }

    @Test
    fun showsLookedUpByProgramIdComeBackInTheAskedOrder() {
        // Eleven program ids, each replacing the last two characters of programId with 00 through
        // 10.
        val ids = (0..10).map { n -> programId.dropLast(2) + "%02d".format(n) }
        ids.forEach { PodcastModel.get(context).addPodcast("Show $it", "http://127.0.0.1:18080/feeds/$it.xml", it, 2) }

        // Asking in reverse insertion order checks that results follow the request, not insertion
        // or row order.
        val asked = ids.reversed()
        assertEquals(asked, PodcastModel.get(context).getPodcastsByProgramId(asked).toBlocking().single().map { it.programId })
    }

    @Test
    fun episodeActionsCountOnceTowardsTheirShowsScore() {
        // The score setting is 5, and with two episodes each counted once the show's total must
        // come to 10.
        UserPrefHelper.getInstance(context).setStringPref(R.string.key_score_episode_manual_download, "5")
        val podcastId = addShow()
        // the show posts its first episode again, as a pointer to it
        val rerun = EpisodeMetadata.EpisodeMetadataBuilder().apply {
            // The rerun names kitchen-1 through its reference GUID and feed URL, so the store
            // holds a second row tied to that episode. The total of 10 shows the episode still
            // counts once.
            setGuid("kitchen-1-rerun")
            setReferenceGuid("kitchen-1")
            setReferenceFeedUrl("http://127.0.0.1:18080/feeds/kitchen.xml")
            setPubDate(4 * 86_400_000L)
        }.build().apply { this.podcastId = podcastId }
        EpisodeModel.get(context).bulkInsertEpisodes(listOf(rerun), true)
        val scores = UserScoreModel.getInstance(context)

        for (guid in listOf("kitchen-1", "kitchen-2")) {
            scores.recordEpisodeTransaction(110, EpisodeModel.get(context).getEpisodeByGuid2(guid).toBlocking().single()!!).toBlocking().single()
        }

        assertEquals(10L, scores.getUserScoreForFeed(podcastId).toBlocking().single())
    }

    @Test
    fun fullBackupThenRestoreKeepsTheLibrary() {
        val podcastId = addShow()
        val agent = Robolectric.buildBackupAgent(BackupAgent::class.java).create().get()
        // The backup stream goes to a tar file in the cache directory, which is not read back. The
        // backup call also leaves a database copy at the path read below.
        val tar = File(context.cacheDir, "backup.tar")
        // (the host can't close a ParcelFileDescriptor: java.io isn't open to Robolectric on this JDK)
        agent.onFullBackup(FullBackupDataOutput(ParcelFileDescriptor.open(tar, ParcelFileDescriptor.MODE_CREATE or ParcelFileDescriptor.MODE_READ_WRITE), -1, 0))
        // the backup carries the copy away; on a new install Android hands it back to onRestoreFile
        val copy = context.getDatabasePath("takoyaki_backup.db")
        // Moving the copy aside stands in for it leaving the device. onRestoreFile then reads it
        // and writes to the original copy path.
        val carried = File(context.cacheDir, "carried.db")
        copy.renameTo(carried)
        agent.onRestoreFile(ParcelFileDescriptor.open(carried, ParcelFileDescriptor.MODE_READ_ONLY), carried.length(), copy,
                android.app.backup.BackupAgent.TYPE_FILE, 384, 0)

        // the app starts again on the restored file
        Robolectric.setupContentProvider(PodcastProvider::class.java, DatabaseContract.AUTHORITY)
        // Setting up the provider again opens the restored file the way a fresh start would.
        assertEquals("Kitchen Talk", PodcastModel.get(context).getPodcast(podcastId).toBlocking().single()!!.title)
        // All three episodes must survive the round trip.
        assertEquals(3, showEpisodes(podcastId).count)
    }

    @Test
    fun freshDatabaseHasTheSystemFoldersAndTheDefaultPlaylist() {
        // No show is added here, so only rows a new database creates are present.
        val folderIds = FolderModel.getInstance(context).getFolders(false, null, false).map { it.id }.toSet()
        // These nine ids must all be present; other folders may exist alongside them.
        assertTrue(folderIds.containsAll(listOf(9999L, 9991L, 9998L, 9996L, 9990L, 9997L, 9994L, 9992L, 9993L)))
        // Playlist 1 must exist before anything creates one.
        assertNotNull(UserPlaylistModel.getInstance(context).getPlaylist(1L).toBlocking().first())
    }

    @Test
    fun feedCleanupDropsUnheardEpisodesOfAnUnfollowedShow() {
        val podcastId = addShow()
        val ids = EpisodeModel.get(context).getNewEpisodesSince(0).toBlocking().first().map { it.id }
        // Listening to ids[0] is what must keep that episode through the cleanup.
        ListensModel.getInstance(context).updateNowPlaying(ids[0], 30)
        PodcastModel.get(context).changePriority(podcastId, 0).toBlocking().single()

        // The provider's call method runs the cleanup directly, without the job, and reports
        // counts in a Bundle.
        val result = context.contentResolver.call(DatabaseContract.CONTENT_URI, "feedCleanupJobImpl", null, null)

        // Two of the three episodes are dropped: the two never listened to.
        assertEquals(2, result!!.getInt("episodes"))
        val left = EpisodeModel.get(context).getAllEpisodesForShowUnfiltered(podcastId).toBlocking().first()
        left.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            // The survivor is the listened episode, read by its id column in this query.
            assertEquals(ids[0], it.getLong(it.getColumnIndexOrThrow("episodes__id")))
        }
        // Looking up a dropped episode by its own URI finds no row.
        assertFalse(context.contentResolver.query(DatabaseContract.getEpisodeWithId(ids[1]), null, null, null, null)!!.use { it.moveToFirst() })
    }
}
