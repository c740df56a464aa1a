/*
 * Logs a Timber warning when the mark-heard swipe fails; nothing is retried or shown.
 */
package com.bridabex.android.ui.main.home.adapter

import rx.functions.Action1
import timber.log.Timber

class MarkHeardErrorAction : Action1<Throwable> {

    override fun call(throwable: Throwable?) {
        Timber.w(throwable, "Error in swipe to mark as heard")
    }
}
