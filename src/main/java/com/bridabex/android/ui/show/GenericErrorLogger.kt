/*
 * Logs any error as a Timber warning without a message.
 */
package com.bridabex.android.ui.show

import rx.functions.Action1
import timber.log.Timber

internal object GenericErrorLogger : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        Timber.w(throwable)
    }
}
