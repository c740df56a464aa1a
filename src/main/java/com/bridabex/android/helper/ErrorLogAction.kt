package com.bridabex.android.helper

import timber.log.Timber
import rx.functions.Action1

/**
 * Simple action that logs a passed exception
 */
object ErrorLogAction : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        // Only logs; the throwable is neither rethrown nor reported elsewhere.
        Timber.e(throwable)
    }
}
