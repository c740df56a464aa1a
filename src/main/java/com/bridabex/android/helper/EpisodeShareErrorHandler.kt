/*
 * Logs failures of the shareEpisode pipeline through Timber.e with a fixed message.
 */
package com.bridabex.android.helper

import timber.log.Timber
import rx.functions.Action1

internal object EpisodeShareErrorHandler : Action1<Throwable> {
    override fun call(e: Throwable) {
        Timber.e(e, "Error in shareEpisode")
    }
}
