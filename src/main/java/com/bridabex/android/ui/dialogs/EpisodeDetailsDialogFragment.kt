/*
 * Shows one episode's details in a full-screen dialog and turns its buttons and overflow menu into
 * EventBus posts or model calls, dismissing after most of them. The episode id travels in the
 * fragment arguments, set by show. onCreateView binds the views with Butter Knife, then starts two
 * background loads, the episode and its hearmark count, and each fills the views on the main
 * thread only if the fragment is still added. Actions that need only the id work before the
 * episode arrives; the album art action also needs the loaded episode.
 */
package com.bridabex.android.ui.dialogs

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.FragmentActivity
import butterknife.ButterKnife
import butterknife.Unbinder
import com.bridabex.android.R
import com.bridabex.android.event.AlbumArtHolder
import com.bridabex.android.event.OffsetHolder
import com.bridabex.android.event.PlaybackStartRequest
import com.bridabex.android.event.PositionHolder
import com.bridabex.android.helper.ImageHelper
import com.bridabex.android.helper.IntentHelper
import com.bridabex.android.helper.formatDuration
import com.bridabex.android.helper.formatPublishDateWithYear
import com.bridabex.android.helper.logExceptionToApp
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.model.HearmarksModel
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.ui.hearmarks.HearmarksActivity
import com.bridabex.android.util.SchedulerTransformers
import com.google.android.material.button.MaterialButton
import org.greenrobot.eventbus.EventBus

/**
 * An episode's details: show, title, date, length, description; play it, queue it first or last,
 * open its show or its hearmarks. Playback and queue requests go to the hosting player activity
 * over the bus.
 */
class EpisodeDetailsDialogFragment : FullScreenDialog() {

    companion object {
        private const val ARG_EPISODE_ID = "episode_id"

        /**
         * JvmOverloads lets Java callers omit the bundle. The fragment is shown under the tag
         * episode_details.
         */
        @JvmStatic
        @JvmOverloads
        fun show(activity: FragmentActivity, episodeId: Long, bundle: Bundle? = null) {
            // Copies the caller's bundle so that adding the id does not change it; an episode_id
            // key already in that bundle is overwritten.
            val args = Bundle(bundle ?: Bundle())
            args.putLong(ARG_EPISODE_ID, episodeId)
            EpisodeDetailsDialogFragment().also { it.arguments = args }
                .show(activity.supportFragmentManager, "episode_details")
        }

        /**
         * Opened by a link (deep link, episode search) rather than a tap in a list.
         */
        @JvmStatic
        fun fromDeeplink(activity: FragmentActivity, episodeId: Long) = show(activity, episodeId)
    }

    /**
     * These are set by ButterKnife.bind in onCreateView. Reading one before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mHeader: View
    lateinit var mBackgroundArt: ImageView
    lateinit var mAlbumArt: ImageView
    lateinit var mFeedTitle: TextView
    lateinit var mTitle: TextView
    lateinit var mPublishedAt: TextView
    lateinit var mDuration: TextView
    lateinit var mDownloadStatus: ImageView
    lateinit var mPlay: MaterialButton
    lateinit var mQueueFirst: MaterialButton
    lateinit var mQueueLast: MaterialButton
    lateinit var mQueued: MaterialButton
    lateinit var mOddLine: View
    lateinit var mNumberOfHearmarks: TextView
    lateinit var mHearmarkSection: RelativeLayout
    lateinit var mPromoContainer: FrameLayout
    lateinit var mPromoMessage: TextView
    lateinit var mSyncingEpisode: ProgressBar
    lateinit var mContent: LinearLayout
    lateinit var mDescription: TextView
    private lateinit var mUnbinder: Unbinder
    /**
     * Stays null until the episode load delivers a non-null result.
     */
    private var mEpisode: Episode? = null
    /**
     * Throws if the fragment was created without arguments, that is, without going through show.
     */
    private val episodeId get() = arguments!!.getLong(ARG_EPISODE_ID)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_episode_details, container, false)
        mUnbinder = ButterKnife.bind(this, view)
        // Loads on a new thread and binds on the main thread. A null episode, or a fragment that
        // is no longer added, binds nothing, and errors are only logged.
        EpisodeModel.get(requireContext()).getEpisode(episodeId)
            .compose(SchedulerTransformers.newThreadToMain())
            .subscribe({ episode -> if (episode != null && isAdded) bind(episode) }, { logExceptionToApp(it) })
        HearmarksModel.get(requireContext()).getHearmarkCountForEpisode(episodeId)
            .compose(SchedulerTransformers.newThreadToMain())
            .subscribe({ count ->
                if (isAdded) {
                    // A count of zero hides the section; a count of 3 shows it with the hearmarks
                    // label followed by ": 3".
                    mHearmarkSection.visibility = if (count > 0) View.VISIBLE else View.GONE
                    mNumberOfHearmarks.text = "${getString(R.string.label_hearmarks)}: $count"
                }
            }, { logExceptionToApp(it) })
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mUnbinder.unbind()
    }

    private fun bind(episode: Episode) {
        mEpisode = episode
        mFeedTitle.text = episode.podcastTitle
        mTitle.text = episode.title
        formatPublishDateWithYear(mPublishedAt, episode.publishedAt)
        formatDuration(mDuration, episode.duration)
        // A missing description becomes empty text instead of passing null to Html.fromHtml.
        mDescription.text = Html.fromHtml(episode.description ?: "")
        mSyncingEpisode.visibility = View.GONE
        mContent.visibility = View.VISIBLE
        // Uses the episode's own image and falls back to the show's image; both requests use the
        // same URL.
        val art = episode.imageUrl ?: episode.podcastImageUrl
        ImageHelper.newRequestBuilder(requireContext()).apply { from(art); intoThumbnailView(mAlbumArt); send() }
        // The background copy is sent without a placeholder, while the thumbnail request uses the
        // helper's default.
        ImageHelper.newRequestBuilder(requireContext()).apply { from(art); into(mBackgroundArt); noPlaceholder(); send() }
    }

    fun onAlbumArtClick() {
        // Posts nothing if the episode has not loaded yet, but the dialog is dismissed in either
        // case.
        mEpisode?.let { EventBus.getDefault().post(AlbumArtHolder(it.podcastId, mAlbumArt)) }
        dismiss()
    }

    /**
     * These actions use the id from the arguments, so they work even before the episode has
     * loaded.
     */
    fun onPlayClick() {
        EventBus.getDefault().post(PlaybackStartRequest(episodeId))
        dismiss()
    }

    fun OnQueueFirstClick() {
        EventBus.getDefault().post(OffsetHolder(episodeId))
        dismiss()
    }

    fun onQueueClick() {
        EventBus.getDefault().post(PositionHolder(episodeId))
        dismiss()
    }

    fun onQueuedClicked() = dismiss()

    /**
     * The dialog stays open when the hearmarks screen starts.
     */
    fun openHearmarksActivity() = HearmarksActivity.start(requireContext())

    fun onPromoClick() = dismiss()

    fun onCloseClick() = dismiss()

    fun onMenuClick(v: View) {
        val popup = PopupMenu(requireContext(), v)
        popup.inflate(R.menu.menu_episodedetails_overflow)
        // playlist_add is removed from each newly inflated popup before it is shown.
        popup.menu.removeItem(R.id.menuaction_playlist_add)
        popup.setOnMenuItemClickListener { item ->
            val model = EpisodeModel.get(requireContext())
            when (item.itemId) {
                R.id.menuaction_playnow -> onPlayClick()
                R.id.menuaction_playlater -> onQueueClick()
                // Heard and unheard changes run on a new thread. Their result is ignored, errors
                // are logged, and the dialog stays open.
                R.id.menuaction_heard -> model.setEpisodeManuallyHeard(episodeId).compose(SchedulerTransformers.newThreadToMain()).subscribe({}, { logExceptionToApp(it) })
                R.id.menuaction_unheard -> model.setEpisodeUnheard(episodeId).compose(SchedulerTransformers.newThreadToMain()).subscribe({}, { logExceptionToApp(it) })
                R.id.menuaction_share -> IntentHelper.shareEpisode(requireContext(), episodeId)
                R.id.menuaction_toshow -> onAlbumArtClick()
            }
            // Every item counts as handled, including ids that no branch matches.
            true
        }
        popup.show()
    }
}
