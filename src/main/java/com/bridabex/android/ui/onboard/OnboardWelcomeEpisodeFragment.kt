/*
 * Shows onboarding's welcome screen for one episode named by a deeplink, switching from a loading
 * spinner to a welcome message with the episode's artwork and a play icon tinted from that art.
 * The fragment registers with EventBus in onCreateView and unregisters in onDestroyView, so its
 * subscriber only runs while its views exist. Next stays disabled until an
 * OnboardFragmentReadyEvent arrives, and Next and skip post NextHitEvent and OnboardDoneEvent
 * tagged with fragId. When loading ends, updateLoadingState may post EpisodeSelectedEvent and then
 * calls bindView to draw the episode.
 */
package com.bridabex.android.ui.onboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import butterknife.BindView
import butterknife.OnClick
import com.bridabex.android.R
import com.bridabex.android.glide.ImageColorCacheListener
import com.bridabex.android.helper.ImageHelper
import com.bridabex.android.helper.animateImageTint
import com.bridabex.android.helper.fadeInView
import com.bridabex.android.helper.fadeOutView
import com.bridabex.android.helper.getColorResource
import com.bridabex.android.helper.getScreenDimens
import com.bridabex.android.helper.tintProgressBar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OnboardWelcomeEpisodeFragment : OnboardEpisodeFragment() {

    // Decided when the episode loads; when set, the episode is selected as soon as loading finishes
    private var mAutoQueueEpisodeAfterLoad: Boolean = false

    @BindView(R.id.art_bg) lateinit var mArtBgIcon: ImageView
    @BindView(R.id.art_container) lateinit var mArtContainer: ViewGroup

    @BindView(R.id.welcome_message) lateinit var mWelcomeMessage: TextView
    @BindView(R.id.loading) lateinit var mLoading: ProgressBar
    @BindView(R.id.loading_container) lateinit var mLoadingContainer: ViewGroup
    @BindView(R.id.podcast_art) lateinit var mPodcastArt: ImageView

    override val fragId: Int
        get() = OnboardAbstractFragment.welcomeEpisodeFragId

    override val layoutId: Int
        get() = R.layout.fragment_onboard_welcome_deeplink

    override fun loadEpisode() {
        super.loadEpisode()
    }

    /**
     * Unregistering here pairs with the registration in onCreateView, so events stop before the
     * bound views are released.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val v = super.onCreateView(inflater, container, savedInstanceState)

        EventBus.getDefault().register(this)

        // mNext comes from the superclass's onCreateView, which must run first; onOpmlLoaded is
        // what enables it again.
        mNext.setEnabled(false)

        tintProgressBar(context!!, mLoading, R.color.icon_grey)

        // The spinner starts shown and the message hidden, the state updateLoadingState fades
        // between.
        mLoadingContainer.setVisibility(View.VISIBLE)
        mWelcomeMessage.setVisibility(View.GONE)

        val screenDimens = getScreenDimens(context!!)
        val dimen = screenDimens.first.toFloat()
        // Sizes come from the first value of getScreenDimens: for 1080 the background art is 540
        // wide and the podcast art is 432 square.
        val artSize = (dimen * 0.5f).toInt()
        val iconSize = (artSize * 0.8f).toInt()

        // Only the background's width changes; its height keeps the layout's value.
        var params: ViewGroup.LayoutParams = mArtBgIcon.getLayoutParams()
        params.width = artSize
        mArtBgIcon.setLayoutParams(params)

        params = mPodcastArt.getLayoutParams()
        params.width = iconSize
        params.height = iconSize
        mPodcastArt.setLayoutParams(params)

        return v
    }

    override fun updateLoadingState(isLoading: Boolean) {
        // Both branches cross-fade over 250 ms, loading bringing the spinner forward and finishing
        // bringing the message forward.
        if (isLoading) {
            fadeInView(mLoadingContainer, 250)
            fadeOutView(mWelcomeMessage, 250)
        } else {
            fadeInView(mWelcomeMessage, 250)
            fadeOutView(mLoadingContainer, 250)

            // Selecting here rather than in loadEpisode waits for loading to finish. mEpisode must
            // be non-null by then, or this throws.
            // Only an episode from a feed the user doesn't follow gets selected automatically.
            mAutoQueueEpisodeAfterLoad = !mFeed!!.isFollowed
            // mFeed must be non-null here, or the !! throws before anything is posted.
            if (mAutoQueueEpisodeAfterLoad) {
                EventBus.getDefault()
                    .post(
                        OnboardAbstractFragment.Companion.EpisodeSelectedEvent(fragId, mEpisode!!.id))
            }

            bindView()
        }
    }

    override fun bindView() {
        // Until the episode is in hand, the episode fragment's bindView loads it.
        if (mEpisode == null) super.bindView()
        // Checked again because super.bindView may have filled mEpisode; if it is still null,
        // nothing is drawn.
        if (mEpisode != null) {

            // The message is formatted with the episode title, then the podcast title.
            mWelcomeMessage.setText(
                getContext()!!.getString(R.string.onboarding_welcome_deeplink, mEpisode!!.title, mEpisode!!.podcastTitle)
            )

            val context = requireContext()

            val request = ImageHelper.newRequestBuilder(context)
            request.from(mEpisode!!.imageUrl)
            request.noRoundCorners()
            request.into(mPodcastArt)
            // Once the art's colors are cached, the play icon's tint animates from light grey to
            // the first color over 250 ms.
            request.withListener(object : ImageColorCacheListener(getContext()!!, mEpisode?.imageUrl) {
                override fun onColorLoaded(firstColor: Int, secondColor: Int) {
                    animateImageTint(this.context,
                        R.drawable.ic_play_rounded_nomargin,
                        mArtBgIcon,
                        getColorResource(this.context, R.color.light_grey),
                        firstColor,
                        250)
                }
            })
            // Sent last, after the source, target and listener are all set on the builder.
            request.send()
        }
    }

    override fun onNextHit() {
        EventBus.getDefault().post(OnboardAbstractFragment.Companion.NextHitEvent(fragId))
    }


    /**
     * Any OnboardFragmentReadyEvent enables Next; the event's contents are not checked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onOpmlLoaded(event: OnboardAbstractFragment.Companion.OnboardFragmentReadyEvent) {
        mNext.setEnabled(true)
    }

    @OnClick(R.id.skip)
    fun onSkipHit() {
        EventBus.getDefault().post(OnboardAbstractFragment.Companion.OnboardDoneEvent(fragId))
    }

    companion object {

        /**
         * Uses the default episode type; content type matches fragId.
         */
        fun newInstance(deeplink: String): OnboardWelcomeEpisodeFragment {
            val fragment = OnboardWelcomeEpisodeFragment()
            fragment.mDeeplink = deeplink
            fragment.mEpisodeType = OnboardEpisodeFragment.defaultEpisodeType
            fragment.mContentType = OnboardAbstractFragment.welcomeEpisodeFragId

            return fragment
        }

        /**
         * Same as newInstance except that the episode type is the deeplink type.
         */
        fun newDeeplinkInstance(deeplink: String): OnboardWelcomeEpisodeFragment {
            val fragment = OnboardWelcomeEpisodeFragment()
            fragment.mDeeplink = deeplink
            fragment.mEpisodeType = OnboardEpisodeFragment.deeplinkEpisodeType
            fragment.mContentType = OnboardAbstractFragment.welcomeEpisodeFragId

            return fragment
        }
    }
}
