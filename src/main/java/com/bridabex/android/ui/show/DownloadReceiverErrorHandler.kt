/*
 * Logs download-finished receiver errors as Timber warnings and does nothing else.
 */
package com.bridabex.android.ui.show

import rx.functions.Action1
import timber.log.Timber

internal object DownloadReceiverErrorHandler : Action1<Throwable> {

    override fun call(throwable: Throwable) {
        Timber.w(throwable, "Error in downloadFinishedReceiver")
    }
}
