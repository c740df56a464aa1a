/*
 * Appends each emitted batch of highlights, in order, to the results list supplied by the caller.
 */
package com.bridabex.android.model

import com.bridabex.android.model.`object`.Highlight
import rx.functions.Action1
import java.util.ArrayList

class ListAppenderFour(private val results: ArrayList<Highlight>) : Action1<ArrayList<Highlight>> {

    override fun call(newList: ArrayList<Highlight>) {
        results.addAll(newList)
    }

}
