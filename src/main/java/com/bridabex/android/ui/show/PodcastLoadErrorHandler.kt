package com.bridabex.android.ui.show

import rx.functions.Action1
import r.a.a_2

internal object PodcastLoadErrorHandler : Action1<Throwable> {
    /**
     * The message names the podcast load step, separating it from sync failures.
     */
    override fun call(throwable: Throwable) {
        a_2.c(throwable, "Unable get the podcast")
    }
}
