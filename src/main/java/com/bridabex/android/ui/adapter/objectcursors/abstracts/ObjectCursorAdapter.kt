package com.bridabex.android.ui.adapter.objectcursors.abstracts

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bridabex.android.database.objectcursors.abstracts.ObjectCursor
import com.bridabex.android.helper.ResourceCloser
import com.bridabex.android.ui.adapter.CursorRecyclerAdapter
import com.bridabex.android.ui.view.recycler.SectionHeader
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * This class is an extension of a RecyclerView.Adapter, dedicated to adapter managing ObjectCursors
 * @param <VH> The AdapterView Holder to be used with this adapter
 */
abstract class ObjectCursorAdapter<VH : ObjectCursorAdapter.ViewHolder>
constructor(
        mClass: Class<out VH>,
        private val viewId: Int,
        private val viewMap: Map<Int, Int>?
) : RecyclerView.Adapter<VH>() {
    private var listener: OnItemClickListener<VH>? = null
    protected val mSections: HashMap<Int, SectionHeader> = hashMapOf()
    protected var cursor: ObjectCursor? = null
        private set



    /**
     * Get the id for the current ObjectCursor
     * @return - the current ObjectCursor's id value
     */
    private fun getCurrentItemId() = this.cursor!!.id

    init {
        // Ids come from the cursor's getId at each position, so RecyclerView can match holders
        // across notifyDataSetChanged.
        setHasStableIds(true)
    }


    /**
     * Passing the same cursor skips the swap but still calls cursorUpdated and refreshes the list.
     * With an existing cursor, the new one is handed to it, and whatever it returns is closed
     * unless it is the new cursor or is already closed. The first cursor is stored directly.
     */
    private fun swapCursor(newCursor: ObjectCursor?) {
        if (this.cursor != newCursor) {
            val oldCursor = this.cursor

            if (oldCursor != null) {
                val swappedCursor = oldCursor.swapCursor(newCursor)

                if (swappedCursor != null && swappedCursor != newCursor && !swappedCursor.isClosed)
                    ResourceCloser.closeResource(swappedCursor)
            } else this.cursor = newCursor
        }

        // Runs on every call, even when the cursor did not change.
        cursorUpdated(this.cursor)

        if(notifyDatasetOnSwapCursor())
            notifyDataSetChanged()
    }

    /**
     * Whether notifyDataSetChanged should be called in swapCursor.
     * @return true if notifyDataSetChanged should be called in swapCursor.
     */
    private fun notifyDatasetOnSwapCursor(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHolderClicked(event: ObjectCursorItemClickedEvent) {
        if (listener != null)
            event.viewHolder.let {
                // itemId is the stable id that getItemId returned for this holder.
                listener!!.onItemClick(it as VH, it.itemId)
            }
    }

    /**
     * A callback subclasses will have so they can perform actions when cursors get updated
     * @param cursor is the new ObjectCursor passed in
     */
    protected abstract fun cursorUpdated(cursor: ObjectCursor?)

    /**
     * The layout for a view type: its entry in the view map, else the one view id.
     */
    protected open fun getViewForType(viewType: Int): Int = viewMap?.get(viewType) ?: viewId

    protected fun getSections(): HashMap<Int, SectionHeader> {
        return this.mSections
    }

    override fun getItemCount(): Int {
            return this.cursor.let {
                // With no cursor the list is empty.
                return it?.count ?: 0
            }
    }

    /**
     * Gets the Id of the current Item
     * @param position is the current item position
     * @return the id of the current item
     */
    override fun getItemId(position: Int): Long {
        // Moves the shared cursor, so any later read sees this position until the next move.
        this.cursor!!.move(position)
        return this.getCurrentItemId()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // The holder binds against the cursor after it has moved to this row.
        this.cursor!!.move(position)
        this.bindCursorToHolder(holder, this.cursor!!)
    }

    /**
     * Sets the ObjectCursor from the outside
     * @param cursor the new ObjectCursor
     */
    fun setCursor(cursor: ObjectCursor?) {
        this.swapCursor(cursor)
    }

    /**
     * Sets the listener notified when an item is clicked. Clicks reach the adapter over the event
     * bus, which holds it only while a listener is set.
     * @param listener the listener, or null to stop notifying
     */
    fun setOnItemClickListener(listener: OnItemClickListener<VH>?) {
        this.listener = listener
        if (listener != null && !EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        else if (listener == null && EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    protected open fun bindCursorToHolder(holder: VH, cursor: ObjectCursor) {
        holder.bind(cursor)
    }

    /**
     * Converts an adapter position to a cursor row by subtracting the section headers at or before
     * it. Example: with headers at 0 and 5, position 7 gives 7 - 2 = 5.
     */
    protected fun getDataPosition(itemPosition: Int): Int {
        var sectionCount = 0
        for (section in this.mSections.keys) {
            if (itemPosition >= section)
                sectionCount++
        }
        return itemPosition - sectionCount
    }

    /**
     * Redefinition of an OnItemClickListener with the ObjectCursor dependency
     * @param <VH> The ViewHolder specified by this Adapter
     */
    interface OnItemClickListener<VH> {
        /**
         * An onItemClick which takes the clicked viewHolder, and that item's id
         * @param viewHolder is the view holder specified by this adapter
         * @param id is the id of the item clicked
         */
        fun onItemClick(viewHolder: VH, id: Long)
    }

    data class ObjectCursorItemClickedEvent(val viewHolder: ViewHolder)

    /**
     * Redefinition of a cursor ViewHolder to have the ObjectCursor dependency
     */
    abstract class ViewHolder(itemView: View) : CursorRecyclerAdapter.CursorViewHolder(itemView), View.OnClickListener {
        init {
            // The whole row is clickable, and clicks are routed through onClick.
            itemView.setOnClickListener(this)
        }

        /**
         * An abstracted bind specified by the subclass
         * @param cursor the ObjectCursor moved to this item's position
         */
        abstract fun bind(cursor: ObjectCursor)

        override fun onClick(v: View) {
            // Clicks reach the adapter through the default EventBus rather than through a direct
            // reference.
            EventBus.getDefault().post(ObjectCursorItemClickedEvent(this))
        }
    }

    companion object
}
