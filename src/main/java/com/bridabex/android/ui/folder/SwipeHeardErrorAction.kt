package com.bridabex.android.ui.folder

import q.o.b

import r.a.a_2

/**
 * Logs the failure together with the throwable; no event is posted.
 */
internal object SwipeHeardErrorAction : b<Throwable> {

    override fun call(throwable: Throwable?) {
        a_2.c(throwable, "Error in swipe to mark as heard")
    }
}
