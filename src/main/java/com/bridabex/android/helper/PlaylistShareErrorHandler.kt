package com.bridabex.android.helper

import r.a.a_2
import rx.functions.Action1

/**
 * Logs the failure and swallows it, so the user sees no chooser.
 */
internal object PlaylistShareErrorHandler : Action1<Throwable> {
    override fun call(e: Throwable) {
        a_2.c(e, "Error in shareShow")
    }
}
