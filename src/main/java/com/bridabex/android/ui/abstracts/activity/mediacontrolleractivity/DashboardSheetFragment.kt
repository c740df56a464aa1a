/*
 * Drives a bottom sheet that switches between a collapsed mini player and a three-page now-playing
 * pager. Playback state and metadata arrive through the MediaControllerFragment overrides. Those
 * overrides bind the mini player's buttons, progress bar, loading spinner and album art, and pass
 * the same data on to the pager adapter. The host reports sheet movement through
 * updateSheetSlideOffset, which fades and swaps the mini player and toolbar and may show
 * onboarding sheets for the current page. Button taps and other UI signals travel over EventBus,
 * registered from onStart to onStop. onCreateView must run before any binding, because it assigns
 * the lateinit helpers and the adapter.
 */
package com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.transition.Slide
import android.transition.TransitionManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.google.android.material.snackbar.Snackbar
import com.bridabex.android.R
import com.bridabex.android.analytics.AnalyticsHelper
import com.bridabex.android.helper.AnimationUtils
import com.bridabex.android.helper.AppPrefHelper
import com.bridabex.android.helper.Callback
import com.bridabex.android.helper.DialogHelper
import com.bridabex.android.helper.ImageHelper
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.helper.disableView
import com.bridabex.android.helper.enableView
import com.bridabex.android.helper.getColorResource
import com.bridabex.android.helper.getStatusBarHeight
import com.bridabex.android.model.HearmarksModel
import com.bridabex.android.playback.queue.QueueManager as QueueService
import com.bridabex.android.ui.abstracts.MediaControllerFragment
import com.bridabex.android.ui.dialogs.OnboardingNotificationsSheet
import com.bridabex.android.event.ActionItem
import com.bridabex.android.event.CountHolder
import com.bridabex.android.event.FeedRefreshEvent
import com.bridabex.android.event.MiniPlayerShowLoadingEvent
import com.bridabex.android.event.ShareSheetEvent
import com.bridabex.android.event.Timestamp
import com.bridabex.android.ui.show.ShowActivity
import com.bridabex.android.util.SchedulerTransformers
import com.viewpagerindicator.CirclePageIndicator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Also listens for preference changes so the seek button icons follow the user's chosen skip
 * increments.
 */
@Suppress("UNUSED_PARAMETER")
class DashboardSheetFragment : MediaControllerFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Collapsed bar; its alpha falls as the sheet opens and it is hidden once the sheet is fully
     * expanded.
     */
    @BindView(R.id.mini_player)
    internal lateinit var mMiniPlayer: ViewGroup
    @BindView(R.id.mini_player_art)
    internal lateinit var mMiniPlayerAlbumArt: ImageView
    @BindView(R.id.mini_player_rewind)
    internal lateinit var mMiniPlayerRewind: ImageButton
    @BindView(R.id.mini_player_play)
    internal lateinit var mMiniPlayerPlay: ImageButton
    @BindView(R.id.mini_player_pause)
    internal lateinit var mMiniPlayerPause: ImageButton
    @BindView(R.id.mini_player_fastforward)
    internal lateinit var mMiniPlayerFastForward: ImageButton
    @BindView(R.id.mini_player_next)
    internal lateinit var mMiniPlayerNext: ImageButton
    @BindView(R.id.button_close_now_playing)
    internal lateinit var mClose: ImageButton
    /**
     * Shares its slot with mMiniPlayerLoading; bindPlayerLoadingState makes exactly one of the two
     * visible.
     */
    @BindView(R.id.mini_player_progress)
    internal lateinit var mMiniPlayerProgress: ProgressBar
    @BindView(R.id.mini_player_loading)
    internal lateinit var mMiniPlayerLoading: ProgressBar
    @BindView(R.id.now_playing_toolbar)
    internal lateinit var mNowPlayingToolbar: ViewGroup
    /**
     * Holds pages 0 to 2; onCreateView selects page 1, and showQueueTab jumps to page 0.
     */
    @BindView(R.id.now_playing_pager)
    internal lateinit var mPager: ViewPager
    @BindView(R.id.now_playing_snack_bar)
    internal lateinit var mNowPlayingSnackBar: CoordinatorLayout
    @BindView(R.id.now_playing_page_indicator)
    internal lateinit var mPageIndicator: CirclePageIndicator
    @BindView(R.id.title_text)
    internal lateinit var mTitle: TextView
    private lateinit var appPrefHelper: AppPrefHelper
    private lateinit var userPrefHelper: UserPrefHelper
    private lateinit var fragmentPlayerAdapter: MediaControllerPagerAdapter
    /**
     * Set at the exact sheet ends by updateSheetSlideOffset and by the expand and collapse
     * thresholds; it picks the snackbar parent and gates onboarding sheets.
     */
    @get:JvmName("isNowPlayingExpanded")
    var mNowPlayingExpanded: Boolean = false
    /**
     * While true, a loading indicator requested by MiniPlayerShowLoadingEvent wins over
     * playback-state binding until a connecting or buffering state clears it.
     */
    private var mStationSyncIntermediateOverride: Boolean = false
    /**
     * Last offset seen, stored after both handlers run, so the expand handler can compare against
     * the previous value.
     */
    private var mSheetOffset: Float = 0.toFloat()
    /**
     * Whole seconds of the last reported position; stays -1 until the first playback state
     * arrives.
     */
    private var mPlayPosition: Long = -1

    val playPosition: Long
        get() = mPlayPosition

    /**
     * Each transport tap only posts a CountHolder with a distinct code (1 play, 2 next, 3 rewind,
     * 4 fast-forward); this fragment does not act on these itself.
     */
    @OnClick(R.id.mini_player_play)
    fun onPlayClick() {
        EventBus.getDefault().post(CountHolder(1))
    }

    @OnClick(R.id.mini_player_next)
    fun onPlayNextClick() {
        EventBus.getDefault().post(CountHolder(2))
    }

    @OnClick(R.id.mini_player_rewind)
    fun onSkipBackClick() {
        EventBus.getDefault().post(CountHolder(3))
    }

    @OnClick(R.id.mini_player_fastforward)
    fun onSkipForwardClick() {
        EventBus.getDefault().post(CountHolder(4))
    }

    /**
     * Offers an edit action on the "hearmark added" snackbar that opens a description dialog. On
     * save, the description is stored on a new thread and the result is handled on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHearmarkAddedEvent(event: Timestamp) {
        showSnackWithAction(R.string.toast_add_hearmark,
                R.string.toast_edit_hearmark,
                object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        // Inflated without a parent because the dialog helper receives and hosts
                        // this view.
                        val dialogView = LayoutInflater.from(context).inflate(R.layout.view_edit_hearmark, null)
                        val text = dialogView.findViewById<EditText>(R.id.input)
                        val saveButton = dialogView.findViewById<Button>(R.id.save)

                        // The save path is the first callback; NoOpCallback fills the other
                        // callback slot so that path does nothing.
                        DialogHelper.showEditDialog(context!!,
                                object : Callback {
                                    override fun run() {
                                        val description = text.text.toString()
                                        HearmarksModel.getInstance(context!!)
                                                .updateHearmarkDescription(event.hearmarkId, description)
                                                .compose(SchedulerTransformers.newThreadToMain())
                                                .subscribe({ success ->
                                                    if (success!!) {
                                                        // On success, listeners are told to refresh share
                                                        // content before the toast confirms the save.
                                                        EventBus.getDefault().post(ShareSheetEvent())
                                                        Toast.makeText(context,
                                                                "Hearmark description added!",
                                                                Toast.LENGTH_SHORT).show()
                                                    } else {
                                                        timber.log.Timber.d("Hearmark was NOT updated")
                                                    }
                                                }, { throwable ->
                                                    timber.log.Timber.e(throwable, "Hearmark was NOT updated")
                                                })
                                    }
                                },
                                NoOpCallback(),
                                text,
                                dialogView,
                                saveButton)
                    }
                })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMiniPlayerShowLoading(event: MiniPlayerShowLoadingEvent) {
        // Stored before binding so the next playback-state update does not immediately undo the
        // requested indicator.
        mStationSyncIntermediateOverride = event.loading
        bindPlayerLoadingState(mStationSyncIntermediateOverride)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueueFirstReorder(event: FeedRefreshEvent) {
        // Shows onboarding sheet 14 on every FeedRefreshEvent, without the shouldShowFor check
        // used elsewhere.
        OnboardingNotificationsSheet.show(fragmentManager!!, 14)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {
        // Only the two seek-increment keys matter; any other changed key is ignored.
        if (key.contentEquals(getString(R.string.setting_key_seek_backward))
                || key.contentEquals(getString(R.string.setting_key_seek_forward))) {
            bindSeekSkipButtons()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowSnackBarEvent(event: ActionItem) {
        showSnackWithAction(event.titleRes, event.iconRes, event.clickListener)
    }

    /**
     * Fades the mini player as the sheet rises, for example offset 0.3 gives alpha 0.7. Only an
     * offset of exactly 1.0 completes the expansion.
     */
    private fun onNowPlayingExpand(slideOffset: Float) {
        if (slideOffset.toDouble() > 0.0) {
            mMiniPlayer.alpha = 1 - slideOffset
        }
        if (slideOffset.toDouble() == 1.0) {
            mNowPlayingExpanded = true
            mMiniPlayer.visibility = View.GONE
            mNowPlayingToolbar.setAlpha(1f)
            // Slide transitions are used only on Lollipop and later; older devices just switch
            // visibility.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TransitionManager.beginDelayedTransition(mNowPlayingToolbar, Slide(Gravity.TOP))
            }
            mNowPlayingToolbar.visibility = View.VISIBLE
            if (mNowPlayingExpanded && !appPrefHelper.isOnboardingTipsDisabled) {
                // Picks the onboarding sheet for the visible page: 0 maps to 12, 1 to 11, 2 to 3.
                when (mPager.currentItem) {
                    0 -> if (OnboardingNotificationsSheet.shouldShowFor(appPrefHelper, 12)) {
                        OnboardingNotificationsSheet.show(fragmentManager!!, 12)
                    }
                    1 -> if (OnboardingNotificationsSheet.shouldShowFor(appPrefHelper, 11)) {
                        OnboardingNotificationsSheet.show(fragmentManager!!, 11)
                    }
                    2 -> if (OnboardingNotificationsSheet.shouldShowFor(appPrefHelper, 3)) {
                        OnboardingNotificationsSheet.show(fragmentManager!!, 3)
                    }
                }
            }
            AnimationUtils.onSheetExpanded()
            // Repeated 1.0 callbacks leave mSheetOffset at 1.0, so "now_playing_opened" is sent
            // once per opening rather than per callback.
            if (slideOffset != mSheetOffset) {
                AnalyticsHelper.get(context!!).eventTracker.sendEvent("now_playing_opened")
            }
        }
    }

    /**
     * Toolbar alpha tracks the offset below 1. Below 0.05 the sheet is treated as collapsed, and
     * analytics fires only at exactly 0. For example, 0.03 restores the mini player but sends
     * nothing.
     */
    private fun onNowPlayingCollapse(slideOffset: Float) {
        if (slideOffset.toDouble() < 1.0) {
            mNowPlayingToolbar.setAlpha(slideOffset)
        }
        if (slideOffset.toDouble() < 0.05) {
            mNowPlayingExpanded = false
            mMiniPlayer.setAlpha(1f)
            mNowPlayingToolbar.visibility = View.GONE
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                TransitionManager.beginDelayedTransition(mMiniPlayer, Slide(Gravity.BOTTOM))
            }
            mMiniPlayer.visibility = View.VISIBLE
        }
        // Unlike the opened event, this is not compared with mSheetOffset, so every 0.0 callback
        // sends it.
        if (slideOffset.toDouble() == 0.0) {
            context?.let {
                AnalyticsHelper.get(it).eventTracker.sendEvent("now_playing_closed")
            }
        }
    }

    private fun updatePlaybackPosition(state: PlaybackStateCompat) {
        // Integer division truncates milliseconds to seconds, for example 65432 becomes 65.
        mPlayPosition = state.position / 1000
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden bar's space, so swapping the two bars does not
     * shift the layout.
     */
    private fun bindPlayerLoadingState(loadingTrack: Boolean) {
        if (loadingTrack) {
            mMiniPlayerProgress.visibility = View.INVISIBLE
            mMiniPlayerLoading.visibility = View.VISIBLE
        } else {
            mMiniPlayerProgress.visibility = View.VISIBLE
            mMiniPlayerLoading.visibility = View.INVISIBLE
        }
    }

    /**
     * Drawables come from the user's skip-increment preferences. This runs on start, on a relevant
     * preference change and on every controls bind.
     */
    private fun bindSeekSkipButtons() {
        val rewindIcon = userPrefHelper.getPlaybackSkipBackIncrementDrawable()
        val fastForwardIcon = userPrefHelper.getPlaybackSkipForwardIncrementDrawable()

        mMiniPlayerRewind.setImageResource(rewindIcon)
        mMiniPlayerFastForward.setImageResource(fastForwardIcon)
    }

    private fun initLayoutParams() {
        val statusBarHeight: Int
        // The status bar height is used only above KITKAT; otherwise the margin is 0.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            statusBarHeight = getStatusBarHeight(context!!)
        } else {
            statusBarHeight = 0
        }

        var layoutParams: ViewGroup.LayoutParams
        // Set the top margin so nothing goes behind the notification bar
        layoutParams = mPager.layoutParams
        // Only RelativeLayout or LinearLayout params get the margin; any other params type is left
        // untouched. The reassignment makes the view lay out again with the new margin.
        if (layoutParams is RelativeLayout.LayoutParams) {
            (layoutParams as RelativeLayout.LayoutParams).topMargin = statusBarHeight
            mPager.layoutParams = layoutParams
        } else if (layoutParams is LinearLayout.LayoutParams) {
            (layoutParams as LinearLayout.LayoutParams).topMargin = statusBarHeight
            mPager.layoutParams = layoutParams
        }
        layoutParams = mNowPlayingToolbar.layoutParams
        if (layoutParams is RelativeLayout.LayoutParams) {
            (layoutParams as RelativeLayout.LayoutParams).topMargin = statusBarHeight
            mNowPlayingToolbar.layoutParams = layoutParams
        } else if (layoutParams is LinearLayout.LayoutParams) {
            (layoutParams as LinearLayout.LayoutParams).topMargin = statusBarHeight
            mNowPlayingToolbar.layoutParams = layoutParams
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Registering here limits event delivery to the started state. Rebinding the seek icons also
     * picks up preference changes made while the fragment was stopped.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        bindSeekSkipButtons()
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Requires onCreateView to have run, since the adapter is assigned there.
     */
    fun refreshPages() {
        fragmentPlayerAdapter.refreshQueue()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.view_now_playing, container, false)

        // Views must be bound before initLayoutParams and the pager setup touch them.
        ButterKnife.bind(this, rootView)

        initLayoutParams()

        appPrefHelper = AppPrefHelper.getInstance(context!!)
        userPrefHelper = UserPrefHelper.getInstance(context!!)

        fragmentPlayerAdapter = MediaControllerPagerAdapter(context, fragmentManager)
        mPager.adapter = fragmentPlayerAdapter
        mPager.addOnPageChangeListener(mPageChangeListener)
        mPager.currentItem = 1
        mPageIndicator.setViewPager(mPager)

        // Sets the title directly for the default page 1 instead of relying on the page listener.
        setTitle(fragmentPlayerAdapter.getPageTitle(1))

        return rootView
    }

    /**
     * Controls are bound first, then the cached position is updated, then the pager pages receive
     * the state.
     */
    override fun onPlaybackStateUpdated(playbackStateCompat: PlaybackStateCompat) {
        bindPlaybackControls(playbackStateCompat)
        updatePlaybackPosition(playbackStateCompat)
        fragmentPlayerAdapter.updatePlaybackState(playbackStateCompat)
    }

    override fun onMetadataUpdated(metadataCompat: MediaMetadataCompat) {
        // Skip metadata that carries no media id
        if (!metadataCompat.bundle.containsKey(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)) {
            return
        }

        loadAlbumArt(metadataCompat)
        // Rebinds with the cached state because the progress bar needs the duration from the new
        // metadata.
        bindPlaybackControls(currentPlaybackState)
        fragmentPlayerAdapter.updateMetadata(metadataCompat)
    }

    /**
     * When the sheet is expanded, the snackbar goes into the sheet's own coordinator. Otherwise it
     * goes into the activity's content root, one level deeper for ShowActivity, and is pinned to
     * the top of the mini player. The action is added only when its resource is not -1 and a
     * listener exists.
     */
    private fun showSnackWithAction(stringResId: Int, actionStringResId: Int, actionClickListener: View.OnClickListener?) {
        val snackbar: Snackbar
        if (mNowPlayingExpanded) {
            snackbar = Snackbar.make(mNowPlayingSnackBar, stringResId, Snackbar.LENGTH_LONG)
        } else {
            var rootView = (activity!!.findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
            if (activity is ShowActivity) {
                rootView = (rootView as ViewGroup).getChildAt(0)
            }
            snackbar = Snackbar.make(rootView, stringResId, Snackbar.LENGTH_LONG)
            val snackBarLayout = snackbar.view
            val snackBarLayoutParams = snackBarLayout.layoutParams as CoordinatorLayout.LayoutParams
            snackBarLayoutParams.setAnchorId(R.id.mini_player)
            snackBarLayoutParams.anchorGravity = Gravity.TOP
            snackBarLayoutParams.gravity = Gravity.TOP
            snackBarLayout.setLayoutParams(snackBarLayoutParams)
        }
        if (actionStringResId != -1 && actionClickListener != null) {
            snackbar.setAction(actionStringResId, actionClickListener)
        }
        snackbar.show()
    }

    /**
     * Does nothing without a context or metadata. Advertisement metadata shows a bundled drawable,
     * and anything else loads the album art URI. Both are tinted with the trans_black_40 color
     * filter and use the same placeholder.
     */
    @SuppressLint("WrongConstant")
    private fun loadAlbumArt(metadata: MediaMetadataCompat?) {
        if (context != null && metadata != null) {
            val color = getColorResource(context!!, R.color.trans_black_40)
            if (metadata.containsKey(MediaMetadataCompat.METADATA_KEY_ADVERTISEMENT)) {
                val requestBuilder = ImageHelper.newRequestBuilder(context!!)
                requestBuilder.fromResource(R.drawable.rp_benefits)
                requestBuilder.intoThumbnailView(mMiniPlayerAlbumArt)
                requestBuilder.placeholderId(R.drawable.rp_light_grey_transparent)
                requestBuilder.transform(jp.wasabeef.glide.transformations.ColorFilterTransformation(color))
                requestBuilder.send()
            } else {
                val albumArtUri = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)
                val requestBuilder = ImageHelper.newRequestBuilder(context!!)
                requestBuilder.from(albumArtUri)
                requestBuilder.intoThumbnailView(mMiniPlayerAlbumArt)
                requestBuilder.placeholderId(R.drawable.rp_light_grey_transparent)
                requestBuilder.transform(jp.wasabeef.glide.transformations.ColorFilterTransformation(color))
                requestBuilder.send()
            }
        }
    }

    /**
     * Returns early unless the argument, the cached state and the cached metadata are all present,
     * so nothing binds before both have arrived.
     */
    private fun bindPlaybackControls(playbackStateCompat: PlaybackStateCompat?) {
        if (playbackStateCompat == null || currentPlaybackState == null || currentMetadata == null) {
            return
        }
        val state = playbackStateCompat.state

        val metadataCompat = currentMetadata!!
        val trackDuration = metadataCompat.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)

        bindPlaybackProgress(playbackStateCompat.position, trackDuration, false)

        // Example: if an event set the override and a PLAYING state arrives, the override stays
        // and the spinner is left alone. If a BUFFERING state arrives, the override is cleared and
        // playback state controls the spinner from then on.
        val loadingTrack = state == PlaybackStateCompat.STATE_CONNECTING || state == PlaybackStateCompat.STATE_BUFFERING
        if (loadingTrack && mStationSyncIntermediateOverride) {
            mStationSyncIntermediateOverride = false
        }
        if (!mStationSyncIntermediateOverride) {
            bindPlayerLoadingState(loadingTrack)
        }

        // Pause shows whenever pausing is an allowed action, which in practice means playback is
        // active; otherwise Play shows.
        if (playbackStateCompat.actions and PlaybackStateCompat.ACTION_PAUSE != 0L) {
            mMiniPlayerPlay.visibility = View.GONE
            mMiniPlayerPause.visibility = View.VISIBLE
        } else {
            mMiniPlayerPlay.visibility = View.VISIBLE
            mMiniPlayerPause.visibility = View.GONE
        }

        // Next, fast-forward and rewind are each enabled only while the session advertises the
        // matching action bit.
        if (playbackStateCompat.actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L) {
            enableView(mMiniPlayerNext)
        } else {
            disableView(mMiniPlayerNext)
        }

        if (playbackStateCompat.actions and PlaybackStateCompat.ACTION_FAST_FORWARD != 0L) {
            enableView(mMiniPlayerFastForward)
        } else {
            disableView(mMiniPlayerFastForward)
        }

        if (playbackStateCompat.actions and PlaybackStateCompat.ACTION_REWIND != 0L) {
            enableView(mMiniPlayerRewind)
        } else {
            disableView(mMiniPlayerRewind)
        }

        bindSeekSkipButtons()
    }

    /**
     * Position and duration share a unit, so the filled fraction is progress/duration. For
     * example, 30000 of 120000 fills a quarter.
     */
    private fun bindPlaybackProgress(progress: Long, duration: Long, hires: Boolean) {
        mMiniPlayerProgress.max = duration.toInt()
        mMiniPlayerProgress.progress = progress.toInt()
    }

    /**
     * Sets the expanded flag at the exact ends, then runs both handlers on every offset, since
     * each checks its own thresholds. mSheetOffset is stored last so the expand handler sees the
     * previous value.
     */
    fun updateSheetSlideOffset(offset: Float) {
        if (offset == 1.0f) {
            mNowPlayingExpanded = true
        } else if (offset == 0.0f) {
            mNowPlayingExpanded = false
        }
        onNowPlayingExpand(offset)
        onNowPlayingCollapse(offset)
        mSheetOffset = offset
    }

    fun setTitle(text: CharSequence?) {
        mTitle.text = text
    }

    /**
     * Changing the page triggers the page listener, which updates the title and may show
     * onboarding.
     */
    fun showQueueTab() {
        mPager.currentItem = 0
    }

    /**
     * Updates the title from the adapter, shows the close button only on page 1, and offers
     * onboarding only while the sheet is expanded.
     */
    private val mPageChangeListener = object : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageSelected(position: Int) {
            setTitle(fragmentPlayerAdapter.getPageTitle(position))

            when (position) {
                0 -> {
                    mClose.visibility = View.GONE
                    // Only page 0 honors the tips-disabled preference. Sheet 12 takes priority,
                    // and sheet 13 appears only when the queue has a current episode, meaning its
                    // id is not -1.
                    if (mNowPlayingExpanded && !appPrefHelper.isOnboardingTipsDisabled) {

                        if (OnboardingNotificationsSheet.shouldShowFor(appPrefHelper, 12)) {
                            OnboardingNotificationsSheet.show(fragmentManager!!, 12)
                        } else if (OnboardingNotificationsSheet.shouldShowFor(appPrefHelper, 13)) {
                            val queueService = QueueService.getInstance(context)
                            if (queueService.currentEpisodeId != -1L)
                                OnboardingNotificationsSheet.show(fragmentManager!!, 13)
                        }
                    }
                }
                1 -> {
                    mClose.visibility = View.VISIBLE
                    if (mNowPlayingExpanded && OnboardingNotificationsSheet.shouldShowFor(appPrefHelper, 11)) {
                        OnboardingNotificationsSheet.show(fragmentManager!!, 11)
                    }
                }
                2 -> {
                    mClose.visibility = View.GONE
                    if (mNowPlayingExpanded && OnboardingNotificationsSheet.shouldShowFor(appPrefHelper, 3)) {
                        OnboardingNotificationsSheet.show(fragmentManager!!, 3)
                    }
                }
            }
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }
}
