/*
 * Merges two episode lists into one new list ordered newest first by publishedAt, using a set
 * sorted by EpisodeTimeComparator.
 */
package com.bridabex.android.model

import com.bridabex.android.model.`object`.Episode
import rx.functions.Func2
import java.util.ArrayList
import java.util.TreeSet

object EpisodeListMerger : Func2<List<Episode>, List<Episode>, ArrayList<Episode>> {
    override fun call(listOne: List<Episode>, listTwo: List<Episode>): java.util.ArrayList<Episode> =
            mergeEpisodeLists(listOne, listTwo)

    private fun mergeEpisodeLists(listOne: List<Episode>, listTwo: List<Episode>): ArrayList<Episode> {
        // The set treats episodes with equal publishedAt as duplicates and keeps the first one
        // added, so on a tie the episode from listOne wins.
        val episodeSet = TreeSet<Episode>(EpisodeTimeComparator)
        episodeSet.addAll(listOne)
        episodeSet.addAll(listTwo)
        return ArrayList(episodeSet)
    }
}
