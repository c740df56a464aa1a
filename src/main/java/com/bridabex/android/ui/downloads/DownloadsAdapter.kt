/*
 * Shows episodes in a RecyclerView grouped under "Downloaded" and "In progress" headers, built
 * from a flat list by setAllEpisodes. It tracks which row is playing so that rows can be redrawn
 * when the playback state changes. It also supports multi-select through a SelectionTracker keyed
 * by item id. setTrackerSelection must run before any rows exist or any select call is made,
 * because episode holders and the select methods read the tracker.
 */
package com.bridabex.android.ui.downloads

import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife

import com.bridabex.android.R
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.ui.adapter.Marker
import com.bridabex.android.ui.adapter.objectcursors.viewholders.EpisodeViewHolder
import com.bridabex.android.event.EnabledState
import com.bridabex.android.ui.view.recycler.SectionHeader
import com.bridabex.android.ui.view.recycler.SectionItem
import com.bridabex.android.ui.view.recycler.decoration.DecorationMarker
import com.bridabex.android.ui.view.recycler.decoration.OffsetMarker

import org.greenrobot.eventbus.EventBus

class DownloadsAdapter(recyclerView: RecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Marker {

    /**
     * Headers and episodes in display order, so an adapter position indexes this list directly.
     */
    private val allDisplayData = ArrayList<Any>()

    private var downloadedEpisodes = ArrayList<Episode>()
    private var progressEpisodes = ArrayList<Episode>()

    /**
     * -1 means no displayed row holds the playing episode.
     */
    override var nowPlayingPosition = -1
    override var nowPlayingId: Long = -1
    override var playbackState: PlaybackStateCompat? = null
    /**
     * If used before setTrackerSelection, this throws UninitializedPropertyAccessException.
     */
    private lateinit var tracker: SelectionTracker<Long>
    /**
     * Passed to each episode holder on bind; changed only through updateCheckBoxes.
     */
    var multiSelectEnabled: Boolean = false

    init {
        // This is set before setAdapter on the next lines, because stable ids cannot be changed
        // once the adapter has observers. The tracker's keys are these ids.
        setHasStableIds(true)

        val context = recyclerView.context
        // The list is still empty here, so no holder, and no tracker read, is created yet.
        recyclerView.setAdapter(this)
        recyclerView.setLayoutManager(LinearLayoutManager(context))
        recyclerView.addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
    }

    /**
     * When the id from activeQueueItemId changes, both the old and the new playing rows are affected, so the
     * whole list is redrawn. If the id is unchanged, only the playing row is rebound, with the
     * state passed as payload.
     */
    override fun updatePlaybackState(playbackState: PlaybackStateCompat?) {
        this.playbackState = playbackState
        // PlaybackStateCompat's queue item id is not nullable, so -1 is chosen only when there is
        // no state.
        val nowPlayingId = if (this.playbackState?.activeQueueItemId != null)
            this.playbackState?.activeQueueItemId
        else
            -1L
        if (this.nowPlayingId != nowPlayingId) {
            this.nowPlayingId = nowPlayingId?:-1L
            this.findNowPlayingPosition()
            this.notifyDataSetChanged()
        } else if (nowPlayingPosition != -1) {
            // The payload routes to the three-argument onBindViewHolder, which rebinds only this
            // row.
            notifyItemChanged(nowPlayingPosition, playbackState)
        }
    }

    fun getItem(position: Int): Any {
        return allDisplayData[position]
    }

    override fun getItemCount(): Int {
        return allDisplayData.size
    }

    override fun getItemId(position: Int): Long {
        val `object` = allDisplayData[position]
        // Any row that is not an Episode must be a SectionHeader, or the cast throws. The header's
        // id is its hash.
        return if (`object` is Episode) `object`.id else (`object` as SectionHeader).hash
    }

    override fun getItemViewType(position: Int): Int {
        val `object` = allDisplayData[position]
        return if (`object` is SectionHeader) SECTION_VIEW_TYPE else EPISODE_VIEW_TYPE
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // A full bind goes through the two-argument overload. A payload bind reuses the episode
        // the holder already has and the adapter's current state, and ignores the payload's
        // contents. Section rows do nothing.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            when (getItemViewType(position)) {
                EPISODE_VIEW_TYPE -> {
                    val episode = (holder as EpisodeCheckBoxHolder).episode
                    holder.bindView(episode!!, playbackState, multiSelectEnabled)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val layoutResId = getViewForType(viewType)
        // attachToRoot is false because RecyclerView adds the row view itself.
        val view = layoutInflater.inflate(layoutResId, parent, false)
        return when (viewType) {
            SECTION_VIEW_TYPE -> SectionHolder(view)
            // Each episode holder keeps the tracker, so it must already be set.
            EPISODE_VIEW_TYPE -> EpisodeCheckBoxHolder(view, tracker)
            else -> throw IllegalStateException()
        }
    }

    @LayoutRes
    private fun getViewForType(viewType: Int): Int {
        return when (viewType) {
            SECTION_VIEW_TYPE -> R.layout.item_episode_section_header
            EPISODE_VIEW_TYPE -> R.layout.item_download
            else -> throw IllegalStateException()
        }
    }

    fun setAllEpisodes(episodeList: ArrayList<Episode>) {
        downloadedEpisodes.clear()
        progressEpisodes.clear()
        // 2: downloaded, 1: still downloading
        for (episode: Episode in episodeList) {
            // Episodes with any other status are left out of the list.
            if (episode.downloadStatus==2) {
                downloadedEpisodes.add(episode)
            } else if (episode.downloadStatus==1) {
                progressEpisodes.add(episode)
            }
        }

        allDisplayData.clear()
        // A group gets a header only if it is non-empty. For example, statuses [2, 1, 2] give the
        // rows "Downloaded", e0, e2, "In progress", e1.
        if (downloadedEpisodes.size > 0) {
            allDisplayData.add(SectionHeader("Downloaded"))
            allDisplayData.addAll(downloadedEpisodes)
        }

        if (progressEpisodes.size > 0) {
            allDisplayData.add(SectionHeader("In progress"))
            allDisplayData.addAll(progressEpisodes)
        }

        // Positions change when the list is rebuilt, so the playing row is looked up again.
        findNowPlayingPosition()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            SECTION_VIEW_TYPE -> (holder as SectionHolder).bindView(allDisplayData[position] as SectionHeader)
            EPISODE_VIEW_TYPE -> {
                val episode: Episode = allDisplayData[position] as Episode
                (holder as EpisodeCheckBoxHolder).bindView(episode, playbackState, multiSelectEnabled)
            }
        }
    }

    /**
     * Sets nowPlayingPosition to the first episode whose id equals activeQueueItemId of the playback state, or
     * to -1 when there are no rows or no state.
     */
    override fun findNowPlayingPosition() {
        // Scans rows in order. For example, for [header, episode id 5, episode id 9] with active
        // id 9, nowPlayingPosition becomes 2.
        if (allDisplayData.isNotEmpty() && playbackState!=null) {
            val mediaId = playbackState!!.activeQueueItemId
            nowPlayingPosition = -1
            for (displayData in allDisplayData) {
                if (displayData is Episode && displayData.id == mediaId) {
                    nowPlayingPosition = allDisplayData.indexOf(displayData)
                    break
                }
            }
        } else {
            nowPlayingPosition = -1
        }
    }

    /**
     * Selects every displayed episode id, turns multi-select on whatever button is, and redraws
     * all rows so the checkboxes appear.
     */
    fun selectAll(button: Boolean) {
        val arrayList = ArrayList<Long>()
        allDisplayData
                .forEach {
                    if (it is Episode)
                        arrayList.add(it.id)
                }
        tracker.setItemsSelected(arrayList, true)

        updateCheckBoxes(true, button)
    }

    fun setTrackerSelection(tracker: SelectionTracker<Long>) {
        this.tracker = tracker
    }

    /**
     * Deselects every episode but leaves multi-select on, so the empty checkboxes stay visible.
     */
    fun deselectAll(button: Boolean) {
        val arrayList = ArrayList<Long>()
        allDisplayData
            .forEach {
                if (it is Episode) arrayList.add(it.id)
            }
        tracker.setItemsSelected(arrayList, false)

        updateCheckBoxes(true, button)
    }

    /**
     * The full redraw makes every holder pick up the new flag in bindView.
     */
    private fun updateCheckBoxes(multiSelectEnabled: Boolean, button: Boolean) {
        this.multiSelectEnabled = multiSelectEnabled
        notifyDataSetChanged()
    }

    /**
     * Deselects everything and turns multi-select off, which hides the checkboxes on redraw.
     */
    fun clearSelectionMode() {
        val arrayList = ArrayList<Long>()
        allDisplayData.forEach { if (it is Episode) arrayList.add(it.id) }
        tracker.setItemsSelected( arrayList, false)

        updateCheckBoxes(false, button = false)
    }

    /**
     * Returns details only for episode rows. Touches on headers or empty space give null, so the
     * tracker ignores them.
     */
    class MyItemDetailsLookup(private val recyclerView: RecyclerView) : ItemDetailsLookup<Long>() {
        override fun getItemDetails(e: MotionEvent): ItemDetailsLookup.ItemDetails<Long>? {
            val view = recyclerView.findChildViewUnder(e.x, e.y)

            return if (view != null && (recyclerView.getChildViewHolder(view) is EpisodeCheckBoxHolder))
                (recyclerView.getChildViewHolder(view) as EpisodeCheckBoxHolder).itemDetails
            else null
        }

    }

    /**
     * Base for section rows, marking them for the list's decoration and offset handling.
     */
    abstract class ViewHolder
    constructor(itemView: View) : RecyclerView.ViewHolder(itemView), DecorationMarker, OffsetMarker

    class EpisodeCheckBoxHolder(itemView: View, private val tracker: SelectionTracker<Long>) :
        EpisodeViewHolder(itemView) {


        /**
         * Copy of the adapter flag taken at each bind. It decides what a tap does.
         */
        private var multiSelectEnabled: Boolean = false
        /**
         * A new object on each access. The position is adapterPosition at call time, and the key
         * is itemId, which equals getItemId for this row.
         */
        val itemDetails: ItemDetailsLookup.ItemDetails<Long>
            get() = object : ItemDetailsLookup.ItemDetails<Long>() {
                override fun getPosition(): Int {
                    return adapterPosition
                }

                override  fun getSelectionKey(): Long? {
                    return itemId
                }
            }

        init {
            mContainer.setOnLongClickListener(EpisodeLongClickListener)

            mContainer.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // In multi-select a tap only toggles the box, and the checked-change listener
                    // below updates the tracker. Otherwise the tap goes to onItemClicked.
                    if (multiSelectEnabled) {
                        selectDownload.isChecked = !selectDownload.isChecked
                    } else {
                    onItemClicked() }
                }
            })

            selectDownload.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    // Changes made before any episode is bound are ignored.
                    if (episode==null) {
                        return
                    }
                    val key = itemDetails.selectionKey
                    if (key != null) {
                        if (isChecked) {
                            tracker.select(key)
                        } else {
                            tracker.deselect(key)
                        }
                    }
                    // Re-syncs the box with what the tracker actually holds. Setting the value the
                    // box already has fires no further callback.
                    selectDownload.isChecked = tracker.isSelected(itemDetails.selectionKey)
                }
            })
        }

        fun bindView(episode: Episode, playbackStateCompat: PlaybackStateCompat?, multiSelectEnabled: Boolean) {
            super.bindEpisode(episode, playbackStateCompat)
            this.multiSelectEnabled = multiSelectEnabled;
            if (multiSelectEnabled) {
                selectDownload.visibility = View.VISIBLE
                // The check state comes from the tracker, so a recycled row shows its new
                // episode's selection, not the old one's.
                selectDownload.isChecked = tracker.isSelected((itemDetails.selectionKey))
            } else {
                // GONE instead of INVISIBLE, so the hidden box takes no space.
                selectDownload.visibility = View.GONE
            }
        }

        /**
         * A long press sends EnabledState(false) through post() on the default EventBus. Returning
         * true consumes it, so no click follows.
         */
        object EpisodeLongClickListener : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                EventBus.getDefault().post(EnabledState(false))
                return true
            }
        }

        /**
         * Both fields are assigned by DownloadsAdapter$EpisodeCheckBoxHolder_ViewBinding. The init
         * block above uses them, so they must be set before it runs.
         */
        lateinit var selectDownload: CheckBox

        lateinit var mContainer: RelativeLayout
    }

    class SectionHolder(itemView: View) : ViewHolder(itemView), SectionItem {

        /**
         * Assigned during ButterKnife.bind in init, before any bindView call.
         */
        lateinit var mHeading: TextView

        init {
            ButterKnife.bind(this, itemView)
        }

        override fun bindView(sectionHeader: SectionHeader) {
            mHeading.text = sectionHeader.title
        }
    }

    companion object {

        /**
         * The only two view types. Any other value makes onCreateViewHolder and getViewForType
         * throw.
         */
        private const val EPISODE_VIEW_TYPE = 1
        private const val SECTION_VIEW_TYPE = 0
    }
}
