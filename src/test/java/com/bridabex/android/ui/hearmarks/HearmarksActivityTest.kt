/*
 * Seeds one show, one episode and one hearmark through the models, launches the hearmarks screen,
 * and runs edit, share and delete through the first row's popup menu. The helper await polls a
 * value while idling the app, since model writes land on other threads. row() gets the first list
 * row again each time, so later steps use whatever view holder is current after the list redraws.
 */
package com.bridabex.android.ui.hearmarks

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bridabex.android.R
import com.bridabex.android.StartApp
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.model.HearmarksModel
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.sync.parser.metadata.EpisodeMetadata
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** Hearmarks: a hearmark is listed, edited, shared and deleted from its screen. */
@RunWith(RobolectricTestRunner::class)
class HearmarksActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * It checks done up to 300 times, sleeping 10 ms and idling between reads, so it waits about 3
     * seconds. It returns the last value read even if done never held, so the assertion that
     * follows reports that value.
     */
    private fun <T> await(read: () -> T, done: (T) -> Boolean): T {
        var value = read()
        for (i in 0 until 300) {
            if (done(value)) break
            Thread.sleep(10); StartApp.idle(); value = read()
        }
        return value
    }

    @Test
    fun hearmarkIsEditedSharedAndDeleted() {
        val podcastId = PodcastModel.get(app).addPodcast("Kitchen Talk", "http://127.0.0.1:18080/feeds/kitchen.xml", "kitchen", 2)
        EpisodeModel.get(app).bulkInsertEpisodes(listOf(EpisodeMetadata.EpisodeMetadataBuilder().apply {
            setGuid("kitchen-1"); setTitle("Knives"); setPubDate(86_400_000L); setDuration(600)
            setMediaUri(Uri.parse("http://127.0.0.1:18080/media/kitchen-1.mp3"))
        }.build().apply { this.podcastId = podcastId }), true)
        // The only episode inserted is the only new one since time 0, so single() finds it.
        val episodeId = EpisodeModel.get(app).getNewEpisodesSince(0).toBlocking().first().single().id
        HearmarksModel.get(app).addHearmark(episodeId, 65_000, "sharp").toBlocking().single()

        val screen = StartApp.launch(Intent(app, HearmarksActivity::class.java)) as HearmarksActivity
        val list = screen.getRecycler()
        // The `!!` throws if the first row never appears within await's limit.
        fun row() = await({ list.findViewHolderForAdapterPosition(0) as? HearmarkEpisodeAdapter.EpisodeWithHearmarkViewHolder }) { it != null }!!
        fun menu(title: String) {
            row().mMenu!!.performClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            (0 until popup.menu.size()).map { popup.menu.getItem(it) }.first { it.title == title }
                    .let { shadowOf(popup).onMenuItemClickListener.onMenuItemClick(it) }
            // Idling lets the menu action's work post its results before the next step.
            StartApp.idle()
        }
        assertEquals("sharp", row().hearmarkDescription.text.toString())

        // edit: "Edit Hearmarks", the pencil, a new note, save
        menu("Edit Hearmarks")
        // The pencil only appears once the row is in edit mode, which the menu action turns on.
        row().editHearmarks.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.input).setText("very sharp")
        dialog.findViewById<View>(R.id.save).performClick()
        assertEquals("very sharp", await({ row().hearmarkDescription.text.toString() }) { it == "very sharp" })

        // share (the host has an app that takes shared text): a chooser around a text with the episode and its hearmarks' link
        val sharer = ComponentName("org.example.notes", "org.example.notes.Share")
        // Without an activity that accepts plain-text sends, there would be no share target for
        // the intent to resolve to.
        shadowOf(app.packageManager).addActivityIfNotPresent(sharer)
        shadowOf(app.packageManager).addIntentFilterForActivity(sharer, IntentFilter(Intent.ACTION_SEND, "text/plain").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        menu("Share")
        val chooser = shadowOf(app).nextStartedActivity
        // A chooser wraps the real intent in EXTRA_INTENT. If the started intent has no wrapped
        // intent, it is read as the send itself.
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: chooser
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Knives"))

        // delete: the bin, confirmed
        menu("Edit Hearmarks")
        row().removeHearmark.performClick()
        // The id button1 is the dialog's positive button, which confirms the delete.
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        assertEquals(0, await({ list.adapter!!.itemCount }) { it == 0 })
        // The model's count confirms that the hearmark is gone from storage as well as from the
        // list.
        assertEquals(0, HearmarksModel.get(app).getHearmarkCountForEpisode(episodeId).toBlocking().first())
    }
}
