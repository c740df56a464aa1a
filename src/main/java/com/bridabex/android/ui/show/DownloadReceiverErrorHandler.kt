package com.bridabex.android.ui.show

import rx.functions.Action1
import r.a.a_2

internal object DownloadReceiverErrorHandler : Action1<Throwable> {

    /**
     * The message names downloadFinishedReceiver, keeping its failures apart from sync errors.
     */
    override fun call(throwable: Throwable) {
        a_2.c(throwable, "Error in downloadFinishedReceiver")
    }
}
