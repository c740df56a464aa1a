/*
 * Handles taps in an episode's popup menu by matching each item's title text. Share passes the
 * episode to the share helper, and Edit Hearmarks posts the episode id on the default event bus.
 */
package com.bridabex.android.ui.hearmarks

import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.event.PodcastIdHolder
import com.bridabex.android.helper.IntentHelper
import org.greenrobot.eventbus.EventBus

internal class MenuItemClickListener// Constructor
(private val view: View, private val episode: Episode) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val id = item.title
        when (id) {
            "Share" -> {
                val context = this.view.context
                IntentHelper.shareHearmarks(context, this.episode)
            }

            "Edit Hearmarks" -> EventBus.getDefault().post(PodcastIdHolder(this.episode.id))

        }
        // Any other title does nothing, yet the click is still reported as handled.
        return true
    }
}
