/*
 * Combines the zipped episode and podcast in shareEpisode into one Pair, swapping their order so
 * the podcast comes first.
 */
package com.bridabex.android.helper

import androidx.core.util.Pair
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.model.`object`.Podcast
import rx.functions.Func2

internal object PairCombiner : Func2<Episode, Podcast, Pair<Podcast, Episode>> {
    override fun call(episode: Episode, podcast: Podcast): Pair<Podcast, Episode> {
        return Pair(podcast, episode)
    }
}
