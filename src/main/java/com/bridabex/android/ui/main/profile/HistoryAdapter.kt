/*
 * Lists history episodes under relative-date headers such as Today, Yesterday and Older. The date
 * boundaries are worked out once, when the adapter is created. Whenever the cursor changes,
 * parseSections walks the rows, assigns each row to the first boundary its order value falls
 * after, and records one header per bucket at an adapter position. Item count, ids, view types and
 * binding then mix those headers in with the cursor rows, passing row positions through
 * getDataPosition. SectionHolder displays each header, and the ButterKnife binding class fills in
 * its heading view.
 */
package com.bridabex.android.ui.main.profile

import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.ButterKnife
import com.bridabex.android.R
import com.bridabex.android.database.objectcursors.EpisodeCursor
import com.bridabex.android.database.objectcursors.abstracts.ObjectCursor
import com.bridabex.android.helper.TimeUtils
import com.bridabex.android.ui.adapter.objectcursors.PlaybackObjectCursorAdapter as EpisodeCursorAdapter
import com.bridabex.android.ui.adapter.objectcursors.abstracts.ObjectCursorAdapter
import com.bridabex.android.ui.adapter.objectcursors.viewholders.CursorEpisodeViewHolder
import com.bridabex.android.ui.view.recycler.SectionHeader
import com.bridabex.android.ui.view.recycler.SectionItem as SectionHeaderViewHolder
import com.bridabex.android.ui.view.recycler.decoration.DecorationMarker
import com.bridabex.android.ui.view.recycler.decoration.OffsetMarker
import java.util.Calendar
import java.util.TimeZone

class HistoryAdapter : EpisodeCursorAdapter<ObjectCursorAdapter.ViewHolder>(ObjectCursorAdapter.ViewHolder::class.java) {

    /**
     * These are the bucket boundaries, fixed at construction. initDates moves each one to its date
     * and then normalizes it with TimeUtils.clearTimeOfDay.
     */
    private val today = Calendar.getInstance()
    private val yesterday = Calendar.getInstance()
    private val thisWeek = Calendar.getInstance()
    private val lastWeek = Calendar.getInstance()
    private val thisMonth = Calendar.getInstance()
    private val lastMonth = Calendar.getInstance()

    init {
        initDates()
    }

    private fun initDates() {
        TimeUtils.clearTimeOfDay(today)
        yesterday.add(Calendar.DAY_OF_YEAR, -1)
        TimeUtils.clearTimeOfDay(yesterday)
        // Moves to the first day of the current week, using the calendar's firstDayOfWeek, which
        // depends on the locale.
        thisWeek.set(Calendar.DAY_OF_WEEK, thisWeek.firstDayOfWeek)
        TimeUtils.clearTimeOfDay(thisWeek)
        lastWeek.set(Calendar.DAY_OF_WEEK, thisWeek.firstDayOfWeek)
        // Goes one week back from this week's first day.
        lastWeek.add(Calendar.WEEK_OF_YEAR, -1)
        TimeUtils.clearTimeOfDay(lastWeek)
        thisMonth.set(Calendar.DAY_OF_MONTH, 1)
        TimeUtils.clearTimeOfDay(thisMonth)
        // Moves to the first day of this month, then one month back.
        lastMonth.set(Calendar.DAY_OF_MONTH, 1)
        lastMonth.add(Calendar.MONTH, -1)
        TimeUtils.clearTimeOfDay(lastMonth)
    }

    private fun parseSections() {
        mSections.clear()
        val cursor = this.cursor
        // With a null or empty cursor, mSections stays empty, which matches getItemCount returning
        // 0.
        if (cursor != null && cursor.count > 0) {
            val position = cursor.position
            cursor.moveToFirst()
            do {
                // Each row's orderAliasValue is read as epoch milliseconds.
                val time = (cursor as EpisodeCursor).orderAliasValue
                val pubCal = Calendar.getInstance()
                pubCal.timeInMillis = time
                pubCal.timeZone = TimeZone.getDefault()
                // The branches are tested top to bottom, and the first boundary the time is after
                // wins. after() is strict, so a time exactly equal to a boundary falls through to
                // a later branch.
                when {
                    pubCal.after(today) -> {
                        val header = SectionHeader("Today")
                        // A header is added only when no equal header is already stored, so each
                        // bucket gets a single header at its first row.
                        if (!mSections.containsValue(header)) {
                            // The key is an adapter position: the row position plus the number of
                            // headers already placed. For example, if rows 0 and 1 are Today and
                            // row 2 is Yesterday, Today goes at 0 and Yesterday at 2 + 1 = 3. The
                            // rows then sit at positions 1, 2 and 4.
                            mSections.put(cursor.position + mSections.size, header)
                        }
                    }
                    pubCal.after(yesterday) -> {
                        val header = SectionHeader("Yesterday")
                        if (!mSections.containsValue(header)) {
                            mSections.put(cursor.position + mSections.size, header)
                        }
                    }
                    pubCal.after(thisWeek) -> {
                        val header = SectionHeader("This Week")
                        if (!mSections.containsValue(header)) {
                            mSections.put(cursor.position + mSections.size, header)
                        }
                    }
                    pubCal.after(lastWeek) -> {
                        val header = SectionHeader("Last Week")
                        if (!mSections.containsValue(header)) {
                            mSections.put(cursor.position + mSections.size, header)
                        }
                    }
                    pubCal.after(thisMonth) -> {
                        val header = SectionHeader("This Month")
                        if (!mSections.containsValue(header)) {
                            mSections.put(cursor.position + mSections.size, header)
                        }
                    }
                    pubCal.after(lastMonth) -> {
                        val header = SectionHeader("Last Month")
                        if (!mSections.containsValue(header)) {
                            mSections.put(cursor.position + mSections.size, header)
                        }
                    }
                    else -> {
                        val header = SectionHeader("Older")
                        if (!mSections.containsValue(header)) {
                            mSections.put(cursor.position + mSections.size, header)
                            // Once the Older header is placed, the walk stops, so no later row is
                            // examined.
                            break
                        }
                    }
                }
            } while (cursor.moveToNext())
            cursor.move(position)
        }
    }

    override fun cursorUpdated(objCursor: ObjectCursor?) {
        super.cursorUpdated(objCursor)
        // The sections are rebuilt on every cursor change so that the header keys match the new
        // rows.
        parseSections()
    }

    override fun getItemCount(): Int {
        val cursor = this.cursor
        // Headers are counted only when there are rows, so an empty cursor shows nothing at all.
        return if (cursor == null || cursor.count == 0) 0 else cursor.count + mSections.size
    }

    override fun getItemId(position: Int): Long {
        // A header position takes its id from the header's hash. Any other position uses the id of
        // the row found through getDataPosition.
        for (key in mSections.keys) {
            if (position == key) {
                return mSections[key]!!.hash
            }
        }
        return super.getItemId(getDataPosition(position))
    }


    override fun getItemViewType(position: Int): Int {
        // Type 0 marks header positions and type 1 marks episode rows. onCreateViewHolder,
        // onBindViewHolder and getViewForType all switch on these two values.
        return if (mSections.containsKey(position)) {
            0
        } else {
            1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ObjectCursorAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(getViewForType(viewType), parent, false)
        return when (viewType) {
            0 -> SectionHolder(view)
            else -> CursorEpisodeViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: ObjectCursorAdapter.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> (holder as SectionHolder).bindView(mSections[position]!!)
            // Binding an episode row is handed to the base adapter, with the position passed
            // through getDataPosition first.
            1 -> super.onBindViewHolder(holder, getDataPosition(position))
        }
    }

    override fun getViewForType(viewType: Int): Int {
        return when (viewType) {
            0 -> R.layout.item_header
            else -> R.layout.item_episode_large
        }
    }

    /**
     * This holder displays a section header and also carries DecorationMarker and OffsetMarker.
     * ButterKnife.bind assigns mHeading from R.id.heading through the generated binding class.
     */
    inner class SectionHolder(itemView: View) : ObjectCursorAdapter.ViewHolder(itemView),
        DecorationMarker, OffsetMarker, SectionHeaderViewHolder {

        lateinit var mHeading: TextView

        init {
            ButterKnife.bind(this, itemView)
        }

        override fun bindView(header: SectionHeader) {
            mHeading.text = header.title
        }

        /**
         * Headers have no cursor data behind them, so both cursor bind methods do nothing.
         */
        override fun bindCursor(cursor: Cursor?) {
        }

        override fun bind(objectCursor: ObjectCursor) {
        }
    }

    companion object
}
