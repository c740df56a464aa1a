/*
 * Displays one episode during onboarding, using an episode passed in through setEpisode, which
 * newInstance calls before returning the fragment. bindView fills the episode title and
 * description straight away. It then fetches the episode's podcast through PodcastModel and fills
 * in the podcast title and description when the result arrives; if that fetch fails, ErrorLogger
 * logs it. It also loads the episode image into the art view and tints the app bar with a colour
 * reported for that image. After the podcast description is first laid out, the app bar collapses.
 */
package com.bridabex.android.ui.onboard

import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.google.android.material.appbar.AppBarLayout
import com.bridabex.android.R
import com.bridabex.android.glide.ImageColorCacheListener
import com.bridabex.android.helper.ImageHelper
import com.bridabex.android.helper.safeSetTextHtml
import com.bridabex.android.helper.safeSetTextHtmlOrHide
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.util.SchedulerTransformers
import rx.functions.Action1

class OnboardEpisodeDisplayFragment : OnboardAbstractFragment() {
    private var episode: Episode? = null
    @BindView(R.id.podcast_title) lateinit var mPodcastTitle: TextView
    @BindView(R.id.episode_title) lateinit var mEpisodeTitle: TextView
    @BindView(R.id.podcast_art) lateinit var mPodcastArt: ImageView
    @BindView(R.id.podcast_description) lateinit var mPodcastDescription: TextView
    @BindView(R.id.episode_description) lateinit var mEpisodeDescription: TextView
    @BindView(R.id.toolbar_host) lateinit var mAppBar: AppBarLayout

    fun setEpisode(episode: Episode?) {
        this.episode = episode
    }

    public fun setParentContentType(contentType: Int) {
        // the value is not used by this fragment
    }

    public fun setParentFragId(fragId: Int) {
        // the value is not used by this fragment
    }

    public override fun bindView() {
        // Without an episode nothing is bound and the views keep their layout defaults; every
        // episode!! below relies on this check.
        if (episode == null) {
            return
        }
        mEpisodeTitle.text = episode!!.title
        mEpisodeDescription.safeSetTextHtmlOrHide(episode!!.description)
        // The podcast is looked up by the episode's podcastId. Because the subscriber writes to
        // views, the stream is composed with newThreadToMain before subscribing.
        PodcastModel.create(activity!!).getPodcast(episode!!.podcastId)
                .compose(SchedulerTransformers.newThreadToMain())
                .subscribe(object : Action1<Podcast?> {
                    override fun call(podcast: Podcast?) {
                        // A null podcast leaves the podcast title and description as they were.
                        if (podcast != null) {
                            mPodcastTitle.text = podcast.title
                            mPodcastDescription.safeSetTextHtml(podcast
                                    .description.toString())
                            // The listener is added after the description text is set, so it fires
                            // on a layout pass that includes the new text.
                            mPodcastDescription.viewTreeObserver
                                    .addOnGlobalLayoutListener(object :
                                            ViewTreeObserver.OnGlobalLayoutListener {
                                        override fun onGlobalLayout() {
                                            // Collapse the app bar once the description has been laid out
                                            mPodcastDescription.viewTreeObserver
                                                    .removeOnGlobalLayoutListener(this)
                                            // The second false applies the collapse without
                                            // animation.
                                            mAppBar.setExpanded(false, false)
                                        }
                                    })
                        }
                    }
                }, ErrorLogger)
        // The image request is configured with its target, source URL, no placeholder and a colour
        // listener, and send() comes last, after every option is set.
        val requestBuilder = ImageHelper.newRequestBuilder(requireActivity())
        requestBuilder.into(mPodcastArt)
        requestBuilder.from(episode!!.imageUrl)
        requestBuilder.noPlaceholder()
        requestBuilder.withListener(object : ImageColorCacheListener(activity!!,
                episode?.imageUrl) {
            // The colour reported for the episode image becomes the app bar background.
            override fun onColorLoaded(color: Int, height: Int) {
                mAppBar.setBackgroundColor(color)
            }
        })
        requestBuilder.send()
    }

    override val layoutId: Int
        get() = R.layout.fragment_onboard_episode_display

    companion object {
        /**
         * Static factory method
         *
         * @param episode the episode to display
         */
        fun newInstance(episode: Episode, parentContentType: Int, parentFragId: Int): OnboardEpisodeDisplayFragment {
            val fragment = OnboardEpisodeDisplayFragment()
            fragment.setEpisode(episode)
            fragment.setParentContentType(parentContentType)
            fragment.setParentFragId(parentFragId)
            return fragment
        }
    }
}
