/*
 * Reads every remaining row of a cursor into the shared episode list, then closes the cursor; a
 * null cursor adds nothing.
 */
package com.bridabex.android.model

import android.database.Cursor
import com.bridabex.android.helper.ResourceCloser
import com.bridabex.android.model.`object`.Episode
import rx.functions.Action1
import java.util.ArrayList

class CursorEpisodeAppenderTwo(private val results: ArrayList<Episode>) : Action1<Cursor?> {

    override fun call(cursor: Cursor?) {
        cursor?.let {
            while (it.moveToNext()) {
                results.add(Episode.fromCursor(it))
            }
        }
        // This call sits outside the let block, so it runs for a null cursor too.
        ResourceCloser.closeResource(cursor)
    }

}
