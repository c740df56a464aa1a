/*
 * A setter takes shows directly or derives them from episodes, and each ShowHolder remembers the
 * id of the show it last displayed so that a tap posts that id with its artwork view. The list is
 * replaced as a whole, and every row is redrawn.
 */
package com.bridabex.android.ui.folder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bridabex.android.R
import com.bridabex.android.event.EpisodeArtworkUpdate
import com.bridabex.android.helper.ImageHelper
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.model.`object`.Podcast
import org.greenrobot.eventbus.EventBus

/**
 * The horizontal row of a folder's shows, as round artwork. A tap opens the show (the screen's
 * EpisodeArtworkUpdate subscriber starts ShowActivity).
 */
internal class FolderShowsAdapter : RecyclerView.Adapter<FolderShowsAdapter.ShowHolder>() {

    private var podcasts: List<Podcast> = emptyList()

    fun setPodcasts(podcasts: List<Podcast>) {
        // Keeps the given list itself rather than a copy, so the caller must not change it
        // afterwards.
        this.podcasts = podcasts
        notifyDataSetChanged()
    }

    /**
     * The shows of the given episodes, each once, in the order their first episode comes.
     */
    fun setEpisodes(episodes: List<Episode>) {
        // distinctBy keeps the first episode of each show. Episodes from shows 5, 7, 5 and 9 give
        // rows for shows 5, 7 and 9. Each Podcast carries only an id, a title and an image URL.
        setPodcasts(episodes.distinctBy { it.podcastId }
                .map { Podcast(id = it.podcastId, title = it.podcastTitle, imageUrl = it.podcastImageUrl) })
    }

    override fun getItemCount() = podcasts.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ShowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_folder_show_circle, parent, false))

    override fun onBindViewHolder(holder: ShowHolder, position: Int) {
        holder.bind(podcasts[position])
    }

    internal class ShowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val art: ImageView = itemView.findViewById(R.id.album_art)
        /**
         * Is -1 until the first bind; the click listener reads it at tap time, so a recycled
         * holder posts the show it now displays.
         */
        private var podcastId = -1L

        init {
            // Hidden once per holder, because these rows never show the selected state.
            itemView.findViewById<View>(R.id.selected).visibility = View.GONE
            itemView.setOnClickListener { EventBus.getDefault().post(EpisodeArtworkUpdate(podcastId, art)) }
        }

        fun bind(podcast: Podcast) {
            podcastId = podcast.id
            art.contentDescription = podcast.title
            ImageHelper.newRequestBuilder(itemView.context).into(art).from(podcast.imageUrl).send()
        }
    }
}
