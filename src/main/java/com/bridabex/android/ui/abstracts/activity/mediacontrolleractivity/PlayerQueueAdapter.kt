/*
 * Backs the player's queue list: a flat list of episodes is shown as adapter rows mixed with
 * section header rows (history, now playing, up next) and, in the episodes-only playback mode, a
 * trailing auto-play footer row. setData, updatePlaybackState and updateMetadata set nowPlayingId.
 * findNowPlayingPosition then finds that episode, rebuilds the header map through parseSections
 * and computes the episode's row, so every position lookup depends on it having run after the last
 * change. Rows and episode indexes are converted both ways by counting header keys at or before a
 * row. Drag and swipe callbacks edit mEpisodes in place and report the new order, removals and
 * play requests as EventBus events.
 */
package com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.bridabex.android.R
import com.bridabex.android.event.EpisodeIdList
import com.bridabex.android.event.FeedRefreshEvent
import com.bridabex.android.event.PlaybackStartRequest
import com.bridabex.android.event.ScreenOpenEvent
import com.bridabex.android.event.TimestampedCount
import com.bridabex.android.helper.AppPrefHelper
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.helper.logExceptionToApp
import com.bridabex.android.model.FolderModel
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.playback.PlaybackService
import com.bridabex.android.ui.adapter.Marker as PlaybackAwareEpisodesAdapter
import com.bridabex.android.ui.dialogs.OnboardingNotificationsSheet
import com.bridabex.android.ui.adapter.objectcursors.viewholders.EpisodeViewHolder
import com.bridabex.android.ui.view.recycler.SectionHeader
import com.bridabex.android.ui.view.recycler.SectionItem as SectionHeaderViewHolder
import com.bridabex.android.ui.view.recycler.decoration.SectionHeaderSpacingDecoration
import com.bridabex.android.ui.view.swipe.SwipeItemTouchHelperCallback
import com.bridabex.android.util.SchedulerTransformers

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

import rx.functions.Action1

/**
 * Serves the swipe and drag callbacks of SwipeItemTouchHelperCallback and the playback-aware
 * contract, whose now-playing fields are overridden below.
 */
class PlayerQueueAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SwipeItemTouchHelperCallback.ItemTouchHelperAdapter, SwipeItemTouchHelperCallback.ItemTouchHelperMovementAdapter, PlaybackAwareEpisodesAdapter {
    companion object {
        /**
         * View types from getItemViewType; onCreateViewHolder inflates any type other than episode
         * or footer as a header.
         */
        private const val TYPE_EPISODE = 0
        private const val TYPE_SECTION = 1
        private const val TYPE_FOOTER = 2
    }

    private var mTouchHelper: ItemTouchHelper? = null
    /**
     * Adapter row of the now-playing episode, header rows included; NO_POSITION when nothing plays
     * or the episode is not in the list. Rows above it are drawn as history.
     */
    override var nowPlayingPosition = RecyclerView.NO_POSITION
    override var nowPlayingId = -1L
    override var playbackState: PlaybackStateCompat? = null
    /**
     * Playback source read from preferences in setData; it decides the episodes-only mode and what
     * the footer loads.
     */
    private var mPlaybackSource = -1
    /**
     * Index of the now-playing episode within mEpisodes, or -1; parseSections reads it, so it must
     * be set before the headers are rebuilt.
     */
    private var nowPlayingIndex = -1
    /**
     * Row where the current drag started; set on the first accepted move and reset on drop.
     */
    private var mDragOriginPosition = -1
    /**
     * Last row an accepted move targeted; on drop, a value equal to nowPlayingPosition means the
     * item landed on the now-playing row.
     */
    private var mStickyDragToPosition = -1
    private val mEpisodes = mutableListOf<Episode>()
    /**
     * Header rows keyed by adapter row position. SparseArray keeps keys in ascending order, which
     * lets the modifier loops below stop at the first key past the row.
     */
    private var sectionmap = SparseArray<SectionHeader>()
    private val historyTitle = context.getString(R.string.queue_section_history)
    private val nowPlayingTitle = context.getString(R.string.queue_section_nowplaying)
    private val upNextTitle = context.getString(R.string.queue_section_up_next)

    private val mAppPrefs: AppPrefHelper = AppPrefHelper.getInstance(context)

    init {
        // Stable ids need a fixed id per row: episodes use their episode id and headers use the
        // header's hash.
        setHasStableIds(true)
        UserPrefHelper.getInstance(context)
    }

    /**
     * Rebuilds header rows from nowPlayingIndex. Each key is a row, so later keys add the number
     * of headers already placed. With nowPlayingIndex 2 and five episodes: history at 0, episodes
     * 0 and 1 at rows 1 and 2, now playing at 2+1=3, episode 2 at row 4, up next at 1+2+2=5. Up
     * next is left out in episodes-only mode or when the playing episode is last.
     */
    private fun parseSections() {
        sectionmap.clear()
        val playEpisodesOnly = PlaybackService.isPlayEpisodesOnly(mPlaybackSource)
        if (mEpisodes.isNotEmpty()) {

            if (nowPlayingIndex < 0) {
                // no head, all 'up next'
                sectionmap.put(0, SectionHeader(upNextTitle))
            } else if (nowPlayingIndex > 0) {
                // head, now playing and up next
                sectionmap.put(0, SectionHeader(historyTitle))
                sectionmap.put(nowPlayingIndex + sectionmap.size(), SectionHeader(nowPlayingTitle))
                if (!playEpisodesOnly && mEpisodes.size - 1 > nowPlayingIndex) {
                    sectionmap.put(1 + nowPlayingIndex + sectionmap.size(), SectionHeader(upNextTitle))
                }
            } else {
                // no head, just now playing and up next
                sectionmap.put(nowPlayingIndex, SectionHeader(nowPlayingTitle))
                if (!playEpisodesOnly && mEpisodes.size - 1 > nowPlayingIndex) {
                    sectionmap.put(1 + nowPlayingIndex + sectionmap.size(), SectionHeader(upNextTitle))
                }
            }
        }
    }


    /**
     * Counts headers at or before the row an episode index will occupy. Each header found pushes
     * that row one further down, hence episodePosition + s. In the parseSections example, index 2
     * passes the headers at 0 and 3 (2+1>=3) but not 5 (2+2<5), giving 2 and so row 4.
     */
    private fun getSectionModifierForEpisode(episodePosition: Int): Int {
        var s = 0
        for (i in 0 until sectionmap.size()) {
            if (episodePosition + s >= sectionmap.keyAt(i)) {
                s++
            } else {
                break
            }
        }
        return s
    }

    /**
     * Counts header keys at or before rowPosition; the result only means something for episode
     * rows. Row 4 in the parseSections example passes 0 and 3, giving 2.
     */
    private fun getSectionModifierForRow(rowPosition: Int): Int {
        var s = 0
        for (i in 0 until sectionmap.size()) {
            if (rowPosition >= sectionmap.keyAt(i)) {
                s++
            } else {
                break
            }
        }
        return s
    }

    /**
     * Row 4 minus its 2 headers gives episode index 2.
     */
    private fun getEpisodeIndexForPosition(rowPosition: Int): Int {
        return rowPosition - getSectionModifierForRow(rowPosition)
    }

    /**
     * Inverse of getEpisodeIndexForPosition. An index of -1 passes no header and stays -1, which
     * equals NO_POSITION.
     */
    private fun getPositionForEpisodeIndex(episodeIndex: Int): Int {
        return episodeIndex + getSectionModifierForEpisode(episodeIndex)
    }

    /**
     * In episodes-only mode the one extra row is the auto-play footer; an empty list shows no
     * headers and no footer.
     */
    override fun getItemCount(): Int {
        return when {
            mEpisodes.isEmpty() -> 0
            PlaybackService.isPlayEpisodesOnly(mPlaybackSource) -> 1 + sectionmap.size() + mEpisodes.size
            else -> sectionmap.size() + mEpisodes.size
        }
    }

    /**
     * Footer rows fall through to NO_ID.
     */
    override fun getItemId(position: Int): Long {
        when (getItemViewType(position)) {
            TYPE_SECTION -> {
                return sectionmap[position].hash.toLong()
            }
            TYPE_EPISODE -> {
                val id = getEpisodeIndexForPosition(position)
                return mEpisodes[id].id
            }
        }

        return RecyclerView.NO_ID
    }

    /**
     * Header keys are checked first; the footer is only ever the last row in episodes-only mode,
     * and every other row is an episode.
     */
    override fun getItemViewType(position: Int): Int {
        if (sectionmap[position] != null) {
            return TYPE_SECTION
        }
        if (position == itemCount - 1 && PlaybackService.isPlayEpisodesOnly(mPlaybackSource)) {
            return TYPE_FOOTER
        }
        return TYPE_EPISODE
    }

    /**
     * Episode holders receive mTouchHelper as it is at creation, so setItemTouchHelper has to be
     * called before the first holder is built or they get null.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_EPISODE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_queue_episode, parent, false)
                QueueEpisodeViewHolder(view, mTouchHelper)
            }
            TYPE_FOOTER -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_queue_footer_autoplay, parent, false)
                AutoPlayFooterHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_queue_header, parent, false)
                SectionHeaderHolder(view)
            }
        }
    }

    /**
     * Runs for each new playback state. A changed active item moves the now-playing row and the
     * headers, so the whole list is redrawn; otherwise only the playing row is rebound with the
     * state as payload, handled by the three-argument onBindViewHolder.
     */
    override fun updatePlaybackState(playbackStateCompat: PlaybackStateCompat?) {
        playbackState = playbackStateCompat
        var activeItemId = playbackState?.activeQueueItemId ?: -1L
        // Keep the known episode when the state carries no active item
        if (activeItemId < 0L && nowPlayingId > 0L) {
            activeItemId = nowPlayingId
        }
        if (nowPlayingId != activeItemId) {
            nowPlayingId = activeItemId
            findNowPlayingPosition()
            notifyDataSetChanged()
        } else if (nowPlayingPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(nowPlayingPosition, playbackStateCompat)
        }
    }

    fun setItemTouchHelper(touchHelper: ItemTouchHelper) {
        mTouchHelper = touchHelper
    }

    /**
     * Left swipes are never allowed; right swipes only for episode rows below the now-playing row.
     */
    override fun canSwipeLeft(viewHolder: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun canSwipeRight(viewHolder: RecyclerView.ViewHolder): Boolean {
        return viewHolder is QueueEpisodeViewHolder && viewHolder.layoutPosition > nowPlayingPosition
    }

    /**
     * Drags start only from episode rows below the now-playing row; with NO_POSITION (-1) every
     * episode row qualifies.
     */
    override fun canDragUp(viewHolder: RecyclerView.ViewHolder): Boolean {
        return viewHolder is QueueEpisodeViewHolder && viewHolder.layoutPosition > nowPlayingPosition
    }

    override fun canDragDown(viewHolder: RecyclerView.ViewHolder): Boolean {
        return viewHolder is QueueEpisodeViewHolder && viewHolder.layoutPosition > nowPlayingPosition
    }

    /**
     * Replaces the list. nowPlayingId comes from the state's active queue item when there is one,
     * otherwise from nowPlayingIndexFromQueue, which must then be a valid index into
     * queueEpisodes.
     */
    fun setData(queueEpisodes: List<Episode>, nowPlayingIndexFromQueue: Int) {
        mPlaybackSource = mAppPrefs.playbackSource

        val activeItemId = playbackState?.activeQueueItemId ?: -1L
        nowPlayingId = if (activeItemId < 0 && nowPlayingIndexFromQueue >= 0) queueEpisodes[nowPlayingIndexFromQueue].id else activeItemId

        mEpisodes.clear()
        // Episodes-only mode keeps only the episodes up to and including the playing one. If its
        // id is absent, indexForEpisode gives -1, so subList(0, 0) leaves the list empty.
        if (PlaybackService.isPlayEpisodesOnly(mPlaybackSource)) {
            val playingUptoId = indexForEpisode(nowPlayingId, queueEpisodes) + 1
            val playingEpisodes = queueEpisodes.subList(0, playingUptoId)
            mEpisodes.addAll(playingEpisodes)
        } else {
            mEpisodes.addAll(queueEpisodes)
        }
        // Must follow the list update, since the headers and the row are computed from mEpisodes.
        findNowPlayingPosition()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is QueueEpisodeViewHolder) {
            // Rows above nowPlayingPosition are drawn as history; with NO_POSITION none are.
            holder.bindView(mEpisodes[getEpisodeIndexForPosition(position)], playbackState, nowPlayingId, position < nowPlayingPosition)
        } else if (holder is SectionHeaderHolder) {
            val header = sectionmap[position]
            // The history header is recognised by its title text and dimmed.
            holder.bindView(header!!, header.title.contentEquals(historyTitle))
        } else if (holder is AutoPlayFooterHolder) {
            if (PlaybackService.isPlayEpisodesOnly(mPlaybackSource)) {
                // Source 4 passes the station id and any other source the podcast id; the footer
                // itself only loads content for sources 4 and 3.
                val sourceContentId = if (mPlaybackSource != 4) {
                    mAppPrefs.bingePodcastId
                } else {
                    mAppPrefs.activeStationId
                }
                holder.bindView(mPlaybackSource, sourceContentId, true)
            } else {
                // Outside episodes-only mode the footer is bound with -1 values, which hides it.
                holder.bindView(-1, -1L, false)
            }
        }
    }

    /**
     * Partial rebind for the notifyItemChanged calls that pass a payload. The payload's content is
     * not read: episode holders are fully rebound from current state, other holders are left
     * unchanged. An empty payload falls back to the full bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
            return
        }

        if (holder is QueueEpisodeViewHolder) {
            holder.bindView(mEpisodes[getEpisodeIndexForPosition(position)], playbackState, nowPlayingId, position < nowPlayingPosition)
        }
    }

    @SuppressLint("WrongConstant")
    fun updateMetadata(metadata: MediaMetadataCompat) {
        // The episode id comes from a custom metadata key; a new id triggers the same full refresh
        // as a new active item in updatePlaybackState.
        val newEpisodeId = metadata.getLong("com.bridabex.android.EPISODE_ID")
        // If we changed episodes, refresh adapter, but if not just refresh current item
        if (nowPlayingId != newEpisodeId) {
            nowPlayingId = newEpisodeId
            findNowPlayingPosition()
            notifyDataSetChanged()
        } else if (nowPlayingPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(nowPlayingPosition, playbackState)
        }
    }

    /**
     * Order matters: nowPlayingIndex is found first, parseSections reads it, and only then is the
     * row computed against the new headers. An id not in the list leaves index -1, a single up
     * next header at row 0, and position NO_POSITION.
     */
    override fun findNowPlayingPosition() {
        if (mEpisodes.isNotEmpty() && nowPlayingId != -1L) {
            nowPlayingIndex = -1
            for (episode in mEpisodes) {
                if (episode.id == nowPlayingId) {
                    nowPlayingIndex = mEpisodes.indexOf(episode)
                    break
                }
            }
            parseSections()
            nowPlayingPosition = getPositionForEpisodeIndex(nowPlayingIndex)
        } else {
            nowPlayingPosition = RecyclerView.NO_POSITION
            nowPlayingIndex = -1
        }
    }

    /**
     * Called for each move during a drag and once more with itemDropped true. Moves are applied to
     * mEpisodes at once; the new order is only posted on drop.
     */
    override fun onItemMove(viewHolder: RecyclerView.ViewHolder, fromPosition: Int, toPosition: Int, itemDropped: Boolean) {
        if (itemDropped) {
            if (OnboardingNotificationsSheet.shouldShowFor(mAppPrefs, 14)) {
                EventBus.getDefault().post(FeedRefreshEvent())
            }
            val episodeViewHolder = viewHolder as QueueEpisodeViewHolder
            // Moved on drop
            val episodeId = episodeViewHolder.episodeId
            // Dropping a different episode onto the now-playing row, when that row is not 0, posts
            // the new order and asks to start the dragged episode, paused if playback is currently
            // paused.
            if (nowPlayingPosition != 0 && mStickyDragToPosition == nowPlayingPosition && nowPlayingId != -1L && nowPlayingId != episodeId) {
                val playbackState = playbackState
                val paused = playbackState != null && playbackState.state == PlaybackStateCompat.STATE_PAUSED
                EventBus.getDefault().post(EpisodeIdList(mEpisodes))
                EventBus.getDefault().post(PlaybackStartRequest(episodeId, paused))
            } else {
                EventBus.getDefault().post(EpisodeIdList(mEpisodes))
            }

            // clear the drag data
            mDragOriginPosition = RecyclerView.NO_POSITION
            // Resetting both keeps the next drag from reusing this drag's origin or target.
            mStickyDragToPosition = RecyclerView.NO_POSITION
            episodeViewHolder.showPlayNowOverlay(false)
        } else if (getItemViewType(toPosition) == TYPE_EPISODE) {
            // Dragging
            val episodeViewHolder = viewHolder as QueueEpisodeViewHolder

            Timber.d("drag update[from:$fromPosition to:$toPosition drop:$itemDropped origin:$mDragOriginPosition")
            // Can't drag above current or the one above it, but can drag below anything
            if (toPosition >= nowPlayingPosition || toPosition == mDragOriginPosition + 1) {
                // Only the row used for moving is clamped to 0; the sticky target keeps the raw
                // toPosition.
                val realToPosition = if (toPosition < 0) 0 else toPosition

                // Sticky "dragged to" position updated on move
                mStickyDragToPosition = toPosition

                // Make sure not to just be dragging back to the spot we started from
                val realFromPosition = getEpisodeIndexForPosition(fromPosition)
                val realToIndex = getEpisodeIndexForPosition(realToPosition)

                // A move to the row just below the origin counts as a return: the item goes back
                // to the origin's episode index and the view moves to the origin row.
                if (toPosition == mDragOriginPosition + 1) {
                    val model = mEpisodes.removeAt(realFromPosition)
                    mEpisodes.add(getEpisodeIndexForPosition(mDragOriginPosition), model)
                    notifyItemMoved(fromPosition, mDragOriginPosition)
                } else {
                    val model = mEpisodes.removeAt(realFromPosition)
                    mEpisodes.add(realToIndex, model)
                    notifyItemMoved(fromPosition, realToPosition)
                    // Header rows keep their positions, so any header the move passed is put back.
                    for (i in 0 until sectionmap.size()) {
                        // With headers at 0, 3 and 5 and nowPlayingPosition 4, dragging row 6 to
                        // row 4 shifts the header at 5 down to 6, so notifyItemMoved(6, 5) returns
                        // it. Headers lie strictly between target and source only on upward moves.
                        val key = sectionmap.keyAt(i)
                        if (key > realToPosition && key < fromPosition) {
                            notifyItemMoved(key + 1, key)
                        }
                    }
                }
                // The play-now overlay shows while the target is the now-playing row.
                episodeViewHolder.showPlayNowOverlay(realToPosition == nowPlayingPosition)

                // Sticky origin
                if (mDragOriginPosition == RecyclerView.NO_POSITION) {
                    mDragOriginPosition = fromPosition
                }
            }
        }
    }

    /**
     * The swiped row's episode is removed from mEpisodes, and a TimestampedCount carrying its id
     * and former index is posted before the row is removed from the view.
     */
    override fun onItemDismiss(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val realItemSwipedPosition = getEpisodeIndexForPosition(viewHolder.layoutPosition)
        val removedEpisode = mEpisodes.removeAt(realItemSwipedPosition)

        EventBus.getDefault().post(TimestampedCount(removedEpisode.id, realItemSwipedPosition))
        notifyItemRemoved(viewHolder.layoutPosition)
    }

    /**
     * Find the index of an episode with specified id.
     */
    private fun indexForEpisode(episodeId: Long, data: List<Episode>): Int {
        // Linear scan returning the first match, or NO_POSITION (-1).
        for (i in data.indices) {
            if (data[i].id == episodeId) {
                return i
            }
        }
        return RecyclerView.NO_POSITION
    }


    /**
     * Queue Episode item holder.
     */
    class QueueEpisodeViewHolder(itemView: View, touchHelper: ItemTouchHelper?) : EpisodeViewHolder(itemView, false, touchHelper, true) {
        /**
         * Overlay faded in while a drag targets the now-playing row.
         */
        @BindView(R.id.overlay_play_now)
        lateinit var mStartPlayingOverlay: ViewGroup
        /**
         * Shown only on history rows.
         */
        @BindView(R.id.overlay_heard)
        lateinit var mHeardOverlay: View
        /**
         * True while an overlay fade runs; both fades check it so one cannot start on top of
         * another.
         */
        var animating = false

        init {
            ButterKnife.bind(this, itemView)
        }

        /**
         * The drag handle appears only on rows that are neither playing nor history, in line with
         * the drag rules. A rollType of 1 hides all accessory views.
         */
        fun bindView(episode: Episode, playbackState: PlaybackStateCompat?, nowPlayingId: Long, inHistory: Boolean) {
            super.bindEpisode(episode, playbackState)

            if (episode.id != nowPlayingId && !inHistory) {
                showDragHandle()
            }

            if (inHistory) {
                mHeardOverlay.visibility = View.VISIBLE
            } else {
                mHeardOverlay.visibility = View.GONE
            }

            if (episode.rollType == 1) {
                hideAllAccessoryViews()
            }
        }

        /**
         * Fades in over 250 ms only when show is true, no fade runs and the overlay is GONE. The
         * fade-out branch runs whenever the first does not, the overlay is VISIBLE and no fade
         * runs. fillAfter keeps the final alpha; visibility becomes VISIBLE at fade-in start and
         * GONE at fade-out end.
         */
        fun showPlayNowOverlay(show: Boolean) {
            if (show && !this.animating && mStartPlayingOverlay.visibility == View.GONE) {
                val fadeInAnimation = AlphaAnimation(0f, 1f)
                fadeInAnimation.fillAfter = true
                fadeInAnimation.duration = 250
                fadeInAnimation.interpolator = LinearInterpolator()
                fadeInAnimation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        mStartPlayingOverlay.visibility = View.VISIBLE
                        animating = true
                    }

                    override fun onAnimationEnd(animation: Animation) {
                        animating = false
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                mStartPlayingOverlay.startAnimation(fadeInAnimation)
            } else if (!this.animating && mStartPlayingOverlay.visibility == View.VISIBLE) {
                val fadeOutAnimation = AlphaAnimation(1f, 0f)
                fadeOutAnimation.fillAfter = true
                fadeOutAnimation.duration = 250
                fadeOutAnimation.interpolator = LinearInterpolator()
                fadeOutAnimation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        animating = true
                    }

                    override fun onAnimationEnd(animation: Animation) {
                        animating = false
                        mStartPlayingOverlay.visibility = View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
                mStartPlayingOverlay.startAnimation(fadeOutAnimation)
            }
        }
    }

    /**
     * Section header holder.
     */
    class SectionHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView), SectionHeaderSpacingDecoration.EdgeSpacingMarker, SectionHeaderViewHolder {
        @BindView(R.id.header)
        lateinit var mHeading: TextView

        init {
            ButterKnife.bind(this, itemView)
        }

        /**
         * History headers are drawn at 60% opacity, others at full; holders are reused, so both
         * branches set alpha.
         */
        fun bindView(heading: SectionHeader, isHistory: Boolean) {
            bindView(heading)
            if (isHistory) {
                mHeading.alpha = 0.6f
            } else {
                mHeading.alpha = 1.0f
            }
        }

        override fun bindView(header: SectionHeader) {
            mHeading.text = header.title
        }
    }

    /**
     * Auto-play footer holder.
     */
    class AutoPlayFooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView), SectionHeaderSpacingDecoration.EdgeSpacingMarker {
        @BindView(R.id.title)
        lateinit var mTitle: TextView
        /**
         * Last source and content id loaded, so rebinding with the same values skips the lookup.
         */
        private var playbackSource = -1
        private var playbackContentId = -1L

        init {
            ButterKnife.bind(this, itemView)
        }

        /**
         * Tapping the play-queue view posts a ScreenOpenEvent.
         */
        @OnClick(R.id.play_queue)
        fun onPlayQueueClicked() {
            EventBus.getDefault().post(ScreenOpenEvent())
        }

        /**
         * Hidden unless show is true and contentId is not -1. New values start a lookup: source 4
         * loads a folder, 3 a podcast, and its title fills mTitle; any other source hides the
         * footer. A null result hides it and resets playbackContentId to -1 so the next bind tries
         * again.
         */
        fun bindView(playSource: Int, contentId: Long, show: Boolean) {
            if (show && contentId != -1L) {
                itemView.visibility = View.VISIBLE
                if (playbackSource != playSource || playbackContentId != contentId) {
                    playbackSource = playSource
                    playbackContentId = contentId
                    val context = itemView.context
                    when (playSource) {
                        4 -> {
                            FolderModel.getInstance(context).getFolder(contentId).compose(SchedulerTransformers.newThreadToMain()).subscribe(Action1 { folder ->
                                if (folder != null) {
                                    itemView.visibility = View.VISIBLE
                                    mTitle.text = context.getString(R.string.queue_auto_playing, folder.title)
                                } else {
                                    playbackContentId = -1L
                                    itemView.visibility = View.GONE
                                }
                            })
                        }
                        3 -> {
                            PodcastModel.create(context).getPodcast(contentId).compose(SchedulerTransformers.newThreadToMain()).subscribe(Action1 { podcast ->
                                if (podcast != null) {
                                    itemView.visibility = View.VISIBLE
                                    mTitle.text = context.getString(R.string.queue_auto_playing, podcast.title)
                                } else {
                                    playbackContentId = -1L
                                    itemView.visibility = View.GONE
                                }
                            }, Action1<Throwable> { error -> logExceptionToApp(error) })
                        }
                        else -> itemView.visibility = View.GONE
                    }
                }
            } else {
                itemView.visibility = View.GONE
            }

        }
    }
}
