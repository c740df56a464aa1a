/*
 * Copies each Episode's id into a LongArray in list order, so an empty list yields an empty array.
 */
package com.bridabex.android.event

import com.bridabex.android.model.`object`.Episode

class EpisodeIdList(episodes: List<Episode>) {

    val episodeIds: LongArray

    init {
        episodeIds = LongArray(episodes.size)
        for (i in episodes.indices) {
            episodeIds[i] = episodes[i].id
        }
    }
}
