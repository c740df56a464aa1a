/*
 * Logs errors from the episode search query pipeline through Timber, using one shared instance.
 */
package com.bridabex.android.ui.search

import timber.log.Timber
import rx.functions.Action1

class SearchErrorLogger<T> : Action1<Throwable> {

    companion object {
        val instance = SearchErrorLogger<Any>()
    }

    override fun call(throwable: Throwable?) {
        Timber.e(throwable, "Error in subscribeToSearchView")
    }
}
