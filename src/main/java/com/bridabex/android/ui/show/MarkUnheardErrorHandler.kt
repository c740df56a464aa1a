package com.bridabex.android.ui.show

import rx.functions.Action1
import r.a.a_2

internal object MarkUnheardErrorHandler : Action1<Throwable> {

    /**
     * The message names the mark-unheard step, separating it from MarkHeardErrorHandler.
     */
    override fun call(throwable: Throwable) {
        a_2.c(throwable, "Error marking unheard")
    }
}
