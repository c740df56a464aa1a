/*
 * Builds Android launcher shortcuts for the app: pinned shortcuts for a single folder or podcast,
 * and a fixed set of four dynamic shortcuts (search, queue, inbox, play). Each shortcut is a
 * ShortcutInfo whose intent array is launched as a back stack, usually HomeActivity first and the
 * target screen last, so Back from the target lands on home. Pin requests go through the system
 * ShortcutManager only when the launcher reports pin support, and each successful request sends an
 * analytics event. supportsPinShortcuts lets callers check that support before offering a pin
 * action.
 */
package com.bridabex.android.helper

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import android.widget.Toast
import com.bridabex.android.R
import com.bridabex.android.analytics.AnalyticsHelper
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.model.`object`.Folder
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.ui.folder.FolderActivity
import com.bridabex.android.ui.main.HomeActivity
import com.bridabex.android.ui.main.MainActivity
import com.bridabex.android.ui.search.SearchActivity

object ShortcutHelper {
    /**
     * Fixed IDs for the dynamic shortcuts; reusing the same IDs on every publish lets the system
     * replace each shortcut instead of adding duplicates.
     */
    private val playShortcutId = "PlayShortcut"
    private val inboxShortcutId = "InboxShortcut"
    private val queueShortcutId = "QueueShortcut"
    private val searchShortcutId = "SearchShortcut"

    @JvmStatic
    fun supportsPinShortcuts(context: Context): Boolean {
        // Returns false for every release below O, including 23–25, because the inner check also
        // requires O; only then is the launcher asked whether it accepts pin requests.
        return if (Build.VERSION.SDK_INT >= 23) {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && context.getSystemService(ShortcutManager::class.java).isRequestPinShortcutSupported
        } else {
            false
        }
    }

    /**
     * @param folder Folder for which the shortcut is being pinned
     */
    @JvmStatic
    fun pinFolderShortcut(context: Context, folder: Folder) {
        // A null or empty title only shows a toast, because a shortcut label cannot be built
        // without it.
        if (folder.title.isNullOrEmpty()) {
            Toast.makeText(context, "Cannot make a folder shortcut without a title",
                    Toast.LENGTH_SHORT).show()
        } else {
            val shortcutManager = context.getSystemService(ShortcutManager::class.java)
            val folderTitle = folder.title
            // The title is copied into a local so the null check smart-casts it; a missing
            // ShortcutManager or a launcher without pin support makes the call a silent no-op,
            // with no analytics event.
            if (shortcutManager != null && folderTitle != null && shortcutManager.isRequestPinShortcutSupported) {
                val pinShortcutIntent = Intent(context, MainActivity::class.java)
                pinShortcutIntent.action = Intent.ACTION_VIEW
                // The folder is identified only by this data URI, which MainActivity receives as
                // an ACTION_VIEW intent.
                pinShortcutIntent.data = DatabaseContract.getFolderUri(folder.id)
                pinShortcutIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK

                // The ID embeds the folder id (folder 42 gives "FOLDER_SHORTCUT_42"), so pinning
                // the same folder again reuses one shortcut ID.
                val inbox = ShortcutInfo.Builder(context, "FOLDER_SHORTCUT_" + folder.id)
                        .setShortLabel(folderTitle)
                        .setLongLabel(folderTitle)
                        .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_folder))
                        .setIntents(
                                arrayOf(
                                        Intent(Intent.ACTION_MAIN, Uri.EMPTY, context, HomeActivity::class.java)
                                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK),  // the parent activity on the back stack
                                        pinShortcutIntent                                            // the intent that actually navigates to the folder
                                )
                        )
                        .build()

                // No callback intent is passed, so the code never learns whether the user
                // accepted; the event below is sent on request, not on confirmation.
                shortcutManager.requestPinShortcut(inbox, null)
                AnalyticsHelper.get(context).eventTracker.sendEvent("pin_smart_folder")
            }
        }
    }

    /**
     * @param podcast Podcast for which the shortcut is being pinned
     */
    @JvmStatic
    fun pinPodcastShortcut(context: Context, podcast: Podcast, bitmap: Bitmap) {
        val shortcutManager = context.getSystemService(ShortcutManager::class.java)
        val podcastTitle = podcast.title
        if (shortcutManager != null && podcastTitle != null && shortcutManager.isRequestPinShortcutSupported) {
            // Only the title is null-checked; a null slug throws NullPointerException here before
            // anything is pinned.
            val deepLinkUrl = DeepLinkHelper.getShareShowUrlBySlug(context, podcast.slug!!)

            val pinShortcutIntent = Intent(context, MainActivity::class.java)
            pinShortcutIntent.action = Intent.ACTION_VIEW
            pinShortcutIntent.data = Uri.parse(deepLinkUrl)
            pinShortcutIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK


            // The shortcut ID is the podcast's programId unchanged, so each show maps to a single
            // pinned shortcut ID.
            val podcastShortcut = ShortcutInfo.Builder(context, podcast.programId)
                    .setShortLabel(podcastTitle)
                    .setLongLabel(podcastTitle)
                    .setIcon(Icon.createWithAdaptiveBitmap(bitmap))
                    .setIntents(
                            arrayOf(
                                    Intent(Intent.ACTION_MAIN, Uri.EMPTY, context, HomeActivity::class.java)
                                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK),  // the parent activity on the back stack
                                    pinShortcutIntent                                            // the intent that actually navigates to a given show
                            )
                    )
                    .build()

            shortcutManager.requestPinShortcut(podcastShortcut, null)
            AnalyticsHelper.get(context).eventTracker.sendEvent("pin_podcast")
        }
    }

    @JvmStatic
    fun publishDynamicShortcuts(context: Context) {

        // There is no null or API-level check here, unlike the pin methods; a null manager would
        // throw at the final assignment, so callers must only invoke this where ShortcutManager
        // exists.
        val shortcutManager = context.getSystemService(ShortcutManager::class.java)

        //Play shortcut
        val playIntent = Intent(context, HomeActivity::class.java)
        playIntent.action = Intent.ACTION_VIEW
        playIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Play has no parent intent: it opens HomeActivity directly with a true boolean extra
        // keyed by the open_startplayback string resource.
        playIntent.putExtra(context.getString(R.string.open_startplayback), true)

        // The builders stay unbuilt here and are all built together when the list is assembled
        // below.
        val playShortcut = ShortcutInfo.Builder(context, playShortcutId)
                .setLongLabel(context.getString(R.string.shortcut_play_long))
                .setShortLabel(context.getString(R.string.shortcut_play_short))
                .setDisabledMessage(context.getString(R.string.shortcut_play_short_disabled))
                .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_play))
                .setIntents(
                        arrayOf(
                                playIntent
                        )
                )

        //inbox shortcut
        val inboxIntent = Intent(context, FolderActivity::class.java)
        inboxIntent.action = Intent.ACTION_VIEW
        inboxIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK

        // Inbox, unlike a pinned folder, opens FolderActivity with no data URI, stacked on a
        // HomeActivity parent.
        val inbox = ShortcutInfo.Builder(context, inboxShortcutId)
                .setLongLabel(context.getString(R.string.shortcut_inbox_long))
                .setShortLabel(context.getString(R.string.shortcut_inbox_short))
                .setDisabledMessage(context.getString(R.string.shortcut_inbox_short_disabled))
                .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_inbox))
                .setIntents(
                        arrayOf(
                                Intent(Intent.ACTION_MAIN, Uri.EMPTY, context, HomeActivity::class.java)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK),  // the parent activity on the back stack
                                inboxIntent                                                  // the intent that actually navigates to the inbox
                        )
                )

        // queue shortcut
        val queueIntent = Intent(context, HomeActivity::class.java)
        queueIntent.action = Intent.ACTION_VIEW
        // Queue reuses HomeActivity as its only intent and signals the now-playing screen through
        // a boolean extra, not through a separate activity.
        queueIntent.putExtra(context.getString(R.string.open_nowplaying), true)
        queueIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK

        val queueShortcut = ShortcutInfo.Builder(context, queueShortcutId)
                .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_queue))
                .setShortLabel(context.getString(R.string.shortcut_queue_short))
                .setLongLabel(context.getString(R.string.shortcut_queue_long))
                .setIntents(arrayOf(
                        queueIntent
                )
        )

        // search shortcut
        val searchIntent = Intent(context, SearchActivity::class.java)
        searchIntent.action = Intent.ACTION_VIEW
        searchIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK

        // Search also stacks SearchActivity on a HomeActivity parent, so Back returns home.
        val searchShortcut = ShortcutInfo.Builder(context, searchShortcutId)
                .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_search))
                .setShortLabel(context.getString(R.string.shortcut_search_short))
                .setLongLabel(context.getString(R.string.shortcut_search_long))
                .setIntents(
                        arrayOf(
                                Intent(Intent.ACTION_MAIN, Uri.EMPTY, context, HomeActivity::class.java)
                                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK),  // the parent activity on the back stack
                                searchIntent
                        )
                )

        // Capacity 4 matches the four shortcuts added in the order search, queue, inbox, play.
        val shortcutList = ArrayList<ShortcutInfo>(4)
        shortcutList.add(searchShortcut.build())
        shortcutList.add(queueShortcut.build())
        shortcutList.add(inbox.build())
        shortcutList.add(playShortcut.build())

        // Assigning the list replaces the whole set of dynamic shortcuts, so repeated calls leave
        // exactly these four.
        shortcutManager.dynamicShortcuts = shortcutList
    }

}
