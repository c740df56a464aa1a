/*
 * Returns the given episode list as the same reference, unchanged, to serve as an Rx mapping step.
 */
package com.bridabex.android.model

import com.bridabex.android.model.`object`.Episode
import rx.functions.Func1

object EpisodeListIdentity : Func1<List<Episode>, List<Episode>> {
    override fun call(episodes: List<Episode>): List<Episode> = passThrough(episodes)

    private fun passThrough(episodes: List<Episode>): List<Episode> = episodes
}
