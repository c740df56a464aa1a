package com.bridabex.android.ui.subscriptions

import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bridabex.android.R
import com.bridabex.android.event.EpisodeArtworkUpdate
import com.bridabex.android.helper.ImageHelper
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.ui.adapter.CursorRecyclerAdapter
import org.greenrobot.eventbus.EventBus

/**
 * The followed shows of a cursor, as a grid of artwork with the unheard count or as a list of
 * artwork and title. A tap opens the show (the screen's EpisodeArtworkUpdate subscriber starts
 * ShowActivity).
 */
class ShowsAdapter(private val showAsList: Boolean) :
        CursorRecyclerAdapter<CursorRecyclerAdapter.CursorViewHolder>(ShowHolder::class.java) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CursorViewHolder {
        val layout = if (showAsList) R.layout.item_searchresult else R.layout.item_programs
        return ShowHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    // Show rows have no _id or docid column for the stable ids the base reads.
    override fun getItemId(position: Int): Long {
        cursor.moveToPosition(position)
        return cursor.getLong(cursor.getColumnIndexOrThrow("podcasts__id"))
    }

    class ShowHolder(itemView: View) : CursorViewHolder(itemView) {
        private val art: ImageView = itemView.findViewById(R.id.album_art)
        private val title: TextView? = itemView.findViewById(R.id.title)
        private val count: TextView? = itemView.findViewById(R.id.count)
        private var podcastId = -1L

        init {
            itemView.findViewById<View>(R.id.checkbox)?.visibility = View.GONE
        }

        override fun bindCursor(cursor: Cursor) {
            val podcast = Podcast.fromCursor(cursor)
            podcastId = podcast.id
            art.contentDescription = podcast.title
            title?.text = podcast.title
            count?.text = if (podcast.unheardCount > 0) podcast.unheardCount.toString() else ""
            ImageHelper.newRequestBuilder(itemView.context).into(art).from(podcast.imageUrl).send()
        }

        override fun onClick(view: View) {
            EventBus.getDefault().post(EpisodeArtworkUpdate(podcastId, art))
        }
    }
}
