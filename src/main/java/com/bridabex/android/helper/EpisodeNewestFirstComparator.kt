package com.bridabex.android.helper

import com.bridabex.android.model.`object`.Episode

/**
 * Comparator that sorts [Episode] from newest to oldest
 */
object EpisodeNewestFirstComparator : Comparator<Episode> {
    /**
     * Orders by descending pubDate; equal dates return 0, so a stable sort keeps their incoming
     * order.
     */
    override fun compare(e1: Episode, e2: Episode): Int {
        return if (e1.pubDate > e2.pubDate) {
            -1
        } else if (e1.pubDate == e2.pubDate) {
            0
        } else {
            1
        }
    }
}
