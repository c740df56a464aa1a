package com.bridabex.android.ui.folder

import q.o.b

import timber.log.Timber

/**
 * Logs the failure together with the throwable; no event is posted.
 */
internal object SwipeHeardErrorAction : b<Throwable> {

    override fun call(throwable: Throwable?) {
        Timber.e(throwable, "Error in swipe to mark as heard")
    }
}
