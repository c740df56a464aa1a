package com.bridabex.android.ui.show

import rx.functions.Action1
import r.a.a_2

internal object SmartFolderErrorHandler : Action1<Throwable> {
    /**
     * The message names the smart folder step, so these failures stay attributable.
     */
    override fun call(throwable: Throwable) {
        a_2.c(throwable, "Error adding to smart folder")
    }
}
