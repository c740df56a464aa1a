/*
 * Logs, as a warning with its stack trace, any error raised while deleting all downloads.
 */
package com.bridabex.android.ui.folder

import timber.log.Timber
import rx.functions.Action1

internal object DeleteDownloadsErrorAction : Action1<Throwable> {
    override fun call(throwable: Throwable?) {
        Timber.w(throwable, "Error deleting all downloads")
    }
}
