package com.bridabex.android.helper

import r.a.a_2
import rx.functions.Action1

/**
 * Logs the failure and swallows it, so no chooser or toast appears.
 */
internal object ShowShareErrorHandler : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        a_2.c(throwable, "Error in shareShow")
    }
}
