/*
 * Reloads the activity's podcast loader by id on every emission, ignoring the Boolean, which may
 * be null.
 */
package com.bridabex.android.ui.show

import com.bridabex.android.model.`object`.Podcast
import rx.functions.Action1

internal class EpisodeRefreshAction(private val podcast: Podcast, private val activity: ShowActivity) :
    Action1<Boolean> {
    override fun call(completed: Boolean?) {
        activity.refreshPodcastLoader(podcast.id)
    }
}
