package com.bridabex.android.ui.search

import r.a.a_2
import rx.functions.Action1

/**
 * Errors from the search stream end up here and are only logged.
 */
class SearchErrorLogger<T> : Action1<Throwable> {

    companion object {
        /**
         * One shared instance serves every subscription.
         */
        val instance = SearchErrorLogger<Any>()
    }

    override fun call(throwable: Throwable?) {
        a_2.b(throwable, "Error in subscribeToSearchView")
    }
}
