/*
 * Fills a vertical list with three fixed rows: a shows section header, one row holding a
 * horizontal list of shows, and an episodes section header. One row per episode follows them.
 * Every mapping between adapter positions and episode indices uses a fixed offset of three, so
 * getItemCount, getItemId, getItemViewType and the diff dispatch must all agree on that layout.
 * Playback state arrives through updatePlaybackState, which finds the playing episode and
 * refreshes its row. Swiping an episode row posts an event, shows a dialog, or toggles its heard
 * state on a background thread, and the swipe action objects handle the result.
 */
package com.bridabex.android.ui.folder

import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.bridabex.android.R
import com.bridabex.android.helper.DialogHelper
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.ui.adapter.Marker as PlaybackAwareEpisodesAdapter
import com.bridabex.android.ui.adapter.objectcursors.viewholders.EpisodeViewHolder
import com.bridabex.android.event.ChapterChangeEvent
import com.bridabex.android.event.PositionHolder
import com.bridabex.android.ui.view.ListDiffCallback
import com.bridabex.android.ui.view.recycler.SectionHeader
import com.bridabex.android.ui.view.recycler.SectionItem as SectionHeaderViewHolder
import com.bridabex.android.ui.view.recycler.decoration.DecorationMarker
import com.bridabex.android.ui.view.recycler.decoration.LinearSpacingDecoration
import com.bridabex.android.ui.view.recycler.decoration.OffsetMarker
import com.bridabex.android.ui.view.swipe.SwipeItemTouchHelperCallback as SwipeHelper
import com.bridabex.android.ui.view.swipe.SwipeItemTouchHelperCallback
import com.bridabex.android.util.SchedulerTransformers

import org.greenrobot.eventbus.EventBus

/**
 * Constructing it wires it into the given RecyclerView: swipe handling, the adapter itself, a
 * vertical linear layout and dividers.
 */
internal class FolderContentAdapter(recycler: RecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), PlaybackAwareEpisodesAdapter, SwipeItemTouchHelperCallback.ItemTouchHelperAdapter, SwipeItemTouchHelperCallback.ItemTouchHelperMovementAdapter {

    /**
     * Last state passed to updatePlaybackState. It is handed to each episode row on bind and also
     * sent as the change payload.
     */
    override var playbackState: PlaybackStateCompat? = null

    /**
     * Backs the nested horizontal list in row 1. It is fed either podcasts or episodes, depending
     * on deriveShowsFromEpisodes.
     */
    private val mFolderShowsAdapter: FolderShowsAdapter

    /**
     * The adapter's own episode list. setEpisodes replaces its contents in place and keeps the
     * same list object.
     */
    private val episodes: MutableList<Episode>

    /**
     * Adapter position of the playing episode (episode index plus three), or -1 when none is
     * found. Set by findNowPlayingPosition.
     */
    override var nowPlayingPosition: Int = 0

    /**
     * Episode id that canSwipeLeft and canSwipeRight refuse to swipe. Starts at -1.
     */
    override var nowPlayingId: Long = 0

    private val podcastsHeader: SectionHeader
    private val episodesHeader: SectionHeader

    /**
     * When true, setEpisodes builds the shows row from the episode list, and setPodcasts does
     * nothing.
     */
    var deriveShowsFromEpisodes: Boolean = false

    init {
        this.mFolderShowsAdapter = FolderShowsAdapter()
        this.episodes = ArrayList()
        this.nowPlayingPosition = -1
        this.nowPlayingId = -1
        // Must run before the adapter is assigned to the recycler below. RecyclerView rejects this
        // change once the adapter has observers.
        setHasStableIds(true)
        SwipeHelper.attach(recycler, this)
        val context = recycler.context
        recycler.adapter = this
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
        // Header titles come from string resources. Their hash values serve as the stable ids for
        // rows 0 and 2.
        episodesHeader = SectionHeader(context.getString(R.string.episodes))
        podcastsHeader = SectionHeader(context.getString(R.string.shows))
    }

    /**
     * Maps a view type to its layout resource. Any other value throws, as in onCreateViewHolder
     * and onBindViewHolder.
     */
    private fun getViewForType(viewType: Int): Int {
        return when (viewType) {
            TYPE_SHOWS -> R.layout.item_nested_recycler_row
            TYPE_EPISODE -> R.layout.item_episode_large
            TYPE_SECTION -> R.layout.item_header_with_arrow
            else -> throw IllegalStateException()
        }
    }

    override fun getItemCount(): Int {
        // Three fixed rows come before the episodes, so an empty episode list still gives three
        // rows.
        return this.episodes.size + 3
    }

    /**
     * Ids must stay stable because setHasStableIds(true) is on. The shows row always gets -1
     * (position 1 negated), and episode rows use their episode ids.
     */
    override fun getItemId(position: Int): Long {
        when (position) {
            0 -> return podcastsHeader.hash
            1 -> return -position.toLong()
            2 -> return episodesHeader.hash
            else -> return episodes[getEpisodeIndexForPosition(position)].id
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            TYPE_SHOWS -> {
                (holder as PodcastSectionHolder).mPodcastsContent.setAdapter(mFolderShowsAdapter)
            }
            TYPE_EPISODE -> {
                val episode = episodes[getEpisodeIndexForPosition(position)]
                val viewHolder = holder as EpisodeViewHolder
                viewHolder.bindEpisode(episode, playbackState)
            }
            TYPE_SECTION -> {
                val sectionHolder = holder as SectionHolder
                // Both branches set the flag and the arrow visibility because section holders are
                // recycled between the two header positions. Position 0 gets the visible arrow and
                // the click flag, and position 2 hides the arrow.
                if (position == 0) {
                    sectionHolder.mPodcastHeader = true
                    sectionHolder.mMore.visibility = View.VISIBLE
                    sectionHolder.bindView(podcastsHeader)
                } else {
                    sectionHolder.mPodcastHeader = false
                    sectionHolder.mMore.visibility = View.GONE
                    sectionHolder.bindView(episodesHeader)
                }
            }
            else -> throw IllegalStateException()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(getViewForType(viewType), parent, false)
        return when (viewType) {
            TYPE_SHOWS -> {
                PodcastSectionHolder(view)
            }
            TYPE_EPISODE -> EpisodeViewHolder(view, false)
            TYPE_SECTION -> SectionHolder(view)
            else -> throw IllegalStateException()
        }
    }

    internal fun setPodcasts(podcasts: List<Podcast>) {
        if (!deriveShowsFromEpisodes) {
            mFolderShowsAdapter.setPodcasts(podcasts)
            // TYPE_SHOWS is 1, the same as the shows row position, so this refreshes that row with
            // the podcasts as payload.
            notifyItemChanged(TYPE_SHOWS, podcasts)
        }
    }

    override fun canSwipeRight(viewHolder: RecyclerView.ViewHolder): Boolean {
        val holder = viewHolder as? EpisodeViewHolder
        // Only episode rows can be swiped, and never the row whose episode id matches
        // nowPlayingId. Headers and the shows row fail the cast and return false.
        return holder != null && holder.episodeId != nowPlayingId
    }

    override fun canSwipeLeft(viewHolder: RecyclerView.ViewHolder): Boolean {
        val holder = viewHolder as? EpisodeViewHolder
        // Same rule as canSwipeRight.
        return holder != null && holder.episodeId != nowPlayingId
    }

    /**
     * Dragging is off in both directions, which is why onItemMove is empty.
     */
    override fun canDragDown(viewHolder: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun canDragUp(viewHolder: RecyclerView.ViewHolder): Boolean {
        return false
    }

    internal fun setEpisodes(episodes: List<Episode>) {
        // The diff must be computed before the list is cleared, because the callback reads the old
        // contents. It reports episode indices, which each callback below shifts by three. For
        // example, an insert at index 0 becomes notifyItemRangeInserted(3, count).
        val episodeDiff = DiffUtil.calculateDiff(ListDiffCallback(this.episodes, episodes))
        // Contents are replaced before dispatch so that getItemCount already reflects the new size
        // when RecyclerView handles the notifications.
        this.episodes.clear()
        this.episodes.addAll(episodes)
        episodeDiff.dispatchUpdatesTo(object : ListUpdateCallback {
            override fun onInserted(position: Int, count: Int) {
                notifyItemRangeInserted(getPositionForEpisodeIndex(position), count)
            }

            override fun onRemoved(position: Int, count: Int) {
                notifyItemRangeRemoved(getPositionForEpisodeIndex(position), count)
            }

            override fun onMoved(fromPosition: Int, toPosition: Int) {
                notifyItemMoved(getPositionForEpisodeIndex(fromPosition), getPositionForEpisodeIndex(toPosition))
            }

            override fun onChanged(position: Int, count: Int, payload: Any?) {
                notifyItemRangeChanged(getPositionForEpisodeIndex(position), count, payload)
            }
        })
        if (deriveShowsFromEpisodes) {
            mFolderShowsAdapter.setEpisodes(episodes)
            // Refreshes the shows row at position 1, the value of TYPE_SHOWS.
            notifyItemChanged(TYPE_SHOWS, episodes)
        }
    }

    override fun updatePlaybackState(playbackState: PlaybackStateCompat?) {
        this.playbackState = playbackState
        // The old position is kept so that, when playback moves to another episode, the previous
        // row is also rebound with the new state.
        val oldNowPlayingPosition = nowPlayingPosition
        findNowPlayingPosition()
        if (nowPlayingPosition != -1) {
            notifyItemChanged(nowPlayingPosition, playbackState)
        }
        if (oldNowPlayingPosition != nowPlayingPosition) {
            notifyItemChanged(oldNowPlayingPosition, playbackState)
        }
    }

    override fun findNowPlayingPosition() {
        if (episodes.isEmpty() || playbackState == null) {
            nowPlayingPosition = -1
        } else {
            // activeQueueItemId is matched against episode ids, so a match at index 2 gives
            // position 5. With no match the position stays -1.
            val id = playbackState!!.activeQueueItemId
            nowPlayingPosition = -1
            for (episode in episodes) {
                if (episode.id == id) {
                    nowPlayingPosition = getPositionForEpisodeIndex(episodes.indexOf(episode))
                    break
                }
            }
        }
    }

    override fun onItemDismiss(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val epViewHolder = viewHolder as EpisodeViewHolder
        // Rebinds the swiped row so it comes back into place. The episode is never removed from
        // the list here.
        notifyItemChanged(epViewHolder.adapterPosition)
        when (direction) {
            // An end swipe posts the episode id at once when isAnalyticsEnabled is set or the row
            // is not isEpisodeTypeOne. Otherwise a dialog appears first, and EpisodeActionCallback
            // posts the same event if it is run.
            ItemTouchHelper.END -> if (UserPrefHelper.getInstance(viewHolder.itemView.context).isAnalyticsEnabled || !epViewHolder.isEpisodeTypeOne) {
                EventBus.getDefault().post(PositionHolder(epViewHolder.episodeId))
            } else {
                val c = viewHolder.itemView.context
                DialogHelper.show(c, EpisodeActionCallback(epViewHolder), epViewHolder.episodeTitle)
            }
            // Swiping toward the start switches the heard state: rows that render as unheard
            // become heard, and others become unheard.
            ItemTouchHelper.START -> if (epViewHolder.shouldRenderUnheard) {
                // Runs on a new thread and delivers to the main thread. Success posts
                // LoadingState(false), and failure only logs.
                EpisodeModel.get(viewHolder.itemView.context).setEpisodeManuallyHeard(epViewHolder.episodeId)
                        .compose(SchedulerTransformers.newThreadToMain())
                        .subscribe(SwipeHeardSuccessAction, SwipeHeardErrorAction)
            } else {
                EpisodeModel.get(viewHolder.itemView.context)
                        .setEpisodeUnheard(epViewHolder.episodeId)
                        .compose(SchedulerTransformers.newThreadToMain())
                        .subscribe(SwipeUnheardSuccessAction, SwipeUnheardErrorAction)
            }
        }
    }

    // The first three rows are the shows header, the shows row and the episodes header
    private fun getEpisodeIndexForPosition(pos: Int): Int {
        return pos - 3
    }

    /**
     * Inverse of getEpisodeIndexForPosition: index 0 maps to position 3.
     */
    private fun getPositionForEpisodeIndex(idx: Int): Int {
        return idx + 3
    }

    override fun onItemMove(viewHolder: RecyclerView.ViewHolder, fromPosition: Int, toPosition: Int, itemDropped: Boolean) {

        // no viewHolder movement allowed
    }

    /**
     * Must match the fixed rows used by getItemId and onBindViewHolder: positions 0 and 2 are
     * headers, and 1 is the shows row.
     */
    override fun getItemViewType(position: Int): Int {
        when (position) {
            0 -> return TYPE_SECTION
            1 -> return TYPE_SHOWS
            2 -> return TYPE_SECTION
            else -> return TYPE_EPISODE
        }
    }

    /**
     * Common base for the shows row holder and the section holders, giving both the
     * DecorationMarker and OffsetMarker interfaces.
     */
    abstract class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), DecorationMarker, OffsetMarker

    internal class PodcastSectionHolder(itemView: View) : ViewHolder(itemView) {

        @BindView(R.id.content)
        lateinit var mPodcastsContent: RecyclerView
        private var mPodcastItemDecorator: RecyclerView.ItemDecoration

        init {
            ButterKnife.bind(this, itemView)
            // Layout and spacing decoration are set once per holder when it is created, so
            // rebinding the row does not stack decorations.
            mPodcastsContent.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            mPodcastItemDecorator = LinearSpacingDecoration(itemView.context, rightDimenId = R.dimen.base_margin)
            mPodcastsContent.addItemDecoration(mPodcastItemDecorator)
        }
    }

    internal class SectionHolder(itemView: View) : ViewHolder(itemView), SectionHeaderViewHolder {

        /**
         * Set on each bind, and true only for the header at position 0.
         */
        var mPodcastHeader: Boolean = false
        @BindView(R.id.title)
        lateinit var mHeading: TextView
        @BindView(R.id.view_all_arrow)
        lateinit var mMore: ImageView

        init {
            ButterKnife.bind(this, itemView)
        }

        /**
         * A tap on the title, the arrow or the whole header posts ChapterChangeEvent, but only
         * from the shows header.
         */
        @OnClick(R.id.title, R.id.view_all_arrow, R.id.header)
        fun onMoreClick() {
            if (mPodcastHeader) {
                EventBus.getDefault().post(ChapterChangeEvent())
            }
        }

        override fun bindView(header: SectionHeader) {
            mHeading.text = header.title
        }
    }

    companion object {

        /**
         * TYPE_SHOWS also serves as the shows row position in the notifyItemChanged calls.
         */
        private val TYPE_SHOWS = 1
        private val TYPE_EPISODE = 2
        private val TYPE_SECTION = 0
    }

}
