/*
 * Keeps the picked shows in its own list, and adapter row 0 is always the add row, so show i sits
 * at row i + 1. Clicks post to the default EventBus. Reading back gives either the numeric ids or,
 * per show, its program id or else its slug.
 */
package com.bridabex.android.ui.folder.customize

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
import com.bridabex.android.ui.eventbus.Event
import org.greenrobot.eventbus.EventBus

/**
 * The shows picked for a folder on its settings screen. The first row adds shows
 * ([Event.AddShow]); each show row has a button that takes it out ([Event.RemoveShow]).
 */
class SelectedShowsAdapter : RecyclerView.Adapter<SelectedShowsAdapter.ShowHolder>() {

    private val podcasts = ArrayList<Podcast>()

    fun setPodcasts(podcasts: List<Podcast>) {
        this.podcasts.clear()
        this.podcasts.addAll(podcasts)
        notifyDataSetChanged()
    }

    fun removePodcast(podcastId: Long) {
        val index = podcasts.indexOfFirst { it.id == podcastId }
        if (index >= 0) {
            podcasts.removeAt(index)
            // The shift of one accounts for the add row. Removing list index 2 removes adapter row
            // 3. An id that is not in the list changes nothing.
            notifyItemRemoved(index + 1)
        }
    }

    /**
     * Returns a new mutable list each call, so the caller can change it without affecting the
     * adapter.
     */
    fun getSelectedPodcastIds(): MutableList<Long> = podcasts.mapTo(ArrayList()) { it.id }

    /**
     * What a folder keeps of its shows: the program id, or the slug when there is none.
     */
    fun getSelectedShowIds(): List<String> = podcasts.mapNotNull { it.programId ?: it.slug }

    /**
     * Even with no shows there is one row, the add row.
     */
    override fun getItemCount() = podcasts.size + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ShowHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_searchresult, parent, false))

    override fun onBindViewHolder(holder: ShowHolder, position: Int) {
        // Row 0 binds null, which makes it the add row; every other row takes the show one place
        // earlier in the list.
        holder.bind(if (position == 0) null else podcasts[position - 1])
    }

    class ShowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val art: ImageView = itemView.findViewById(R.id.album_art)
        private val title: TextView = itemView.findViewById(R.id.title)
        private val button: ImageButton = itemView.findViewById(R.id.checkbox)
        private var podcast: Podcast? = null

        init {
            // Reads the podcast at click time, so a recycled holder acts on the show it currently
            // displays: AddShow for the add row, RemoveShow with the id otherwise.
            val click = View.OnClickListener {
                val p = podcast
                EventBus.getDefault().post(if (p == null) Event.AddShow() else Event.RemoveShow(p.id))
            }
            button.setOnClickListener(click)
            // Tapping the body of a show row does nothing; only its button removes it. On the add
            // row both the row and the button add.
            itemView.setOnClickListener { if (podcast == null) click.onClick(it) }
        }

        /**
         * A null podcast makes the add row.
         */
        fun bind(podcast: Podcast?) {
            this.podcast = podcast
            if (podcast == null) {
                title.setText(R.string.add)
                // Both the art and the button show the add icon; on a show row the button shows
                // the check icon and the art loads the show's image.
                art.setImageResource(R.drawable.ic_circle_add)
                button.setImageResource(R.drawable.ic_circle_add)
            } else {
                title.text = podcast.title
                ImageHelper.newRequestBuilder(itemView.context).into(art).from(podcast.imageUrl).send()
                button.setImageResource(R.drawable.ic_circle_check)
            }
        }
    }
}
