package com.bridabex.android.ui.show

import rx.functions.Action1
import r.a.a_2

internal object GenericErrorLogger : Action1<Throwable> {
    /**
     * No message is attached, unlike the step-specific handlers in this package.
     */
    override fun call(throwable: Throwable) {
        a_2.c(throwable)
    }
}
