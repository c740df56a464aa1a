package com.bridabex.android.helper

import android.content.Context
import com.bridabex.android.model.`object`.Episode
import rx.functions.Action1

class EpisodeListSubscriber(private val context: Context) : Action1<List<Episode>> {
    /**
     * A single episode, or an empty list, takes the non-grouped path with the whole list.
     */
    override fun call(episodes: List<Episode>) {

        // show grouped notifications if grouping is enabled and there is more than 1 episode
        if (AnimationUtils.shouldAnimate() && episodes.size > 1) {
            NotificationHelper.showGroupedDownloadNotifications(context, episodes)
        } else {
            NotificationHelper.showDownloadNotification(context, episodes)
        }
    }
}
