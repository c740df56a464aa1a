package com.bridabex.android.ui.main.home.adapter

import q.o.b
import timber.log.Timber

/**
 * Failure callback for swipe-to-unheard. The throwable may be null.
 */
class MarkHeardErrorAction2 : b<Throwable> {

    override fun call(throwable: Throwable?) {
        Timber.e(throwable, "Error in swipe to mark as heard")
    }
}
