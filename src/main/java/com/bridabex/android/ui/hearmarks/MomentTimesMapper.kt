/*
 * Turns a cursor of hearmark rows into a list of moment times that begins with 0, then closes the
 * cursor.
 */
package com.bridabex.android.ui.hearmarks

import android.database.Cursor
import com.bridabex.android.helper.ResourceCloser
import com.bridabex.android.util.getLongColumn
import rx.functions.Func1

internal class MomentTimesMapper// Constructor
(private val list: ArrayList<Long>) : Func1<Cursor, ArrayList<Long>> {

    override fun call(cursor: Cursor): ArrayList<Long> {
        // Reading starts from the cursor's current position, so rows it has already passed are
        // skipped.
        while (cursor.moveToNext()) {
            this.list.add(cursor.getLongColumn("hearmarks_moment_time"))
        }
        // The list always starts with a moment at 0
        this.list.add(0, 0L)
        ResourceCloser.closeResource(cursor)
        // The caller's list is filled in place and returned. Rows holding 30 and 90 give [0, 30,
        // 90].
        return this.list
    }
}
