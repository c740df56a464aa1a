/*
 * Picks at most one episode per subscribed podcast from the current list. For each podcast it
 * takes the first episode, in list order, that passes the exclusion checks.
 */
package com.bridabex.android.model

import com.bridabex.android.model.`object`.Episode
import rx.functions.Func4
import java.util.ArrayList
import java.util.HashSet

object NewEpisodeSelector : Func4<List<Long>, List<Episode>, Episode?, List<Long>, ArrayList<Episode>> {
    override fun call(
            subscribedPodcastIds: List<Long>,
            currentEpisodeList: List<Episode>,
            selectedEpisode: Episode?,
            releasedPodcastIds: List<Long>): ArrayList<Episode> =
                selectNewEpisodes(subscribedPodcastIds, currentEpisodeList,
                selectedEpisode, releasedPodcastIds)

    private fun selectNewEpisodes(subscribedPodcastIds: List<Long>,
                          currentEpisodeList: List<Episode>,
                          selectedEpisode: Episode?,
                          releasedPodcastIds: List<Long>): ArrayList<Episode> {
        // The capacity is the number of subscriptions, since at most one episode is added per
        // podcast.
        val newEpisodes = ArrayList<Episode>(subscribedPodcastIds.size)
        // podcasts that already contributed an episode, so each podcast is picked once
        val seenPodcastIds = HashSet<Long>(subscribedPodcastIds.size)
        // Each contains call on a List is a linear scan, so the cost grows with the episode count
        // times the sizes of the id lists.
        for (i in 0..currentEpisodeList.size - 1) {
            val ep = currentEpisodeList[i]
            if (subscribedPodcastIds.contains(ep.podcastId)) {
                // releasedPodcastIds is matched against the episode id, not podcastId. Example:
                // subscribed [1, 2] with episodes (id 10, podcast 1), (id 11, podcast 1) and (id
                // 12, podcast 3) yields only episode 10. Episode 11 is skipped because podcast 1
                // was already seen, and episode 12 because podcast 3 is not subscribed.
                if (!releasedPodcastIds.contains(ep.id)
                        && !seenPodcastIds.contains(ep.podcastId)
                        // skip the currently selected episode
                        && (selectedEpisode == null || selectedEpisode.id != ep.id)) {
                    newEpisodes.add(ep)
                    seenPodcastIds.add(ep.podcastId)
                }
            }
        }
        return newEpisodes
    }
}
