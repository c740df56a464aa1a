package com.bridabex.android.ui.main.home.adapter

import q.o.b
import r.a.a_2

/**
 * Failure callback for swipe-to-partially-heard. The throwable may be null.
 */
class MarkHeardErrorAction : b<Throwable> {

    override fun call(throwable: Throwable?) {
        a_2.c(throwable, "Error in swipe to mark as heard")
    }
}
