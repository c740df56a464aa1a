/*
 * Lists shows as rows with a check icon, or a single "no results" row for the last query that
 * found nothing. setShows and setEmptyQuery each clear the other's state, so the adapter is always
 * in exactly one of the two modes. The selected ids live in a set apart from the list. Every
 * ShowHolder reads and writes that set, so picks survive a new list of shows until
 * setSelectedShows replaces them.
 */
package com.bridabex.android.ui.folder.customize.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bridabex.android.R
import com.bridabex.android.helper.ImageHelper
import com.bridabex.android.model.`object`.Podcast
import org.greenrobot.eventbus.EventBus

/**
 * The shows a folder can take, with a check on those picked. A tap flips a show and posts
 * [PodcastSearchDialog.ShowSelectedEvent]; a query that found nothing shows one "no results" row.
 */
class PodcastSearchAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var shows: List<Podcast> = emptyList()
    /**
     * Ids of picked shows. Because this is a set, setSelectedShows collapses duplicate ids.
     */
    private val selected = HashSet<Long>()
    /**
     * Non-null means the adapter is showing the "no results" row for this query.
     */
    private var emptyQuery: String? = null

    fun setShows(shows: List<Podcast>) {
        this.shows = shows
        // Leaving the empty mode here matters: otherwise getItemCount would still report the
        // single "no results" row and the new shows would never appear.
        emptyQuery = null
        notifyDataSetChanged()
    }

    fun setSelectedShows(selectedShows: List<Long>) {
        selected.clear()
        selected.addAll(selectedShows)
        notifyDataSetChanged()
    }

    fun setEmptyQuery(query: String) {
        shows = emptyList()
        emptyQuery = query
        notifyDataSetChanged()
    }

    /**
     * In empty mode the count is 1 whatever the list holds, e.g. after setEmptyQuery("abc").
     */
    override fun getItemCount() = if (emptyQuery != null) 1 else shows.size

    override fun getItemViewType(position: Int) = if (emptyQuery != null) TYPE_EMPTY else TYPE_SHOW

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_EMPTY)
            // The empty row's layout root must be a TextView, because onBindViewHolder casts
            // itemView to one.
            object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_searchresult_empty, parent, false)) {}
        else ShowHolder(inflater.inflate(R.layout.item_searchresult, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ShowHolder) {
            holder.bind(shows[position])
        } else {
            (holder.itemView as TextView).text = holder.itemView.context.getString(R.string.no_results) + ": " + emptyQuery
        }
    }

    inner class ShowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val art: ImageView = itemView.findViewById(R.id.album_art)
        private val title: TextView = itemView.findViewById(R.id.title)
        private val check: ImageButton = itemView.findViewById(R.id.checkbox)
        /**
         * Stays -1 until bind. The click listener reads it at click time, so a recycled holder
         * reports the show it currently shows.
         */
        private var showId = -1L

        init {
            val toggle = View.OnClickListener {
                // If the id was absent, add returns true and the show becomes selected. If it was
                // present, add returns false and remove returns true, so nowSelected is false and
                // the id has left the set.
                val nowSelected = selected.add(showId) || !selected.remove(showId)
                bindCheck(nowSelected)
                EventBus.getDefault().post(PodcastSearchDialog.ShowSelectedEvent(nowSelected, showId))
            }
            itemView.setOnClickListener(toggle)
            check.setOnClickListener(toggle)
        }

        fun bind(podcast: Podcast) {
            showId = podcast.id
            title.text = podcast.title
            ImageHelper.newRequestBuilder(itemView.context).into(art).from(podcast.imageUrl).send()
            // The icon must be reset from the shared set on every bind, because a recycled holder
            // still shows the previous show's icon.
            bindCheck(selected.contains(showId))
        }

        private fun bindCheck(isSelected: Boolean) {
            check.setImageResource(if (isSelected) R.drawable.ic_circle_check else R.drawable.ic_circle_add)
        }
    }

    private companion object {
        const val TYPE_SHOW = 0
        const val TYPE_EMPTY = 1
    }
}
