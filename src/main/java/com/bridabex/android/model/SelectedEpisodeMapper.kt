/*
 * Turns an episode and selected-flag pair into a stream of one item.
 */
package com.bridabex.android.model

import android.util.Pair
import com.bridabex.android.model.`object`.Episode
import rx.Observable
import rx.functions.Func1

object SelectedEpisodeMapper : Func1<Pair<Episode, Boolean>, Observable<out Episode?>> {
    override fun call(episodePair: Pair<Episode, Boolean>): Observable<out Episode?> =
            when {
                // A selected pair emits its episode, and an unselected pair emits a single null
                // instead of an empty stream.
                episodePair.second -> Observable.just(episodePair.first)
                else -> Observable.just(null)
            }
}
