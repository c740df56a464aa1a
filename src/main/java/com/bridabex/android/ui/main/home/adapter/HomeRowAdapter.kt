/*
 * Feeds one home-screen row, a HomeFolderRow, into a RecyclerView. It picks podcast, station or
 * episode cells from the folder's homeDisplayType, and shows a fixed count of loading placeholders
 * while the row has no items. Playback updates set nowPlayingId and nowPlayingPosition, which
 * trigger a full refresh when the active queue item changes or a payload-only rebind of the
 * playing cell otherwise. Swipes on episode cells either post a PositionHolder event, behind a
 * confirm dialog when analytics is off, or toggle heard state through EpisodeModel off the main
 * thread. Taps on podcast and station cells are published as EventBus events.
 */
package com.bridabex.android.ui.main.home.adapter

import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.bridabex.android.R
import com.bridabex.android.event.EpisodeIdHolder
import com.bridabex.android.event.EpisodeTitleArtwork
import com.bridabex.android.event.FolderContainer
import com.bridabex.android.event.PositionHolder
import com.bridabex.android.helper.DialogHelper
import com.bridabex.android.helper.ImageHelper
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.model.FolderModel
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.model.`object`.CustomFolder
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.ui.adapter.Marker as PlaybackAwareEpisodesAdapter
import com.bridabex.android.ui.adapter.objectcursors.viewholders.EpisodeViewHolder
import com.bridabex.android.ui.main.home.adapter.rows.HomeFolderRow
import com.bridabex.android.ui.view.swipe.SwipeItemTouchHelperCallback.ItemTouchHelperAdapter
import com.bridabex.android.ui.view.swipe.SwipeItemTouchHelperCallback.ItemTouchHelperMovementAdapter
import com.bridabex.android.util.SchedulerTransformers
import jp.wasabeef.glide.transformations.BlurTransformation
import org.greenrobot.eventbus.EventBus

class HomeRowAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    PlaybackAwareEpisodesAdapter, ItemTouchHelperAdapter, ItemTouchHelperMovementAdapter {

    /**
     * Adapter index of the playing episode, or -1 when none is found; findNowPlayingPosition
     * recomputes it, and it targets the payload rebind in updatePlaybackState.
     */
    override var nowPlayingPosition = -1
    /**
     * Active queue item id from the last playback state, -1 when there is none; canSwipeLeft and
     * canSwipeRight refuse the cell with this id.
     */
    override var nowPlayingId = -1L
    /**
     * Source of the row's folder and items; updateData sets it and then refreshes the list.
     */
    var homeRow: HomeFolderRow? = null

    /**
     * Reads the current row's items on every access and gives an empty list when there is no row
     * or it has no items, so callers never see null.
     */
    private val items: List<Any> get() = if (homeRow?.items != null) {
        homeRow?.items!!
    } else {
        listOf()
    }

    override var playbackState: PlaybackStateCompat? = null

    /**
     * Stores the new state and compares its active queue item id with the last one. A changed id,
     * e.g. -1 to 42, moves the playing marker, so the position is searched again and every cell is
     * rebound. The same id with a known position rebinds only that cell, passing the state as a
     * payload to the three-argument onBindViewHolder.
     */
    override fun updatePlaybackState(playbackStateCompat: PlaybackStateCompat?) {
        playbackState = playbackStateCompat

        // Update the now playing position
        val id = playbackState?.activeQueueItemId ?: -1L
        if (nowPlayingId != id) {
            nowPlayingId = id
            findNowPlayingPosition()
            notifyDataSetChanged()
        } else if (nowPlayingPosition != -1) {
            notifyItemChanged(nowPlayingPosition, playbackStateCompat)
        }
    }

    init {
        // Stable ids let RecyclerView match cells across notifyDataSetChanged; getItemId supplies
        // them from the items' own ids or from negative placeholder values.
        setHasStableIds(true)
    }

    /**
     * Swaps in the new row, recomputes the playing position against its items, then rebinds every
     * cell.
     */
    fun updateData(homeFolder: HomeFolderRow) {
        val items = this.items

        this.homeRow = homeFolder
        findNowPlayingPosition()
        notifyDataSetChanged()
    }

    /**
     * An empty row reports FolderModel.defaultLimit cells, so that many loading placeholders are
     * drawn. Otherwise the count is capped: the folder with id 9996 shows at most 6 items (e.g. 10
     * items give 6), and any other folder shows at most defaultLimit. The !! holds because
     * non-empty items can only come from a non-null homeRow.
     */
    override fun getItemCount(): Int {
        val items = items
        return if (items.isEmpty()) {
            FolderModel.defaultLimit
        } else {
            when (homeRow!!.folder.id) {
                9996L -> Math.min(items.size, 6)
                else -> Math.min(items.size, FolderModel.defaultLimit)
            }
        }
    }

    /**
     * Display type 3 expects CustomFolder items, 1 expects Podcast items and any other type
     * expects Episode items, so the row's items must match its type for the cast to succeed.
     * Placeholders subtract the position from 0, -10 or -20, e.g. position 2 gives -2, -12 or -22.
     */
    override fun getItemId(position: Int): Long {

        val items = items

        // Placeholder rows get negative ids per display type
        return when(homeRow?.folder?.homeDisplayType) {
            3 -> if (items.isNotEmpty()) (items[position] as CustomFolder).id else 0L - position
            1 -> if (items.isNotEmpty()) (items[position] as Podcast).id else -10L - position
            else -> if (items.isNotEmpty()) (items[position] as Episode).id else -20L - position
        }

    }

    /**
     * Uses the same display-type mapping as getItemId and chooses each type's loading layout while
     * the row is empty.
     */
    override fun getItemViewType(position: Int): Int {
        val items = items
        return when(homeRow?.folder?.homeDisplayType) {
            3 -> if (items.isNotEmpty()) HomeRowAdapter.VIEW_TYPE_STATION else HomeRowAdapter.VIEW_TYPE_LOADING_STATION
            1 -> if (items.isNotEmpty()) HomeRowAdapter.VIEW_TYPE_PODCAST else HomeRowAdapter.VIEW_TYPE_LOADING_PODCAST
            else -> if (items.isNotEmpty()) HomeRowAdapter.VIEW_TYPE_EPISODE else HomeRowAdapter.VIEW_TYPE_LOADING
        }
    }

    /**
     * With no payload this falls through to a full bind. A PlaybackStateCompat payload, sent by
     * updatePlaybackState, rebinds the episode cell with its current episode and the adapter's
     * latest playbackState.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // This *should* only ever be a playback change that gets dispatched
            payloads.forEach {
                if (it is PlaybackStateCompat) {
                    if (holder is EpisodeViewHolder) {
                        holder.bindEpisode(holder.episode!!, playbackState)
                    }
                }
            }
        }
    }

    /**
     * Each view type maps to its own layout and holder; the three loading types share the plain
     * LoadingItemHolder, and an unknown type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            HomeRowAdapter.VIEW_TYPE_PODCAST -> {
                val view = inflater.inflate(R.layout.item_home_podcast, parent, false)
                PodcastItemHolder(view)
            }
            HomeRowAdapter.VIEW_TYPE_STATION -> {
                val view = inflater.inflate(R.layout.item_home_station_fixed_size, parent, false)
                StationItemHolder(view)
            }
            HomeRowAdapter.VIEW_TYPE_EPISODE -> {
                val v = inflater.inflate(R.layout.item_episode_small, parent, false)
                EpisodeViewHolder(v, false)
            }
            HomeRowAdapter.VIEW_TYPE_LOADING_PODCAST -> LoadingItemHolder(inflater.inflate(R.layout.item_home_podcast_loading, parent, false))
            HomeRowAdapter.VIEW_TYPE_LOADING_STATION -> LoadingItemHolder(inflater.inflate(R.layout.item_home_stations_loading, parent, false))
            HomeRowAdapter.VIEW_TYPE_LOADING -> LoadingItemHolder(inflater.inflate(R.layout.item_episode_small_loading, parent, false))
            else -> throw Throwable("unrecognized view type")
        }
    }

    /**
     * Sets nowPlayingPosition to the index of the episode whose id equals the active queue item
     * id. The scan ends with -1 at the first non-Episode item reached before a match, so rows of
     * podcasts or stations get no playing position. With no items or no playback state the result
     * is also -1.
     */
    override fun findNowPlayingPosition() {
        if (homeRow?.items != null) {
            val items = homeRow?.items!!
            if (items.isNotEmpty() && playbackState != null) {

                // Find the index of the current episode id
                val playbackEpisodeId = playbackState!!.activeQueueItemId

                for (item in homeRow?.items!!) {
                    if (item !is Episode) {
                        nowPlayingPosition = -1
                        return
                    } else if (item.id == playbackEpisodeId) {
                        nowPlayingPosition = homeRow?.items!!.indexOf(item)
                        return
                    }
                }
                nowPlayingPosition = -1
                return
            }
        }
        nowPlayingPosition = -1
    }

    /**
     * Placeholder cells have nothing to bind. Otherwise the item's class picks the bind, and a
     * holder of a different type is left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val items = items
        if(items.isEmpty()){
            return
        }
        val item = items[position]

        when (item) {
            is Podcast ->
                if (holder is HomeRowAdapter.PodcastItemHolder) {
                    holder.bindView(item)
                }
            is CustomFolder ->
                if (holder is HomeRowAdapter.StationItemHolder) {
                    holder.bindView(item)
                }
            is Episode ->
                if (holder is EpisodeViewHolder) {
                    holder.bindEpisode(item, playbackState)
                }
        }
    }

    /**
     * Only episode cells arrive here, because canSwipeLeft and canSwipeRight refuse every other
     * holder.
     */
    override fun onItemDismiss(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val episodeViewHolder = (viewHolder as EpisodeViewHolder)

        // Reset the swiped item
        notifyItemChanged(episodeViewHolder.adapterPosition)

        // A right swipe (END) posts a PositionHolder with the episode id. When the analytics
        // preference is off, a confirm dialog is shown first, and its callback posts the same
        // event.
        when (direction) {
            ItemTouchHelper.END -> {
                if (!UserPrefHelper.getInstance(viewHolder.itemView.context).isAnalyticsEnabled) {
                    DialogHelper.showConfirmDialog(viewHolder.itemView.context, SwipeConfirmCallback(episodeViewHolder), episodeViewHolder.episodeTitle)
                } else {
                    EventBus.getDefault().post(PositionHolder(episodeViewHolder.episodeId))
                }
            }
            ItemTouchHelper.START -> {
                // A left swipe toggles the state. A row shown as unheard becomes heard;
                // any other row becomes unheard.
                if (episodeViewHolder.shouldRenderUnheard) {
                    // Both calls run on a new thread and deliver results on the main thread;
                    // success posts LoadingState(false), and errors are only logged.
                    EpisodeModel.get(viewHolder.itemView.context)
                        .setEpisodeManuallyHeard(episodeViewHolder.episodeId)
                        .compose(SchedulerTransformers.newThreadToMain())
                        .subscribe(MarkHeardClickAction(), MarkHeardErrorAction())
                } else {
                    EpisodeModel.get(viewHolder.itemView.context)
                        .setEpisodeUnheard(episodeViewHolder.episodeId)
                        .compose(SchedulerTransformers.newThreadToMain())
                        .subscribe(MarkHeardClickAction2(), MarkHeardErrorAction2())
                }
            }
        }
    }

    /**
     * canDragUp and canDragDown both return false, so no move reaches this method to be handled.
     */
    override fun onItemMove(viewHolder: RecyclerView.ViewHolder, fromPosition: Int,
                             toPosition: Int, itemDropped: Boolean) {

    }

    override fun canDragDown(viewHolder: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun canDragUp(viewHolder: RecyclerView.ViewHolder): Boolean {
        return false
    }

    /**
     * The episode that is currently playing cannot be swiped in either direction.
     */
    override fun canSwipeRight(viewHolder: RecyclerView.ViewHolder): Boolean {
        return viewHolder is EpisodeViewHolder && viewHolder.episodeId != nowPlayingId
    }

    override fun canSwipeLeft(viewHolder: RecyclerView.ViewHolder): Boolean {
        return viewHolder is EpisodeViewHolder && viewHolder.episodeId != nowPlayingId
    }

    /**
     * Shows a podcast's artwork and title, and keeps its id and url for the click event.
     */
    class PodcastItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @BindView(R.id.album_art)
        lateinit var albumArt: ImageView

        @BindView(R.id.title)
        lateinit var title: TextView

        var podcastId = -1L

        var url: String? = null

        init {
            ButterKnife.bind(this, itemView)

        }

        fun bindView(item: Podcast) {
            podcastId = item.id
            url = item.url
            title.text = item.title

            ImageHelper.newRequestBuilder(itemView.context).apply {
                from(item.imageUrl)
                intoThumbnailView(albumArt)
                send()
            }
        }

        /**
         * Posts the stored id, url and artwork view for a listener; the values are those set by
         * the last bindView.
         */
        @OnClick(R.id.hit_target)
        fun onPodcastClick() {
            EventBus.getDefault().post(EpisodeTitleArtwork(podcastId, url, albumArt))
        }

    }

    /**
     * View type codes: even values are filled cells, and each odd value is the loading form of the
     * type just below it.
     */
    companion object {
        private const val VIEW_TYPE_EPISODE = 0
        private const val VIEW_TYPE_LOADING = 1
        private const val VIEW_TYPE_PODCAST = 2
        private const val VIEW_TYPE_LOADING_PODCAST = 3
        private const val VIEW_TYPE_STATION = 4
        private const val VIEW_TYPE_LOADING_STATION = 5
    }

    /**
     * Shows a station folder with a blurred backdrop and artwork taken from one randomly chosen
     * program in the folder's images.
     */
    class StationItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @BindView(R.id.background_blur)
        lateinit var blurBackground: ImageView

        @BindView(R.id.album_art)
        lateinit var albumArt: ImageView

        @BindView(R.id.title)
        lateinit var title: TextView

        /**
         * Id of the station last bound, -1 before the first bind; bindView skips reloading when
         * the same station is bound again.
         */
        private var stationId = -1L
        private var stationFolder: CustomFolder? = null

        init {
            ButterKnife.bind(this, itemView!!)
            itemView.setOnClickListener { onStationClick() }
        }

        /**
         * Posts the bound folder in a FolderContainer; the plain item click set in init also
         * reaches this method.
         */
        @OnClick(R.id.hit_target)
        fun onStationClick(){
            EventBus.getDefault().post(FolderContainer(stationFolder!!))
        }

        /**
         * Posts the station id in an EpisodeIdHolder when the play control is tapped.
         */
        @OnClick(R.id.play)
        fun onStationPlayClick(){
            EventBus.getDefault().post(EpisodeIdHolder(stationId))
        }

        /**
         * Work is done only when the station id changes, so rebinding the same station keeps its
         * images and its random pick. randomId falls in 0 until images.size, e.g. 3 images give 0,
         * 1 or 2. The podcast for that program is looked up off the main thread. Its image url
         * loads both the blurred background (radius 25, sampling 4) and the thumbnail, and a
         * lookup error is ignored.
         */
        fun bindView(station: CustomFolder) {
            if(stationId != station.id){
                stationFolder = station
                title.text = station.title
                val randomId = (Math.random() * station.images.size).toInt()

                // Download podcast and get image
                val programId = station.images[randomId]
                PodcastModel.create(title.context)
                    .getPodcastByProgramId(programId)
                    .compose(SchedulerTransformers.newThreadToMain())
                    .subscribe({ p: Podcast? ->

                        ImageHelper.newRequestBuilder(itemView.context).apply {
                            into(blurBackground)
                            from(p?.imageUrl)
                            transform(BlurTransformation(25, 4))
                            noPlaceholder()
                            send()
                        }

                        ImageHelper.newRequestBuilder(itemView.context).apply {
                            intoThumbnailView(albumArt)
                            from(p?.imageUrl)
                            send()
                        }
                    }, { _: Throwable -> })
            }
            stationId = station.id
        }
    }

    /**
     * Holds the placeholder layouts and binds nothing.
     */
    class LoadingItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
