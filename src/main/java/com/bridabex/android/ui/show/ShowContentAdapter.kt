/*
 * Feeds a RecyclerView with a show's episodes in up to three sections: featured episodes,
 * call-to-action cards and all episodes, each preceded by a header row. The episode lists come
 * from EpisodeCursor wrappers and the CTAs from a list. Every update method ends in parseSections,
 * which recomputes header positions, finds the now-playing rows and refreshes the list. Adapter
 * positions are mapped back to data through getSectionIndexForPosition and getDataPosition, which
 * all id, type and bind lookups use. Swipes mark episodes heard or unheard or post a
 * PositionHolder event.
 */
package com.bridabex.android.ui.show

import android.content.Context
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.button.MaterialButton
import com.bridabex.android.R
import com.bridabex.android.database.objectcursors.EpisodeCursor
import com.bridabex.android.database.objectcursors.abstracts.ObjectCursor
import com.bridabex.android.event.ErrorDialogEvent
import com.bridabex.android.event.LoadingState
import com.bridabex.android.event.PositionHolder
import com.bridabex.android.event.SourceUrlHolder
import com.bridabex.android.helper.Callback
import com.bridabex.android.helper.DialogHelper
import com.bridabex.android.helper.ImageHelper
import com.bridabex.android.helper.IntentHelper
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.helper.formatPublishDateWithYear
import com.bridabex.android.helper.safeSetTextHtmlOrHide
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.sync.parser.metadata.CtaMetadata
import com.bridabex.android.ui.adapter.Marker as PlaybackAwareEpisodesAdapter
import com.bridabex.android.ui.adapter.objectcursors.viewholders.CursorEpisodeViewHolder as EpisodeObjCursorViewHolder
import com.bridabex.android.ui.view.recycler.SectionHeader
import com.bridabex.android.ui.view.recycler.SectionItem as SectionHeaderViewHolder
import com.bridabex.android.ui.view.recycler.itemDecorations.OptionalDividerItemDecoration
import com.bridabex.android.ui.view.swipe.SwipeItemTouchHelperCallback
import com.bridabex.android.util.SchedulerTransformers

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView

import org.greenrobot.eventbus.EventBus

/**
 * Serves at once as the playback-aware episodes adapter, the fast-scroll sectioned adapter and the
 * swipe/move target for the recycler it is given.
 */
class ShowContentAdapter(recycler: RecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), PlaybackAwareEpisodesAdapter,
        FastScrollRecyclerView.SectionedAdapter, SwipeItemTouchHelperCallback.ItemTouchHelperAdapter,
        SwipeItemTouchHelperCallback.ItemTouchHelperMovementAdapter {
    /**
     * Each pair holds the adapter position of a section's header row together with the header.
     * Entries are added in ascending position order, which getSectionIndexForPosition relies on.
     * Titles double as section keys, and 'ctas_do_not_display' marks the CTA section, whose header
     * is collapsed.
     */
    private val sections: MutableList<Pair<Int, SectionHeader>> = mutableListOf()
    private val ctaList = arrayListOf<CtaMetadata>()
    /**
     * Written as a side effect of getItemCount and read by getItemViewType. While it is true,
     * every row is a loading placeholder.
     */
    private var isEmpty = true
    /**
     * -1 means nothing is playing. Holders' episode ids are compared against this value to block
     * swiping the playing episode.
     */
    override var nowPlayingId: Long = -1L
    override var playbackState: PlaybackStateCompat? = null
    private var allEpisodesCursor: EpisodeCursor? = null
    private var featuredEpisodesCursor: EpisodeCursor? = null
    private var shouldShowFeatured = true
    /**
     * Adapter positions of the now-playing episode in the featured and all-episode sections, or -1
     * when it is absent. Both are filled by findNowPlayingPosition.
     */
    private var nowPlayingFeaturedPos = -1
    private var nowPlayingAllPos = -1

    /**
     * Constructing the adapter also installs it: it attaches swipe handling, sets itself as the
     * recycler's adapter with a vertical LinearLayoutManager and adds the divider decoration.
     */
    init {
        // With stable ids, getItemId must keep rows apart, which is why featured, CTA and loading
        // rows get offset negative ids.
        this.setHasStableIds(true)
        SwipeItemTouchHelperCallback.attach(recycler, this)
        val context = recycler.context
        recycler.adapter = this
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.addItemDecoration(OptionalDividerItemDecoration(context, 1, null))
    }

    /**
     * A linear scan is enough, since sections holds at most three entries.
     */
    private fun isSectionHeadingPosition(position: Int) = sections.any{ it.first == position }

    /**
     * Header positions are laid out cumulatively. With 3 featured episodes and 2 CTAs, the
     * featured header sits at 0, the CTA header at 1 + 3 = 4 and the all-episodes header at 5 + 2
     * = 7, so all-episode rows start at 8. The all-episodes header is added even when there is no
     * cursor.
     */
    private fun parseSections() {
        sections.clear()
        var newSectionPositionIndex = 0
        var sectionItemCount = 0

        val f = featuredEpisodesCursor
        // The featured section appears only when it is enabled and non-empty, the same rule
        // findNowPlayingPosition uses when counting rows.
        if (shouldShowFeatured && f != null && f.count > 0) {
            sections.add(Pair(newSectionPositionIndex, SectionHeader("Featured Episodes")))
            newSectionPositionIndex = sections.last().first + 1
            sectionItemCount = f.count
        }

        if (ctaList.size > 0) {
            sections.add(Pair(newSectionPositionIndex + sectionItemCount, SectionHeader("ctas_do_not_display")))
            newSectionPositionIndex = sections.last().first + 1
            sectionItemCount = ctaList.size
        }

        sections.add(Pair(newSectionPositionIndex+sectionItemCount, SectionHeader("All Episodes")))

        // The now-playing positions depend on the new layout, so they are recomputed before the
        // full refresh.
        findNowPlayingPosition()
        notifyDataSetChanged()
    }

    /**
     * The first non-null cursor is wrapped once, and later calls swap the raw cursor inside the
     * same wrapper. A null cursor arriving before any wrapper exists only triggers a re-parse.
     */
    fun updateFeaturedEpisodeCursor(cursor: Cursor?) {
        val f = featuredEpisodesCursor
        if (f == null) {
            if (cursor != null) {
                featuredEpisodesCursor = ObjectCursor.create(EpisodeCursor::class.java, cursor) as EpisodeCursor
            }
        } else {
            f.swapRawCursor(cursor)
        }
        parseSections()
    }

    /**
     * Also records whether the list is empty. With no data at all it reports 10 rows, all shown as
     * loading placeholders. Otherwise it adds one row per header; for example, 3 featured + 2 CTAs
     * + 20 episodes + 3 headers = 28.
     */
    override fun getItemCount(): Int {
        var count = 0

        if (shouldShowFeatured) {
            count += featuredEpisodesCursor?.count ?: 0
        }

        count += ctaList.size
        count += allEpisodesCursor?.count ?: 0

        if (count == 0) {
            isEmpty = true
            count = 10
        } else {
            isEmpty = false
            count += sections.size // Adds one for each section
        }
        return count
    }

    /**
     * Ids fall into separate ranges. Headers use SectionHeader.hash. CTA rows count down from -10
     * (first -10, second -11). Loading rows count down from -5 (position 0 gives -5, position 9
     * gives -14). Episodes use their cursor id. Loading rows appear only when there is no data at
     * all, so they never sit beside CTA rows.
     */
    override fun getItemId(position: Int): Long {
        val id: Long
        when (getItemViewType(position)) {
            ViewType.TYPE_HEADER -> id = sections[getSectionIndexForPosition(position)].second.hash

            ViewType.TYPE_CTA -> id = (-10 - getDataPosition(position)).toLong()

            ViewType.TYPE_LOADING -> id = (-5 - position).toLong()

            else -> {
                val dataPosition = getDataPosition(position)
                val episodeCursor = getCursorForPosition(position)
                episodeCursor!!.move(dataPosition)
                id = episodeCursor.id

                val sectionIndex = getSectionIndexForPosition(position)

                // If it's in a featured section, make sure the IDs are unique
                if("Featured Episodes" == sections[sectionIndex].second.title){
                    // The same episode can be listed in both sections, so featured rows use -100 -
                    // id; episode 42 becomes -142.
                    return -100 - id
                }
            }
        }

        return id
    }

    /**
     * Relies on isEmpty from the latest getItemCount call. To read refStatus, the episode cursor
     * is moved to the row and stays positioned there.
     */
    override fun getItemViewType(position: Int): Int {
        return if (isEmpty) {
            ViewType.TYPE_LOADING
        } else if(isSectionHeadingPosition(position)){
            ViewType.TYPE_HEADER
        } else {
            val sectionIndex = getSectionIndexForPosition(position)
            val sectionTitle = sections[sectionIndex].second.title
            if ("ctas_do_not_display" == sectionTitle) {
                ViewType.TYPE_CTA
            } else {
                val dataPosition = getDataPosition(position)
                val episodeCursor = getCursorForPosition(position)
                episodeCursor!!.move(dataPosition)
                // -1: a plain episode, anything else is a reference
                if (episodeCursor.refStatus == -1)
                    ViewType.TYPE_EPISODE
                else
                    ViewType.TYPE_REFERENCE
            }
        }
    }

    /**
     * Partial rebinds react only to a PlaybackStateCompat payload, as sent by updatePlaybackState,
     * and other payloads are ignored. An empty payload list falls back to a full bind.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(viewHolder, position, payloads)
            return
        }
        // Only the first payload is examined.
        val p = payloads[0]

        when {
            p is PlaybackStateCompat && viewHolder is EpisodeReferenceHolder -> {
                val dataPosition = getDataPosition(position)
                val episodeCursor = getCursorForPosition(position)
                episodeCursor!!.move(dataPosition)
                viewHolder.bindWithPlaybackState(episodeCursor, playbackState)
            }

            p is PlaybackStateCompat && viewHolder is EpisodeObjCursorViewHolder -> {
                val dataPosition = getDataPosition(position)
                val episodeCursor = getCursorForPosition(position)
                episodeCursor!!.move(dataPosition)
                viewHolder.bindWithPlaybackState(episodeCursor, playbackState)
            }
        }
    }

    /**
     * Each view type maps to a layout through getViewForType and to a holder class here. Any
     * unmatched type becomes a section header.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(getViewForType(viewType), parent, false)
        return when(viewType)  {
            ViewType.TYPE_CTA -> CtaViewHolder(view)
            ViewType.TYPE_EPISODE -> EpisodeObjCursorViewHolder(view, true)
            ViewType.TYPE_REFERENCE -> EpisodeReferenceHolder(view)
            ViewType.TYPE_LOADING -> LoadingViewHolder(view)
            else -> SectionViewHolder(view)
        }
    }

    private fun getViewForType(viewType: Int): Int {
        return when (viewType) {
            ViewType.TYPE_CTA -> R.layout.item_show_call_to_action
            ViewType.TYPE_EPISODE -> R.layout.item_episode_large
            ViewType.TYPE_REFERENCE -> R.layout.item_episode_playlist
            ViewType.TYPE_LOADING -> R.layout.item_episode_small_loading
            else -> R.layout.item_show_section_header
        }
    }

    /**
     * Returns null for the CTA section, so callers use it only for episode rows.
     */
    private fun getCursorForPosition(position: Int): EpisodeCursor? {
        val sectionIndex = getSectionIndexForPosition(position)
        return when(sections[sectionIndex].second.title){
            "Featured Episodes" -> featuredEpisodesCursor
            "All Episodes" -> allEpisodesCursor
            else -> null
        }
    }

    /**
     * @return the position in this section's cursor data
     */
    private fun getDataPosition(position: Int): Int {
        // For example, with the CTA header at 4, position 5 maps to CTA index 0 and position 6 to
        // index 1.
        val sectionIndex = getSectionIndexForPosition(position)
        val sectionPosition = sections[sectionIndex].first

        // Subtract the section position, and then subtract one more for the header
        return position - (sectionPosition + 1)
    }

    /**
     * Empties both wrappers' raw cursors before dropping them. Later update calls will create new
     * wrappers.
     */
    fun destroy(){
        allEpisodesCursor?.swapRawCursor(null)
        featuredEpisodesCursor?.swapRawCursor(null)
        allEpisodesCursor = null
        featuredEpisodesCursor = null
    }

    /**
     * Fast-scroll popups get an empty label for every position.
     */
    override fun getSectionName(position: Int): String {
        return ""
    }

    /**
     * Dragging is disabled for every row.
     */
    override fun canDragDown(viewHolder: RecyclerView.ViewHolder) = false

    override fun canDragUp(viewHolder: RecyclerView.ViewHolder) = false

    /**
     * Only episode rows may be swiped, and not the row of the episode currently playing.
     */
    override fun canSwipeLeft(viewHolder: RecyclerView.ViewHolder): Boolean {
        return when {
            viewHolder is EpisodeObjCursorViewHolder -> viewHolder.episodeId != nowPlayingId
            viewHolder is EpisodeReferenceHolder -> viewHolder.episodeId != nowPlayingId
            else -> false
        }
    }

    override fun canSwipeRight(viewHolder: RecyclerView.ViewHolder): Boolean {
        return when {
            viewHolder is EpisodeObjCursorViewHolder -> viewHolder.episodeId != nowPlayingId
            viewHolder is EpisodeReferenceHolder -> viewHolder.episodeId != nowPlayingId
            else -> false
        }
    }

    override fun onItemMove(viewHolder: RecyclerView.ViewHolder, fromPosition: Int, toPosition: Int, itemDropped: Boolean) {
    }

    /**
     * Reference holders pass this cast because they extend EpisodeObjCursorViewHolder. Swipes on
     * other rows are already refused by canSwipeLeft and canSwipeRight.
     */
    override fun onItemDismiss(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        val episodeViewHolder = viewHolder as EpisodeObjCursorViewHolder
        // The item stays in the list, so rebinding the row brings the swiped view back into place.
        notifyItemChanged(episodeViewHolder.adapterPosition)
        // Swiping toward start toggles the heard state on a new thread. On success it posts
        // LoadingState(false); failures are logged.
        if(direction == ItemTouchHelper.START){
            if(episodeViewHolder.shouldRenderUnheard){
                EpisodeModel.get(viewHolder.itemView.context).setEpisodeManuallyHeard(episodeViewHolder.episodeId)
                        .compose(SchedulerTransformers.newThreadToMain())
                        .subscribe({ EventBus.getDefault().post(LoadingState(false)) },
                                { e -> timber.log.Timber.w(e, "Error in swipe to mark as heard") })
            } else {
                EpisodeModel.get(viewHolder.itemView.context).setEpisodeUnheard(episodeViewHolder.episodeId)
                        .compose(SchedulerTransformers.newThreadToMain())
                        .subscribe({ EventBus.getDefault().post(LoadingState(false)) },
                                { e -> timber.log.Timber.w(e, "Error in swipe to mark as heard") })
            }
        } else if(direction == ItemTouchHelper.END){
            // Swiping toward end posts a PositionHolder right away when analytics is enabled or
            // the episode is not of type one. Otherwise the same event is posted only after the
            // user confirms the dialog.
            if(UserPrefHelper.getInstance(viewHolder.itemView.context).isAnalyticsEnabled || !episodeViewHolder.isEpisodeTypeOne){
                EventBus.getDefault().post(PositionHolder(episodeViewHolder.episodeId))
            } else {
                DialogHelper.showToHeardDialog(viewHolder.itemView.context, object : Callback {
                    override fun run() {
                        EventBus.getDefault().post(PositionHolder(episodeViewHolder.episodeId))
                    }
                }, episodeViewHolder.title)
            }
        }
    }

    /**
     * When the playing episode changes, the highlighted rows move, so positions are recomputed and
     * the whole list refreshed. A state change for the same episode only rebinds the cached rows,
     * passing the state as a payload to the partial onBindViewHolder.
     */
    override fun updatePlaybackState(playbackState: PlaybackStateCompat?) {
        this.playbackState = playbackState
        allEpisodesCursor?.playbackState = playbackState
        featuredEpisodesCursor?.playbackState = playbackState
        // A null state counts as nothing playing.
        val episodeId = playbackState?.activeQueueItemId ?: -1L
        if (this.nowPlayingId != episodeId) {
            this.nowPlayingId = episodeId
            this.findNowPlayingPosition()
            notifyDataSetChanged()
        } else {
            if (nowPlayingFeaturedPos != -1 ){
                notifyItemChanged(nowPlayingFeaturedPos, playbackState)
            }
            if (nowPlayingAllPos != -1 ){
                notifyItemChanged(nowPlayingAllPos, playbackState)
            }
        }
    }

    /**
     * Toggling the featured section shifts every later header, so the sections are rebuilt.
     */
    fun updateShouldShowFeatured(shouldShow: Boolean) {
        this.shouldShowFeatured = shouldShow
        parseSections()
    }

    /**
     * Replaces the CTA list. When tipping is enabled, the podcast title is not blank and a context
     * is given, a tip CTA is inserted at index 0, so it becomes the first card.
     */
    fun updatePodcastCtas(ctas: List<CtaMetadata>, tippingEnabled: Boolean, podcastTitle: String?, context: Context?) {
        this.ctaList.clear()
        this.ctaList.addAll(ctas)

        if (tippingEnabled && !(podcastTitle.isNullOrBlank()) && context != null) {
            val ctaMetadata = CtaMetadata("", context.getString(R.string.tip_cta_title, podcastTitle))
            // Its type 'tip' selects both the financial icon and the click behaviour in
            // CtaViewHolder.
            val ctaAction = CtaMetadata.CtaActionMetadata("tip", "positive", "rp://launch_tip", context.getString(R.string.tip_cta_action))
            ctaMetadata.actions.add(ctaAction)
            this.ctaList.add(0, ctaMetadata)
        }
        parseSections()
    }

    fun updateAllEpisodeCursor(cursor: Cursor?) {
        val a = allEpisodesCursor
        if (a == null) {
            if (cursor != null) {
                allEpisodesCursor = ObjectCursor.create(EpisodeCursor::class.java, cursor) as EpisodeCursor
            }
        } else {
            a.swapRawCursor(cursor)
        }
        parseSections()
    }

    /**
     * Must mirror the layout built by parseSections. Example: 3 featured episodes, 2 CTAs and the
     * playing episode at cursor position 0 in All gives headers = (3 + 1) + (2 + 1) = 7, so
     * nowPlayingAllPos = 7 + 0 + 1 = 8, the first row after the all-episodes header. A featured
     * hit at cursor position 2 gives row 3.
     */
    override fun findNowPlayingPosition() {
        // Adapter positions of the now playing episode in the featured and all sections
        var headers = 0

        if (shouldShowFeatured) {
            val f = featuredEpisodesCursor
            if (f != null) {
                val pos = f.getCurrentPosition()
                if (pos != -1) {
                    nowPlayingFeaturedPos = pos + 1
                } else{
                    nowPlayingFeaturedPos = -1
                }
                // The featured section is only shown when it has items
                headers = if (f.count > 0) f.count + 1 else 0
            }
        } else {
            nowPlayingFeaturedPos = -1
        }

        if (ctaList.size != 0) {
            headers += ctaList.size+1
        }

        val a = allEpisodesCursor
        if (a != null) {
            val pos = a.getCurrentPosition()
            nowPlayingAllPos = if (pos != -1) {
                headers + pos + 1
            } else {
                -1
            }
        }
    }

    /**
     * Full bind: headers get their SectionHeader, CTA rows their list entry, and episode rows the
     * cursor moved to that row plus the latest playback state. Loading rows bind nothing.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            holder is SectionViewHolder -> {
                val sectionIndex = getSectionIndexForPosition(position)
                holder.bindView(sections[sectionIndex].second)
            }
            holder is CtaViewHolder -> {
                val dataPosition = getDataPosition(position)
                holder.bindView(ctaList[dataPosition])
            }
            holder is EpisodeReferenceHolder -> {
                val dataPosition = getDataPosition(position)
                val episodeCursor = getCursorForPosition(position)
                episodeCursor!!.move(dataPosition)
                holder.bindWithPlaybackState(episodeCursor, playbackState)
            }
            holder is EpisodeObjCursorViewHolder -> {
                val dataPosition = getDataPosition(position)
                val episodeCursor = getCursorForPosition(position)
                episodeCursor!!.move(dataPosition)
                holder.bindWithPlaybackState(episodeCursor, playbackState)
            }
        }
    }

    // Returns the NDX of the section that the position falls under
    private fun getSectionIndexForPosition(position: Int): Int {
        // Picks the last section whose header position is at or before the given position. With
        // headers at 0, 4 and 7, position 5 gives 1 and position 9 gives 2. Returns -1 when
        // sections is empty or the position comes before the first header.
        var ndx = -1
        sections.forEachIndexed { i, h ->
            if(position >= h.first){
                if(i<sections.size-1 && position < sections[i+1].first || i == sections.size-1){
                    ndx = i
                }
            }
        }
        return ndx
    }

    inner class SectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), SectionHeaderViewHolder {
        @JvmField var root: ViewGroup? = null
        @JvmField var icon: ImageView? = null
        @JvmField var title: TextView? = null

        /**
         * Holders are recycled across sections, so both parameter sets are kept and one is
         * reapplied for each known title in bindView.
         */
        private val defaultLP = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        /**
         * Zero height collapses the CTA section header, so the cards appear without a visible
         * heading.
         */
        private val hiddenLP = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)

        init {
            ButterKnife.bind(this, itemView)
        }

        override fun bindView(header: SectionHeader) {
            val sectionTitle = header.title
            when (sectionTitle) {
                "Featured Episodes" -> {
                    root!!.layoutParams = defaultLP
                    title!!.text = sectionTitle
                    icon!!.setImageResource(R.drawable.ic_featured)
                }
                "All Episodes" -> {
                    root!!.layoutParams = defaultLP
                    title!!.text = sectionTitle
                    icon!!.setImageResource(R.drawable.ic_episodes)
                }
                "ctas_do_not_display" -> {
                    root!!.layoutParams = hiddenLP
                }
            }
        }
    }

    /**
     * Placeholder rows shown while there is no data; their content comes entirely from the layout.
     */
    inner class LoadingViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class CtaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), OptionalDividerItemDecoration.NoDivider {
        /**
         * Only the first action of the bound CTA. onActionButtonClick reads it, so a click before
         * any bind does nothing.
         */
        private var ctaAction: CtaMetadata.CtaActionMetadata? = null
        @JvmField var subtitle: TextView? = null
        @JvmField var actionButton: MaterialButton? = null

        init {
            ButterKnife.bind(this, itemView)
        }

        /**
         * Non-null accessor used from the image-load callback.
         */
        fun getActionButton(): MaterialButton {
            return actionButton!!
        }

        /**
         * Tip actions post an ErrorDialogEvent instead of opening a link. Every other action opens
         * its url in a Chrome custom tab.
         */
        fun onActionButtonClick() {
            ctaAction?.apply {
                if (type == "tip") {
                    EventBus.getDefault().post(ErrorDialogEvent())
                } else {
                    IntentHelper.openStandardChromeTab(actionButton!!.context, url)
                }
            }
        }

        /**
         * Shows the CTA text and, when the CTA has actions, puts the first action's label on the
         * button. CTAs without actions hide the button.
         */
        fun bindView(podcastCta: CtaMetadata) {
            subtitle!!.text = podcastCta.text
            if (podcastCta.actions.isNotEmpty()) {
                actionButton!!.visibility = View.VISIBLE
                ctaAction = podcastCta.actions[0]
                actionButton!!.text = ctaAction?.label

                // Tip and financial actions use a bundled icon. Any other type loads a remote icon
                // named after the type, sized to the extra-small button dimension, and sets it as
                // the button's left drawable once ready.
                if (ctaAction?.type == "tip" ||
                        ctaAction?.type == "financial") {
                    val drawable = ResourcesCompat.getDrawable(actionButton!!.context.resources, R.drawable.ic_cta_financial, null)
                    actionButton!!.icon = drawable
                } else {
                    val urlRequestBuilder = ImageHelper.newRequestBuilder(actionButton!!.context)
                    urlRequestBuilder.into(object : SimpleTarget<Drawable>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            getActionButton().setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null)
                        }
                    })
                    urlRequestBuilder.resizeDimen(R.dimen.button_size_xsmall)
                    val ctaImageUrl = StringBuilder().apply {
                        append("https://cdn.example/icons/android/cta/").append(ctaAction?.type).append(".png")
                    }.toString()
                    urlRequestBuilder.from(ctaImageUrl)
                    urlRequestBuilder.send()
                }
            } else {
                actionButton!!.visibility = View.GONE
            }
        }
    }

    /**
     * Row for an episode reference. It adds when the reference was added, its commentary and its
     * tags, and shows a loading view until the reference is resolved.
     */
    inner class EpisodeReferenceHolder(itemView: View) : EpisodeObjCursorViewHolder(itemView) {
        @JvmField var mAddedAt: TextView? = null
        @JvmField var mCommentary: TextView? = null
        @JvmField var mTags: TextView? = null
        @JvmField var mEpisodeView: View? = null
        @JvmField var mLoading: View? = null

        init {
            ButterKnife.bind(this, itemView)
        }

        /**
         * Reads srcAddedAt with a non-null assertion, so reference rows require that value to be
         * set.
         */
        override fun bindWithPlaybackState(objectCursor: ObjectCursor, playbackState: PlaybackStateCompat?) {
            val episodeCursor = objectCursor as EpisodeCursor
            formatPublishDateWithYear(mAddedAt!!, episodeCursor.srcAddedAt!!, itemView.context.getString(R.string.added_on))
            mCommentary!!.safeSetTextHtmlOrHide(episodeCursor.refDescription)
            if (episodeCursor.tags.size > 0) {
                mTags!!.visibility = View.VISIBLE
                val tagsBuilder = StringBuilder()
                val tags = episodeCursor.tags
                var n = 0
                val N = tags.size

                // Each tag becomes '#tag ', so tags a and b render as '#a #b '.
                while (n < N) {
                    tagsBuilder.append("#").append(tags[n]).append(" ")
                    ++n
                }

                mTags!!.text = tagsBuilder.toString()
            } else {
                mTags!!.visibility = View.GONE
            }

            // 0: the reference has not been resolved yet
            if (episodeCursor.refStatus == 0) {
                // Unresolved references hide the episode layout and request their source feed
                // through a SourceUrlHolder event. The parent bind is skipped, so the episode
                // views keep whatever this holder last showed.
                mEpisodeView!!.visibility = View.GONE
                mLoading!!.visibility = View.VISIBLE
                val refFeedUrl = episodeCursor.refFeedUrl
                if (refFeedUrl != null) {
                    EventBus.getDefault().post(SourceUrlHolder(refFeedUrl))
                }
                timber.log.Timber.d("Episode needs to be resolved, %d", episodeCursor.id)
            } else {
                // Resolved references bind the episode normally and replace the loading view with
                // it.
                super.bindWithPlaybackState(objectCursor, playbackState)
                mEpisodeView!!.visibility = View.VISIBLE
                mLoading!!.visibility = View.GONE
                timber.log.Timber.d("Resolved, %d", episodeCursor.id)
            }
        }
    }

    /**
     * View type ids shared by getItemViewType, onCreateViewHolder and getViewForType. Any value
     * other than 1 through 4 is treated as a header.
     */
    companion object {
        private object ViewType {
            const val TYPE_HEADER = 0
            const val TYPE_CTA = 1
            const val TYPE_EPISODE = 2
            const val TYPE_REFERENCE = 3
            const val TYPE_LOADING = 4
        }
    }

}
