/*
 * Posts a PositionHolder event with the held row's episode id when run. The folder adapter passes
 * it to a dialog after an end swipe.
 */
package com.bridabex.android.ui.folder

import com.bridabex.android.helper.Callback
import com.bridabex.android.ui.adapter.objectcursors.viewholders.EpisodeViewHolder
import com.bridabex.android.event.PositionHolder

import org.greenrobot.eventbus.EventBus

class EpisodeActionCallback(private val holder: EpisodeViewHolder) : Callback {

    override fun run() {
        EventBus.getDefault().post(PositionHolder(holder.episodeId))
    }
}
