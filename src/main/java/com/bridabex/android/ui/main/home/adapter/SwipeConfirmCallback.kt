/*
 * Confirm-dialog callback for a right swipe: when run, it posts a PositionHolder with the episode
 * id read from the holder at that moment, as the adapter does directly when analytics is enabled.
 */
package com.bridabex.android.ui.main.home.adapter

import com.bridabex.android.event.PositionHolder
import com.bridabex.android.helper.Callback
import com.bridabex.android.ui.adapter.objectcursors.viewholders.EpisodeViewHolder
import org.greenrobot.eventbus.EventBus

internal class SwipeConfirmCallback(private val episodeViewHolder: EpisodeViewHolder) :
    Callback {

    override fun run() {
        EventBus.getDefault().post(PositionHolder((episodeViewHolder.episodeId)))
    }
}
