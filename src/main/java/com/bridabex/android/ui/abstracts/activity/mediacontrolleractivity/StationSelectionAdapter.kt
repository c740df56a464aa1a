/*
 * Shows one plain text row per station folder. A tap on a row posts a StationIdHolder with that
 * folder's id on the default EventBus, where a subscriber can act on it.
 */
package com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bridabex.android.bus.events.StationIdHolder
import com.bridabex.android.model.`object`.CustomFolder
import org.greenrobot.eventbus.EventBus

/**
 * The stations of StationsSelectionDialogSheet; a tap posts the station for playback.
 */
class StationSelectionAdapter : RecyclerView.Adapter<StationSelectionAdapter.StationHolder>() {
    private val stations = ArrayList<CustomFolder>()

    fun setItems(items: List<CustomFolder>) {
        // Copies the items into the adapter's own list, so later changes to the caller's list do
        // not reach the adapter. Every row is then redrawn.
        stations.clear()
        stations.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount() = stations.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = StationHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView)

    override fun onBindViewHolder(holder: StationHolder, position: Int) {
        val station = stations[position]
        holder.title.text = station.title
        // The listener is set again on each bind and captures this position's station, so a
        // recycled row posts the station it shows now.
        holder.title.setOnClickListener { EventBus.getDefault().post(StationIdHolder(station.id)) }
    }

    class StationHolder(val title: TextView) : RecyclerView.ViewHolder(title)
}
