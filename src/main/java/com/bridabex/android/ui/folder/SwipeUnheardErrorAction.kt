/*
 * Logs a failed swipe-to-unheard update as a warning, with the throwable attached.
 */
package com.bridabex.android.ui.folder

import rx.functions.Action1

import timber.log.Timber

internal object SwipeUnheardErrorAction : Action1<Throwable> {

    override fun call(throwable: Throwable?) {
        Timber.w(throwable, "Error in swipe to mark as heard")
    }
}
