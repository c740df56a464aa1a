/*
 * Logs at debug level the Boolean result of deleting all downloads, including null.
 */
package com.bridabex.android.ui.folder

import timber.log.Timber
import rx.functions.Action1

internal object DeleteDownloadsSuccessAction : Action1<Boolean> {
    override fun call(result: Boolean?) {
        Timber.d("All downloads deleted %s", result)
    }
}
