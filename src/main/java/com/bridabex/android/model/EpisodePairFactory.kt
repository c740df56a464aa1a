/*
 * Wraps an episode and its selected flag in an Android Pair, the shape SelectedEpisodeMapper
 * reads.
 */
package com.bridabex.android.model

import android.util.Pair
import com.bridabex.android.model.`object`.Episode
import rx.functions.Func2

object EpisodePairFactory : Func2<Episode, Boolean, Pair<Episode, Boolean>> {
    override fun call(episode: Episode, isSelected: Boolean): Pair<Episode, Boolean> =
            makePair(episode, isSelected)

    private fun makePair(episode: Episode, isSelected: Boolean) = Pair(episode, isSelected)
}
