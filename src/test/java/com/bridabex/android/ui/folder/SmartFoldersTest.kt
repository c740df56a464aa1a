/*
 * Drives the folder screens with Robolectric while the app's models write to the database on
 * worker threads. Tests seed a followed show and a saved folder through the models, open
 * FolderConfigActivity, FolderActivity, ManageFoldersActivity or ShowActivity, act on their views
 * or menus, and then poll with settle until both the stored folder and the open screens show the
 * change. A folder stores show program ids, not podcast row ids, so assertions compare its
 * programs with programId. The folder screen's adapter puts three fixed rows ahead of the
 * episodes, and both episodeRows and firstListed depend on that offset.
 */
package com.bridabex.android.ui.folder

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import android.net.Uri
import android.os.Looper
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.bridabex.android.R
import com.bridabex.android.StartApp
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.helper.ShortcutHelper
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.model.FolderModel
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.model.`object`.CustomFolder
import com.bridabex.android.model.toBundle
import com.bridabex.android.sync.parser.metadata.EpisodeMetadata
import com.bridabex.android.ui.folder.customize.ManageFoldersActivity
import com.bridabex.android.ui.show.ShowActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Smart folders: made and edited in FolderConfigActivity, read in FolderActivity, listed, shown on Home, pinned. */
@RunWith(RobolectricTestRunner::class)
class SmartFoldersTest {
    /**
     * The folder's programs and the show added in addShow share this program id, which links the
     * show to the folder.
     */
    private val programId = "7c9e6679-7425-40de-944b-e07fc1f90ae7"
    private lateinit var context: Context
    /**
     * A getter, so it reads the model only after setUp has set the context.
     */
    private val folders get() = FolderModel.getInstance(context)

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
    }

    /** A followed show with three unheard episodes. */
    private fun addShow(): Long {
        // The fourth argument is 2, as in the other tests that add a show.
        val podcastId = PodcastModel.get(context).addPodcast("Garden Hour", "http://127.0.0.1:18080/feeds/garden.xml", programId, 2)
        EpisodeModel.get(context).bulkInsertEpisodes((1..3).map { n ->
            EpisodeMetadata.EpisodeMetadataBuilder().apply {
                setGuid("garden-$n"); setTitle("Garden $n")
                setMediaUri(Uri.parse("http://127.0.0.1:18080/media/garden-$n.mp3"))
                // Publish times grow with n, so Garden 3 is the newest and Garden 1 the oldest,
                // which the sort test relies on.
                setPubDate(n * 86_400_000L); setDuration(600)
            }.build().apply { this.podcastId = podcastId }
        }, true)
        return podcastId
    }

    /**
     * addFolder emits the new row's id, which is then read back so the test works with the stored
     * folder.
     */
    private fun addFolder(): CustomFolder =
            folders.getCustomFolder(folders.addFolder(CustomFolder(title = "Garden", programs = listOf(programId))).toBlocking().single())!!

    /** Runs the main looper (and the app's worker threads meanwhile) until done holds. */
    private fun settle(done: () -> Boolean) {
        // It makes at most 400 rounds with a 25 ms sleep between them, so it waits about 10
        // seconds plus idle time. The sleep lets worker-thread results post back before the next
        // idle.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        fail("never settled")
    }

    /**
     * The folder travels as a bundle under FOLDER, and setup() runs the activity through create,
     * start and resume.
     */
    private fun config(folder: CustomFolder) = Robolectric.buildActivity(FolderConfigActivity::class.java,
            Intent(context, FolderConfigActivity::class.java).putExtra("FOLDER", folder.toBundle())).setup().get()

    private fun openFolder(id: Long) = Robolectric.buildActivity(FolderActivity::class.java,
            Intent(context, FolderActivity::class.java).putExtra("folder_id", id)).setup().get()

    /** The episode rows the folder screen shows (its adapter holds three fixed rows besides). */
    private fun episodeRows(screen: FolderActivity) = screen.mRecycler.adapter!!.itemCount - 3

    @Test
    fun newFolderWithAShowListsItsEpisodes() {
        val podcastId = addShow()
        // Typing a name into a new folder's screen is enough to save it, which is why the test
        // waits for a folder with that title to exist.
        val screen = config(CustomFolder.newFolder())
        screen.mFolderName.editText!!.setText("Garden")
        settle { folders.getFolders(true).any { it.title == "Garden" } }
        // Each round idles once and sleeps 25 ms, about half a second in all.
        repeat(20) { settle { true }; Thread.sleep(25) } // the screen reloads the saved folder, as a user picking shows next would wait
        // The selection passes podcast row ids, but the saved folder must end up holding the
        // show's program id.
        screen.onSelectionComplete(mutableListOf(podcastId))
        val id = folders.getFolders(true).first { it.title == "Garden" }.id
        settle { folders.getCustomFolder(id)!!.programs == listOf(programId) }
        // Typing the name and then picking shows must update the same folder, not create a second
        // one.
        assertEquals(1, folders.getFolders(true).size)

        val folder = openFolder(id)
        settle { episodeRows(folder) == 3 }
        assertEquals("Garden", folder.supportActionBar!!.title)
    }

    @Test
    fun unheardOnlyFilterNarrowsTheOpenFolder() {
        addShow()
        val saved = addFolder()
        val folder = openFolder(saved.id)
        settle { episodeRows(folder) == 3 }
        // Only one show exists, so the first new episode since time 0 is one of its three.
        val first = EpisodeModel.get(context).getNewEpisodesSince(0).toBlocking().first()[0]
        EpisodeModel.get(context).setEpisodeManuallyHeard(first.id).toBlocking().single()

        // The setting is changed in a new config screen while the folder screen stays open, so the
        // drop to 2 rows shows that the open screen reloads when the saved folder changes.
        config(saved).mUnheardOnly.performClick()
        settle { folders.getCustomFolder(saved.id)!!.unheardOnly && episodeRows(folder) == 2 }
    }

    @Test
    fun deleteFromTheFolderSettings() {
        val saved = addFolder()
        val screen = config(saved)
        shadowOf(screen).clickMenuItem(R.id.menuaction_folder_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle { folders.getCustomFolder(saved.id) == null && screen.isFinishing }
        // The screen both finishes and sets this result code when a delete is confirmed.
        assertEquals(-2, shadowOf(screen).resultCode)
    }

    @Test
    fun manageFoldersListsItAndItsHomeCheckboxSetsHome() {
        val saved = addFolder()
        val screen = Robolectric.buildActivity(ManageFoldersActivity::class.java).setup().get()
        val list = screen.mUserFolders
        // Waits until the user-folder adapter holds two items. The folder starts on Home, which
        // the next assertion checks before the checkbox is clicked.
        settle { screen.userFoldersAdapter.itemCount == 2 }
        assertTrue(folders.getHomeFolders().any { it.id == saved.id })

        // The RecyclerView creates child views only after it is measured and laid out, and
        // getChildAt(0) needs a child view to exist.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.getChildAt(0).findViewById<CheckBox>(R.id.display_on_home).performClick()
        settle { folders.getHomeFolders().none { it.id == saved.id } }
    }

    @Test
    fun pinnedFolderOpensFromTheLauncher() {
        val saved = addFolder()
        val folder = openFolder(saved.id)
        // The title shows that the folder has loaded, and the pin action depends on that.
        settle { folder.supportActionBar!!.title == "Garden" }
        shadowOf(folder).clickMenuItem(R.id.menuaction_pin_folder)

        val pin = context.getSystemService(ShortcutManager::class.java).pinnedShortcuts.single()
        // The shortcut's last intent is the one that opens the screen, and follow returns the
        // activity it leads to.
        val opened = StartApp.follow(pin.intents.last())
        assertEquals("FolderActivity", opened.javaClass.simpleName)
        assertEquals(saved.id, (opened as FolderActivity).intent.getLongExtra("folder_id", -1))
    }

    /** The title of the folder screen's first episode row. */
    private fun firstListed(screen: FolderActivity) =
            EpisodeModel.get(context).getEpisode(screen.mRecycler.adapter!!.getItemId(3)).toBlocking().first()?.title

    @Test
    fun editedSortListsTheFolderOldestFirst() {
        addShow()
        val saved = addFolder()
        val folder = openFolder(saved.id)
        settle { episodeRows(folder) == 3 }
        // With the default sort the newest episode is listed first.
        assertEquals("Garden 3", firstListed(folder))
        // Choosing oldest-first must store sort order 1 and reorder the folder screen that is
        // already open.
        config(saved).findViewById<RadioButton>(R.id.sort_by_oldest).performClick()
        settle { folders.getCustomFolder(saved.id)!!.sortOrder == 1 && firstListed(folder) == "Garden 1" }
    }

    @Test
    fun inboxShortcutOpensTheUnheardFolder() {
        addShow()
        ShortcutHelper.publishDynamicShortcuts(context)
        // Of the dynamic shortcuts, the one with id InboxShortcut is taken.
        val inbox = context.getSystemService(ShortcutManager::class.java).dynamicShortcuts.single { it.id == "InboxShortcut" }
        val opened = StartApp.follow(inbox.intents.last()) as FolderActivity
        settle { episodeRows(opened) == 3 }
        // The unheard folder's screen has no stored title, so it uses the same string as Home's
        // unheard row.
        assertEquals(context.getString(R.string.home_row_title_unheard), opened.supportActionBar!!.title)
    }

    @Test
    fun addToFolderDialogOnAShowAddsIt() {
        val podcastId = addShow()
        // A show a user opens has been synced (else the page syncs it before it offers its menu)
        context.contentResolver.update(DatabaseContract.podcastUri(podcastId),
                ContentValues().apply { put("podcasts_last_sync", System.currentTimeMillis()) }, null, null)
        // This folder starts with no programs, so the final check can only pass because of the
        // dialog.
        val saved = folders.getCustomFolder(folders.addFolder(CustomFolder(title = "Later")).toBlocking().single())!!
        val show = Robolectric.buildActivity(ShowActivity::class.java,
                Intent(context, ShowActivity::class.java).putExtra("id", podcastId)).setup().get()
        // Waits for the show's title so that the page has loaded before its menu is used.
        settle { show.findViewById<TextView>(R.id.title).text == "Garden Hour" }
        shadowOf(show).clickMenuItem(R.id.menuaction_add_to_folder)
        settle { show.supportFragmentManager.findFragmentByTag("AddToFolderDialog") != null }
        // This dialog is a framework AlertDialog, not the AndroidX one used in the delete test, so
        // the cast uses the platform class.
        val dialog = (show.supportFragmentManager.findFragmentByTag("AddToFolderDialog") as DialogFragment).dialog as android.app.AlertDialog
        // Clicks the first folder in the list and then confirms the choice.
        dialog.listView.performItemClick(null, 0, 0)
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        settle { folders.getCustomFolder(saved.id)!!.programs == listOf(programId) }
    }
}
