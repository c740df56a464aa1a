package com.bridabex.android.ui.show

import rx.functions.Action1
import r.a.a_2

internal object MarkHeardErrorHandler : Action1<Throwable> {

    /**
     * The message names the mark-heard step, separating it from MarkUnheardErrorHandler.
     */
    override fun call(throwable: Throwable) {
        a_2.c(throwable, "Error marking heard")
    }
}
