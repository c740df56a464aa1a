/*
 * A filter predicate that passes an episode only when it is not null.
 */
package com.bridabex.android.model

import com.bridabex.android.model.`object`.Episode
import rx.functions.Func1

object NonNullEpisodeFilter : Func1<Episode?, Boolean> {
    override fun call(episode: Episode?): Boolean = isPresent(episode)

    private fun isPresent(episode: Episode?) = episode != null
}
