/*
 * Binds one episode row in a cursor-backed list, and keeps its accessory buttons and equalizer in
 * step with the current media playback state. ButterKnife binds the views in init, and the click
 * handlers post events on the default EventBus, so the row never acts on playback itself.
 * Subclasses supply the episode and podcast ids through the abstract getters, and callers feed
 * data through the bind* methods rather than bindCursor. The caller sets mPlaybackStateCompat
 * before calling updatePlaybackViews or bindEpisodeRunTime, because both read it to decide whether
 * this row is the one being played.
 */
package com.bridabex.android.ui.adapter.objectcursors.viewholders

import android.database.Cursor
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Optional
import com.bridabex.android.R
import com.bridabex.android.helper.ImageHelper
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.helper.adjustSaturation
import com.bridabex.android.helper.formatDuration
import com.bridabex.android.helper.formatDurationRemaining
import com.bridabex.android.helper.formatShortPublishDateWithYear
import com.bridabex.android.helper.getStatusIcon
import com.bridabex.android.helper.makeGrayscale
import com.bridabex.android.helper.safeSetTextHtmlOrHide
import com.bridabex.android.model.HearmarksModel
import com.bridabex.android.ui.adapter.objectcursors.abstracts.ObjectCursorAdapter
import com.bridabex.android.event.EpisodeArtworkUpdate
import com.bridabex.android.event.PlayEvent
import com.bridabex.android.event.SeekPosition
import com.bridabex.android.event.TimestampHolder
import com.bridabex.android.util.SchedulerTransformers
import io.gresse.hugo.vumeterlibrary.VuMeterView
import org.greenrobot.eventbus.EventBus
import rx.functions.Action1

/**
 * mTouchHelper is only used to start drags from the drag handle, and mQueueButtonsOverride chooses
 * play/pause over share for the playing row in updatePlaybackViews.
 */
abstract class AbstractEpisodeViewHolder(itemView: View,
                                         internal val mPreferEpisodeImage: Boolean = false,
                                         private var mTouchHelper: ItemTouchHelper? = null,
                                         internal val mQueueButtonsOverride: Boolean = false)
    : ObjectCursorAdapter.ViewHolder(itemView) {

    /**
     * Not bound here, so it must be assigned before bindHeardState or bindDownloadIcon runs, or
     * Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var mDownloadStatusIcon: ImageView

    lateinit var mPublishedAt: TextView

    lateinit var mDuration: TextView

    /**
     * This and the other nullable view fields are null-checked at every use, so a layout may leave
     * any of them out.
     */
    @JvmField
    var mDescription: TextView? = null

    @JvmField
    var mPlayIcon: ImageButton? = null

    @JvmField
    var mPauseIcon: ImageButton? = null

    @JvmField
    var mShare: ImageButton? = null

    @JvmField
    var mEqualizerContainer: FrameLayout? = null

    @JvmField
    var mEqualizer: VuMeterView? = null

    @JvmField
    var mMenu: ImageButton? = null

    lateinit var mEpisodeTitle: TextView

    /**
     * Made non-clickable in init whenever mOuterContainer is already set at that point.
     */
    @BindView(R.id.episode_container)
    lateinit var mEpisodeContainer: ViewGroup

    @JvmField
    var mOuterContainer: ViewGroup? = null

    @BindView(R.id.small_hearmark_icon)
    lateinit var mSmallHearmarkIcon: ImageView

    @JvmField
    @BindView(R.id.drag_handle)
    var mDragHandle: ImageView? = null

    @BindView(R.id.podcast_art)
    lateinit var podcastArt: ImageView

    @BindView(R.id.separator)
    lateinit var mSeparator: TextView

    /**
     * Shared playback state read by hasPlaybackEpisode, isPlaybackRunning and bindEpisodeRunTime;
     * null means no row counts as playing.
     */
    var mPlaybackStateCompat: PlaybackStateCompat? = null
    var mPlaybackStateHasChanged: Boolean = false
    var mEpisodeHasChanged: Boolean = false
    var shouldRenderUnheard: Boolean = false
    /**
     * Computed once in init from the item view's tag, so changing the tag later does not update
     * it.
     */
    var mDarkModeEnabled: Boolean = false

    abstract fun getPodcastId(): Long

    abstract val episodeId: Long

    abstract fun getEpisodeType(): Int

    abstract fun getSourceEpisodeGuid(): String?

    abstract fun getSourcePodcastId(): Long?


    init {
        // Binding has to come first, because the listeners below use podcastArt and mDragHandle,
        // which only exist after binding.
        ButterKnife.bind(this, itemView)

        itemView.setOnClickListener { onItemClicked() }

        if (mDragHandle != null) {
            // The listener returns true for every touch event, so a drag starts on the first touch
            // instead of a long press, and the handle consumes the event.
            mDragHandle!!.setOnTouchListener { _, _ ->
                mTouchHelper?.startDrag(this)
                true
            }
        }

        if (mOuterContainer != null) {
            mEpisodeContainer.isClickable = false
        }

        podcastArt.setOnClickListener {
            // The listener calls the abstract getters only when clicked, after the subclass is
            // fully built; an id of -1 or episode type 1 suppresses the artwork event.
            if (getPodcastId() != -1L && getEpisodeType() != 1) {
                EventBus.getDefault().post(EpisodeArtworkUpdate(getPodcastId(), podcastArt))
            }
        }

        // the dark tag is compared by value
        mDarkModeEnabled = itemView.tag != null && itemView.tag == itemView.context.getString(R.string.view_tag_episode_dark)

        // Every holder starts out showing play until updatePlaybackViews runs.
        showPlay() // initial default
    }

    val isEpisodeTypeOne get() = getEpisodeType() == 1

    /**
     * Hides all five accessory controls at once, unlike the show* methods, which leave exactly one
     * visible.
     */
    fun hideAllAccessoryViews() {
        if (mPlayIcon != null) mPlayIcon!!.visibility = View.GONE
        if (mPauseIcon != null) mPauseIcon!!.visibility = View.GONE
        if (mShare != null) mShare!!.visibility = View.GONE
        if (mDragHandle != null) mDragHandle!!.visibility = View.GONE
        if (mMenu != null) mMenu!!.visibility = View.GONE
    }

    @Optional
    protected fun onDragHandleClick() {
        mTouchHelper?.startDrag(this)
    }

    @Optional
    protected fun onItemClicked() {
        // Rows of episode type 1 ignore taps, so no TimestampHolder event is posted for them.
        if (getEpisodeType() == 1) {
            return
        }
        EventBus.getDefault().post(TimestampHolder(episodeId))
    }

    @Optional
    protected open fun onMenuClick() {
        // no-op by default
    }

    /**
     * Posts exactly the same PlayEvent as onPlayClick, so any play-versus-pause decision is left
     * to the event's receiver.
     */
    @Optional
    protected fun onPauseClick() {
        EventBus.getDefault().post(PlayEvent(episodeId, getSourceEpisodeGuid(), getSourcePodcastId()))
    }

    @Optional
    protected fun onPlayClick() {
        EventBus.getDefault().post(PlayEvent(episodeId, getSourceEpisodeGuid(), getSourcePodcastId()))
    }

    @Optional
    protected fun onShareClick() {
        EventBus.getDefault().post(SeekPosition(episodeId))
    }

    open fun hasPlaybackEpisode(): Boolean {
        val episodeId = this.episodeId
        // An episode id of -1 never counts as the playback episode, even if the state's activeQueueItemId also
        // returns -1.
        return (episodeId != -1L && mPlaybackStateCompat != null && mPlaybackStateCompat!!.activeQueueItemId == episodeId)
    }

    open fun isPlaybackRunning(): Boolean {
        // Only STATE_PLAYING counts; paused or buffering states return false even for the active
        // episode.
        return mPlaybackStateCompat != null && mPlaybackStateCompat!!.state == PlaybackStateCompat.STATE_PLAYING
    }

    /**
     * Example: if this row is the active item and mQueueButtonsOverride is false, the share button
     * shows. If the override is true, pause shows while playing and play shows otherwise. Rows
     * that are not active always show play.
     */
    fun updatePlaybackViews() {
        val hasPlaybackEpisode = hasPlaybackEpisode()
        val isPlaying = isPlaybackRunning()
        // The equalizer is only touched when its container exists, and it is stopped whenever this
        // row is not the playback episode, so recycled rows do not keep animating.
        mEqualizerContainer?.let {
            if (hasPlaybackEpisode) {
                mEqualizerContainer!!.visibility = View.VISIBLE
                toggleEqualizer(isPlaying)
            } else {
                mEqualizerContainer!!.visibility = View.GONE
                toggleEqualizer(false)
            }
        }

        if (hasPlaybackEpisode) {
            if (mQueueButtonsOverride) {
                if (isPlaying) showPause() else showPlay()
            } else {
                showShare()
            }
        } else {
            showPlay()
        }
    }

    /**
     * Each show* method makes exactly one accessory control visible and hides the other four.
     */
    fun showDragHandle() {
        if (mPlayIcon != null) mPlayIcon!!.visibility = View.GONE
        if (mPauseIcon != null) mPauseIcon!!.visibility = View.GONE
        if (mShare != null) mShare!!.visibility = View.GONE
        if (mDragHandle != null) mDragHandle!!.visibility = View.VISIBLE
        if (mMenu != null) mMenu!!.visibility = View.GONE
    }

    fun showMenu() {
        if (mPlayIcon != null) mPlayIcon!!.visibility = View.GONE
        if (mPauseIcon != null) mPauseIcon!!.visibility = View.GONE
        if (mShare != null) mShare!!.visibility = View.GONE
        if (mDragHandle != null) mDragHandle!!.visibility = View.GONE
        if (mMenu != null) mMenu!!.visibility = View.VISIBLE
    }

    fun showPause() {
        if (mPlayIcon != null) mPlayIcon!!.visibility = View.GONE
        if (mPauseIcon != null) mPauseIcon!!.visibility = View.VISIBLE
        if (mShare != null) mShare!!.visibility = View.GONE
        if (mDragHandle != null) mDragHandle!!.visibility = View.GONE
        if (mMenu != null) mMenu!!.visibility = View.GONE
    }

    fun showPlay() {
        if (mPlayIcon != null) mPlayIcon!!.visibility = View.VISIBLE
        if (mPauseIcon != null) mPauseIcon!!.visibility = View.GONE
        if (mShare != null) mShare!!.visibility = View.GONE
        if (mDragHandle != null) mDragHandle!!.visibility = View.GONE
        if (mMenu != null) mMenu!!.visibility = View.GONE
    }

    fun showShare() {
        if (mPlayIcon != null) mPlayIcon!!.visibility = View.GONE
        if (mPauseIcon != null) mPauseIcon!!.visibility = View.GONE
        if (mShare != null) mShare!!.visibility = View.VISIBLE
        if (mDragHandle != null) mDragHandle!!.visibility = View.GONE
        if (mMenu != null) mMenu!!.visibility = View.GONE
    }

    fun updateHearmarkFlag() {
        // When hearmarks are disabled, the method returns without touching the icon, so the icon
        // keeps whatever visibility it had before.
        if (!UserPrefHelper.getInstance(mSmallHearmarkIcon.context).getHearmarksEnabled()) return
        // The count is loaded on a new thread and delivered on the main thread, so the icon
        // changes after this method has already returned.
        HearmarksModel.getInstance(itemView.context).getHearmarkCountForEpisode(episodeId)
                .compose(SchedulerTransformers.newThreadToMain())
                .subscribe(Action1<Int> { hearmarkCountForEpisode ->
                    if (hearmarkCountForEpisode > 0) {
                        mSmallHearmarkIcon.visibility = View.VISIBLE
                    } else mSmallHearmarkIcon.visibility = View.GONE
                })

    }

    private fun toggleEqualizer(running: Boolean) {
        if (mEqualizer != null) {
            // The true argument is passed through to the VuMeterView resume and stop calls.
            if (running) mEqualizer!!.resume(true) else mEqualizer!!.stop(true)
        }
    }

    /**
     * A heard episode (shouldRenderUnheard false) dims these views to alpha 0.55 and grayscales
     * the artwork; an unheard one restores full alpha and saturation 1.0.
     */
    fun bindHeardState() {
        val views = arrayOf<View?>(mDownloadStatusIcon, mPlayIcon, mEpisodeTitle,
                mDuration, mPublishedAt, mSeparator, podcastArt)

        if (shouldRenderUnheard) {
            for (v in views) {
                v?.let {
                    it.alpha = 1f
                }
            }
            mPlayIcon?.alpha = 1f
            mDescription?.alpha = 1f
            adjustSaturation(podcastArt, 1.0f)
        } else {
            for (v in views) {
                v?.let {
                    it.alpha = 0.55f
                }
            }
            mPlayIcon?.alpha = 0.55f
            mDescription?.alpha = 0.55f
            makeGrayscale(podcastArt)
        }
    }

    /**
     * Always throws, which forces callers to use the specific bind* methods instead of a cursor
     * bind.
     */
    override fun bindCursor(cursor: Cursor?) {
        throw IllegalAccessError("Wrong bind call")
    }

    fun bindPublishDate(pubDate: Long) {
        formatShortPublishDateWithYear(mPublishedAt, pubDate)
    }

    /**
     * Only dismissReason 7 shows time remaining; every other value shows the full duration.
     */
    fun bindEpisodeRunTime(duration: Long, progress: Long, dismissReason: Int) {
        when (dismissReason) {
            7 -> {
                var runtime = progress
                // For the episode in the playback state, the playback position replaces the stored progress. Integer
                // division truncates, so 90500 becomes 90.
                if (mPlaybackStateCompat != null && mPlaybackStateCompat!!.activeQueueItemId == episodeId) runtime = mPlaybackStateCompat!!.position / 1000
                // Example: a playback position of 90500 ms gives runtime 90, so the remaining time
                // is formatted from duration and 90.
                bindEpisodeTimeRemaining(duration, runtime)
            }
            else -> bindEpisodeDuration(duration)
        }
    }

    fun bindEpisodeArt(imageUrl: String?) {
        val builder = ImageHelper.newRequestBuilder(itemView.context)
        builder.into(podcastArt)
        builder.resize(128)
        builder.from(imageUrl)
        // Corners are rounded only when the tag equals "small"; the cast requires any non-null tag
        // to be a String.
        itemView.tag?.let { if ((it as String).contentEquals("small")) builder.roundCornersType(2) }
        builder.send()
    }

    fun bindEpisodeArtPlaceholder() {
        val builder = ImageHelper.newRequestBuilder(itemView.context)
        builder.into(podcastArt)
        builder.resize(128)
        builder.fromResource(R.drawable.rp_default_placeholder)
        // Same request as bindEpisodeArt, but it loads the bundled placeholder drawable instead of
        // a URL.
        itemView.tag?.let { if ((it as String).contentEquals("small")) builder.roundCornersType(2) }
        builder.send()
    }

    fun bindEpisodeDescription(description: String?) {
        mDescription?.safeSetTextHtmlOrHide(description)
    }

    fun bindEpisodeTitle(title: String?) {
        mEpisodeTitle.text = title
    }

    fun bindDownloadIcon(status: Int, darkMode: Boolean) {
        // The icon drawable depends on both the numeric status and the darkMode flag passed in,
        // not on mDarkModeEnabled.
        mDownloadStatusIcon.setImageDrawable(getStatusIcon(itemView.context, status, darkMode))
    }

    private fun bindEpisodeDuration(duration: Long) {
        formatDuration(mDuration, duration)
    }

    /**
     * progress is passed straight through; for the playing row, bindEpisodeRunTime replaces it
     * with the playback position in seconds first.
     */
    private fun bindEpisodeTimeRemaining(duration: Long, progress: Long) {
        formatDurationRemaining(mDuration, duration, progress)
    }

    companion object

}
