/*
 * Turns a cursor of episodes into a flat list of rows, one per hearmark. The first row of each
 * episode is drawn as an episode row, and the rest as plain hearmark rows. The episodes are read
 * from the cursor on the calling thread; their hearmarks are read on a new thread, and the rows
 * are swapped in on the main thread. The edited episode's id and the playback state are kept here
 * and applied on each bind. Taps post EventBus events; getShareUrl blocks until the show and the
 * moment times are read.
 */
package com.bridabex.android.ui.hearmarks

import android.content.Context
import android.database.Cursor
import android.support.v4.media.session.PlaybackStateCompat
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife
import com.bridabex.android.R
import com.bridabex.android.event.EpisodeHearmarkPair
import com.bridabex.android.event.FolderIdHolder
import com.bridabex.android.event.HearmarkWrapper
import com.bridabex.android.helper.ResourceCloser
import com.bridabex.android.model.HearmarksModel
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.model.`object`.Hearmark
import com.bridabex.android.ui.adapter.CursorRecyclerAdapter
import com.bridabex.android.ui.adapter.objectcursors.viewholders.EpisodeViewHolder
import com.bridabex.android.util.SchedulerTransformers
import kotlin.jvm.internal.Ref
import org.greenrobot.eventbus.EventBus
import org.hashids.Hashids
import rx.Observable
import rx.Subscription

/**
 * The hearmarks screen's list: for each episode of the cursor (episodes with hearmarks), a row
 * with the episode and its first hearmark, then a row for each further hearmark. The episode's
 * menu shares its hearmarks or edits them; while an episode is edited its hearmarks show the
 * edit and remove buttons.
 */
class HearmarkEpisodeAdapter : CursorRecyclerAdapter<CursorRecyclerAdapter.CursorViewHolder>(CursorViewHolder::class.java) {

    /**
     * addedAt comes from the hearmarks_timestamp column. first marks the first hearmark of an
     * episode, which picks the episode view type.
     */
    private class Row(val episode: Episode, val hearmark: Hearmark, val addedAt: Long, val first: Boolean)

    private var rows: List<Row> = emptyList()
    /**
     * Set when the adapter is attached. If changeCursor runs before that, the list is simply
     * cleared.
     */
    private var context: Context? = null
    private var editEpisodeId = -1L
    private var playbackState: PlaybackStateCompat? = null
    /**
     * The pending hearmark read, kept so that the next changeCursor can cancel it.
     */
    private var rowsSubscription: Subscription? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        context = recyclerView.context
    }

    /**
     * Reads the episodes of the cursor here, and their hearmarks on a worker thread; the rows
     * change once those are read.
     */
    override fun changeCursor(cursor: Cursor?) {
        super.changeCursor(cursor)
        // Cancelling the previous read keeps a slower, older result from replacing rows built from
        // a newer cursor.
        rowsSubscription?.unsubscribe()
        rowsSubscription = null
        val ctx = context
        val episodes = ArrayList<Episode>()
        // moveToFirst fails on an empty cursor, which leaves no episodes.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                episodes.add(Episode.fromCursor(cursor))
            } while (cursor.moveToNext())
        }
        if (ctx == null || episodes.isEmpty()) {
            rows = emptyList()
            notifyDataSetChanged()
            return
        }
        // readRows runs off the main thread. If it fails, the error is only logged and the
        // previous rows stay on screen.
        rowsSubscription = Observable.fromCallable { readRows(ctx, episodes) }
                .compose(SchedulerTransformers.newThreadToMain<List<Row>>())
                .subscribe({ rows = it; notifyDataSetChanged() }, { timber.log.Timber.w(it, "Error reading hearmarks") })
    }

    private fun readRows(context: Context, episodes: List<Episode>): List<Row> {
        val rows = ArrayList<Row>()
        val model = HearmarksModel.get(context)
        for (episode in episodes) {
            // The read blocks until the episode's cursor arrives. A null cursor skips the episode,
            // and an episode with no hearmarks adds no rows, so it gets no episode row either.
            val c = model.getAllHearmarksForEpisode(episode.id).toBlocking().first() ?: continue
            try {
                while (c.moveToNext()) {
                    // first is true when the last row belongs to another Episode object (compared
                    // by identity). For example, A with two hearmarks and B with one give the rows
                    // A(first), A, B(first).
                    rows.add(Row(episode, Hearmark.fromCursor(c), c.getLong(c.getColumnIndexOrThrow("hearmarks_timestamp")),
                            rows.lastOrNull()?.episode !== episode))
                }
            } finally {
                // Runs in finally, so the cursor is closed even if building a Row throws.
                ResourceCloser.closeResource(c)
            }
        }
        return rows
    }

    /**
     * The episode whose hearmarks are being edited, or -1 when none is.
     */
    fun getItemIdFromCursor() = editEpisodeId

    /**
     * Takes an episode id. The full rebind shows or hides the edit and remove buttons on every
     * row.
     */
    fun setEditHearmarkId(episodeId: Long) {
        editEpisodeId = episodeId
        notifyDataSetChanged()
    }

    /**
     * Each episode row gets this on bind, so one update redraws every episode row's play state.
     */
    fun updatePlaybackState(playbackState: PlaybackStateCompat?) {
        this.playbackState = playbackState
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    /**
     * Rows are identified by their hearmark's id.
     */
    override fun getItemId(position: Int) = rows[position].hearmark.id

    override fun getItemViewType(position: Int) = if (rows[position].first) TYPE_EPISODE else TYPE_HEARMARK

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CursorViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_EPISODE)
            EpisodeWithHearmarkViewHolder(inflater.inflate(R.layout.item_hearmark_episode, parent, false))
        else SingleHearmarkViewHolder(inflater.inflate(R.layout.item_hearmark, parent, false))
    }

    override fun onBindViewHolder(holder: CursorViewHolder, position: Int) {
        val row = rows[position]
        val editing = row.episode.id == editEpisodeId
        if (holder is EpisodeWithHearmarkViewHolder) {
            holder.bindEpisode(row.episode, playbackState)
            // addedAt is read as epoch milliseconds and shown as a date only.
            holder.addedDate.text = holder.itemView.context.getString(R.string.added_on) + " " +
                    DateUtils.formatDateTime(holder.itemView.context, row.addedAt, DateUtils.FORMAT_SHOW_DATE)
            holder.mMenu?.visibility = View.VISIBLE
            bindHearmark(row, editing, holder.momentTime, holder.hearmarkDescription, holder.play, holder.editHearmarks, holder.removeHearmark)
        } else if (holder is SingleHearmarkViewHolder) {
            bindHearmark(row, editing, holder.momentTime, holder.hearmarkDescription, holder.play, holder.editHearmarks, holder.removeHearmark)
        }
    }

    private fun bindHearmark(row: Row, editing: Boolean, time: TextView, description: TextView, play: ImageView,
                             edit: ImageButton, remove: ImageButton) {
        val hearmark = row.hearmark
        // position is read as seconds, so 125 shows as "02:05".
        time.text = DateUtils.formatElapsedTime(hearmark.position.toLong())
        description.text = hearmark.description
        // A null or empty description hides the line, so no blank space is left.
        description.visibility = if (hearmark.description.isNullOrEmpty()) View.GONE else View.VISIBLE
        // Listeners are set again on every bind because holders are recycled between rows. The
        // remove event carries the hearmark's id.
        play.setOnClickListener { EventBus.getDefault().post(EpisodeHearmarkPair(hearmark, row.episode)) }
        edit.setOnClickListener { EventBus.getDefault().post(HearmarkWrapper(hearmark)) }
        remove.setOnClickListener { EventBus.getDefault().post(FolderIdHolder(hearmark.id)) }
        // Only rows of the episode being edited show the edit and remove buttons.
        edit.visibility = if (editing) View.VISIBLE else View.GONE
        remove.visibility = if (editing) View.VISIBLE else View.GONE
    }

    /**
     * An episode with its first hearmark; its menu offers "Share" and "Edit Hearmarks".
     */
    class EpisodeWithHearmarkViewHolder(itemView: View) : EpisodeViewHolder(itemView) {
        /**
         * These must be assigned before onBindViewHolder reads them, or Kotlin throws
         * UninitializedPropertyAccessException.
         */
        lateinit var momentTime: TextView
        lateinit var hearmarkDescription: TextView
        lateinit var addedDate: TextView
        lateinit var play: ImageView
        lateinit var editHearmarks: ImageButton
        lateinit var removeHearmark: ImageButton

        /**
         * Does nothing until a menu view and an episode are bound. The items are added by title
         * only, and the listener gets the anchor view and the episode.
         */
        override fun onMenuClick() {
            val view = mMenu ?: return
            val episode = episode ?: return
            val popup = PopupMenu(view.context, view)
            popup.menu.add("Share")
            popup.menu.add("Edit Hearmarks")
            popup.setOnMenuItemClickListener(MenuItemClickListener(view, episode))
            popup.show()
        }
    }

    /**
     * A further hearmark of the episode above it.
     */
    class SingleHearmarkViewHolder(itemView: View) : CursorViewHolder(itemView) {
        lateinit var momentTime: TextView
        lateinit var hearmarkDescription: TextView
        lateinit var play: ImageButton
        lateinit var editHearmarks: ImageButton
        lateinit var removeHearmark: ImageButton

        init {
            // Fills the lateinit fields below from itemView before any bind reads them.
            ButterKnife.bind(this, itemView)
        }

        /**
         * Rows come from the rows list, so there is nothing to read from a cursor here.
         */
        override fun bindCursor(cursor: Cursor) {
        }
    }

    companion object {
        private const val TYPE_EPISODE = 0
        private const val TYPE_HEARMARK = 1

        /**
         * The link to an episode's hearmarks: the show's code, the episode's hashed guid and its
         * moment times (led by 0) encoded as hashids, in R.string.share_hearmark_url.
         */
        @JvmStatic
        fun getShareUrl(context: Context, episode: Episode): String {
            // A holder the subscriber writes the URL into; it is read once the blocking subscribe
            // returns.
            val url = Ref.ObjectRef<String>()
            url.element = ""
            // zip pairs the show with the episode's moment times. toBlocking makes getShareUrl
            // wait on the calling thread until ShareUrlBuilder has run.
            Observable.zip(PodcastModel.getInstance(context).getPodcast(episode.podcastId).map { it!! },
                    HearmarksModel.get(context).getAllHearmarksForEpisode(episode.id).map(MomentTimesMapper(ArrayList())),
                    PairCombiner)
                    .toBlocking()
                    .subscribe(ShareUrlBuilder(episode, Hashids(), url, context))
            return url.element
        }
    }
}
