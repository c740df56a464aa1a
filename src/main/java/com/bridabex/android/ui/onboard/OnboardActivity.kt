package com.bridabex.android.ui.onboard

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaControllerCompat
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.bridabex.android.R
import com.bridabex.android.helper.logExceptionToApp
import com.bridabex.android.model.FeaturedOpmlModel
import com.bridabex.android.model.`object`.OpmlContent
import com.bridabex.android.opml.OpmlLoader
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity
import com.bridabex.android.ui.main.HomeActivity
import com.bridabex.android.ui.onboard.OnboardAbstractFragment.Companion.OnboardFragmentReadyEvent
import com.bridabex.android.ui.onboard.OnboardAbstractFragment.OnboardEvent
import com.bridabex.android.ui.onboard.OnboardEpisodeFragment.Companion.OnboardEpisodeLoadedEvent
import com.bridabex.android.ui.onboard.OnboardEpisodeFragment.Companion.OnboardFeedLoadErrorEvent
import com.bridabex.android.ui.onboard.OnboardEpisodeFragment.Companion.OnboardLaunchTopicsEvent
import com.bridabex.android.util.SchedulerTransformers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The episode-first onboarding, one step at a time: a welcome (with a clip of the episode when a
 * show or episode link brought the user in), an episode of each show the featured OPML recommends
 * first (or of those a topic brings), then the notification settings. The episodes picked on the
 * way go to the queue at the end, and Home opens with the launch's extras.
 */
class OnboardActivity : MediaControllerActivity() {

    lateinit var mQueueProgress: ProgressBar

    /** Feed URLs of the recommended shows: one episode step each, between the welcome and the settings. */
    private val recommendations = ArrayList<String>()
    /** 0 the welcome, 1 to recommendations.size an episode, then the settings. */
    private var step = 0
    private val picked = LinkedHashSet<Long>()
    private val handler = Handler(Looper.getMainLooper())

    private val opmlCallbacks = object : LoaderManager.LoaderCallbacks<OpmlContent> {
        override fun onCreateLoader(id: Int, args: Bundle?) = OpmlLoader(this@OnboardActivity)

        override fun onLoadFinished(loader: Loader<OpmlContent>, data: OpmlContent?) {
            // The shows of the first section; none when the OPML can't be had, so next goes to the settings.
            if (recommendations.isEmpty()) data?.getSections()?.firstOrNull()?.getItems()?.mapTo(recommendations) { it.url }
            updateProgress()
            EventBus.getDefault().postSticky(OnboardFragmentReadyEvent())
        }

        override fun onLoaderReset(loader: Loader<OpmlContent>) {}
    }

    override fun getLayoutResId() = R.layout.activity_onboard

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            step = savedInstanceState.getInt("step")
            savedInstanceState.getLongArray("picked")?.let { picked.addAll(it.toList()) }
            savedInstanceState.getStringArrayList("recommendations")?.let { recommendations.addAll(it) }
        } else {
            showStep(welcome(intent.getStringExtra(getString(R.string.launch_arg_deeplink))))
        }
        supportLoaderManager.initLoader(OpmlLoader.loaderId, null, opmlCallbacks)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("step", step)
        outState.putLongArray("picked", picked.toLongArray())
        outState.putStringArrayList("recommendations", recommendations)
    }

    override fun onDestroy() {
        EventBus.getDefault().removeStickyEvent(OnboardFragmentReadyEvent::class.java)
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /** The first episode of a show link's show, or an episode link's episode; else the plain welcome. */
    private fun welcome(deeplink: String?): Fragment = when (deeplink?.let { Uri.parse(it).pathSegments.firstOrNull() }) {
        "s" -> OnboardWelcomeEpisodeFragment.newInstance(deeplink!!)
        "e" -> OnboardWelcomeEpisodeFragment.newDeeplinkInstance(deeplink!!)
        else -> OnboardWelcomeDefaultFragment()
    }

    private fun showStep(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fade_enter, R.anim.fade_exit)
                .replace(R.id.fragment_container, fragment)
                .commit()
        updateProgress()
    }

    private fun updateProgress() {
        mQueueProgress.max = recommendations.size + 1
        mQueueProgress.progress = step
    }

    private fun next() {
        step++
        showStep(if (step <= recommendations.size) OnboardEpisodeFragment.makeForRecommendation(recommendations[step - 1])
                else OnboardSettingsFragment())
    }

    /** The settings step ends the onboarding with the picks queued; any other goes on. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNextHit(event: OnboardEvent.NextHitEvent) {
        if (event.fragId == OnboardAbstractFragment.STEP_SETTINGS) finishOnboarding(true) else next()
    }

    /** The welcome episode is picked as it loads; a recommended one by its step's queue button, which goes on. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEpisodeSelected(event: OnboardEvent.EpisodeSelectedEvent) {
        picked.add(event.episodeId)
        if (event.fragId != OnboardAbstractFragment.welcomeEpisodeFragId) next()
    }

    /** Skip: with episodes picked, the user is asked whether to queue them. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDone(event: OnboardEvent.OnboardDoneEvent) {
        if (picked.isEmpty()) finishOnboarding(false) else OnboardDialogQueue().show(supportFragmentManager, "queue")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLaunchTopics(event: OnboardLaunchTopicsEvent) {
        OnboardDialogTopics().show(supportFragmentManager, "topics")
    }

    /** A welcome episode that can't be had gives way to the plain welcome. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFeedLoadError(event: OnboardFeedLoadErrorEvent) {
        if (step == 0 && event.contentType == OnboardAbstractFragment.welcomeEpisodeFragId) showStep(OnboardWelcomeDefaultFragment())
    }

    /** The welcome episode plays its clip: from and for the seconds remote config gives. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWelcomeEpisodeLoaded(event: OnboardEpisodeLoadedEvent) {
        val start = appSettings.getRemoteConfigStringPref(R.string.key_onboarding_clip_start)?.toLongOrNull()
        val length = appSettings.getRemoteConfigStringPref(R.string.key_onboarding_clip_length)?.toLongOrNull()
        if (start != null && length != null) {
            playNow(this, event.episode.id, Bundle().apply { putLong("start_position", start) })
            handler.postDelayed({ MediaControllerCompat.getMediaController(this)?.transportControls?.pause() }, length * 1000)
        }
    }

    /** The topic's recommended shows become the next steps, in place of those not shown yet. */
    fun onTopicSelected(topic: String) {
        FeaturedOpmlModel.getInstance(this).getRecommendedPodcastsForTopic(topic)
                .compose(SchedulerTransformers.newThreadToMain())
                .subscribe({ podcasts ->
                    val feeds = podcasts.mapNotNull { it.siteUrl }.filter { it !in recommendations.subList(0, step) }.distinct()
                    if (feeds.isNotEmpty()) {
                        recommendations.subList(step, recommendations.size).clear()
                        recommendations.addAll(feeds)
                        next()
                    }
                }, { logExceptionToApp(it) })
    }

    /** Queues the picked episodes when asked to, marks the onboarding done and opens Home. */
    fun finishOnboarding(queue: Boolean) {
        if (queue && MediaControllerCompat.getMediaController(this) != null) picked.forEach { enqueueItem(it, null, false) }
        appPrefsHelper.setOnboardingDone()
        HomeActivity.start(this, intent.extras)
        finish()
    }
}
