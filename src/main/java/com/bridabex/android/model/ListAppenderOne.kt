/*
 * Appends each emitted batch of podcasts, in order, to the results list supplied by the caller.
 */
package com.bridabex.android.model

import com.bridabex.android.model.`object`.Podcast
import rx.functions.Action1
import java.util.ArrayList

class ListAppenderOne(private val results: ArrayList<Podcast>) : Action1<List<Podcast>> {

    override fun call(newList: List<Podcast>) {
        results.addAll(newList)
    }

}
