package com.bridabex.android.ui.show

import rx.functions.Action1
import r.a.a_2

internal object SyncPodcastErrorHandler : Action1<Throwable> {
    /**
     * The message names syncPodcast, separating it from podcast load failures.
     */
    override fun call(throwable: Throwable) {
        a_2.c(throwable, "Error in syncPodcast")
    }
}
