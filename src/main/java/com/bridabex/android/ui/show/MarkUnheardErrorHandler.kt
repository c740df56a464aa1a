/*
 * Logs failures to mark episodes unheard as Timber warnings, without rethrowing.
 */
package com.bridabex.android.ui.show

import rx.functions.Action1
import timber.log.Timber

internal object MarkUnheardErrorHandler : Action1<Throwable> {

    override fun call(throwable: Throwable) {
        Timber.w(throwable, "Error marking unheard")
    }
}
