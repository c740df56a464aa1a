/*
 * Shows a shimmer placeholder while a URL from the launch intent is checked in the background,
 * then opens either a show screen or an OPML collection screen and closes itself. The start method
 * packs the URL and an optional pass-through bundle into extras. onCreate reads them, sets up the
 * toolbar and calls openPodcast. The single subscription is kept so that back navigation and
 * onDestroy can cancel it before its callback launches another screen.
 */
package com.bridabex.android.ui.main.explore

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import butterknife.ButterKnife
import com.facebook.shimmer.ShimmerFrameLayout
import com.bridabex.android.R
import com.bridabex.android.helper.XMLHelper as XmlHelper
import com.bridabex.android.helper.adjustAppBarHeight
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity
import com.bridabex.android.ui.opml.OpmlCollectionActivity
import com.bridabex.android.ui.show.ShowActivity
import com.bridabex.android.util.SchedulerTransformers
import timber.log.Timber
import rx.Subscription

class SyncLoadingActivity : MediaControllerActivity() {

    @BindView(R.id.toolbar)
    lateinit var mToolbar: Toolbar

    @BindView(R.id.shimmer_container)
    lateinit var mShimmerContainer: ShimmerFrameLayout
    
    private var podcastArt: ImageView? = null
    /**
     * Passed unchanged to each ShowActivity launch. It is null when the caller gave no bundle.
     */
    var passthroughShowBundle: Bundle? = null
    /**
     * Kept so that onBackPressed and onDestroy can cancel the pending check.
     */
    private var subscription: Subscription? = null
    lateinit var contentUrl: String

    override fun getLayoutResId(): Int {
        return R.layout.activity_explore_sync
    }

    // Checks what kind of document the URL points to and opens the matching screen.
    private fun openPodcast(activity: Activity, url: String, art: ImageView?) {
        setShimmerVisible(true)
        subscription = XmlHelper
            .checkOpmlContentType(activity, url)
            .compose(SchedulerTransformers.newThreadToMain())
            .subscribe({
                val longValue = it.first!!
                val document = it.second!!
                // For RSS the first matching branch wins. A number of 0 or more (for example 42)
                // goes to ShowActivity.start. Otherwise an already parsed document is reused. Only
                // after that does the show screen get just the feed URL.
                when {
                    document.documentType == XmlHelper.DocumentType.RSS -> {
                        when {
                            longValue > -1 -> ShowActivity.start(activity, longValue, art, passthroughShowBundle)
                            document.parser != null -> ShowActivity.startWithParser(activity, document, url, art, passthroughShowBundle)
                            else -> ShowActivity.startWithFeedUrl(activity, url, art, passthroughShowBundle)
                        }
                    }
                    // The URL is passed as both arguments. Any other document type opens nothing,
                    // but the screen still finishes below.
                    document.documentType == XmlHelper.DocumentType.OPML -> OpmlCollectionActivity.openWithUrl(activity, url, url)
                }
                // Finishing here keeps this loading screen off the back stack once the target
                // screen is open.
                finish()
            },
            {
                Toast.makeText(activity, R.string.error_cannot_load_podcast, Toast.LENGTH_LONG).show()
                Timber.d(it)
                finish()
            })
    }

    private fun setShimmerVisible(visible: Boolean) {
        if (visible) {
            mShimmerContainer.visibility = View.VISIBLE
            mShimmerContainer.startShimmer()
        } else {
            mShimmerContainer.visibility = View.GONE
            mShimmerContainer.stopShimmer()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Cancelling after the back press stops a late result from opening a screen the user has
        // left.
        if (subscription != null) {
            subscription?.unsubscribe()
            subscription = null
        }
        setShimmerVisible(false)
    }

    override fun onDestroy() {
        // Unsubscribing before super drops the callback, which captures this activity, so a slow
        // check cannot launch screens from a destroyed one.
        subscription?.unsubscribe()
        subscription = null
        super.onDestroy()
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ButterKnife.bind(this)
        intent?.run {
            if (extras != null) {
                if (hasExtra(CONTENT_URL)) {
                    contentUrl = getStringExtra(CONTENT_URL)
                }
                if (hasExtra(DEEPLINK_BUNDLE)) {
                    passthroughShowBundle = getBundleExtra(DEEPLINK_BUNDLE)
                }
            }
        }

        setSupportActionBar(mToolbar)
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setTitle(" ")
        }

        adjustAppBarHeight(mToolbar)
        openPodcast(this, contentUrl, podcastArt)
    }

    companion object {

        private const val CONTENT_URL = "contentUrl"

        private const val DEEPLINK_BUNDLE = "deeplink_bundle"

        @JvmStatic
        fun start(activity: Activity, url: String, bundle: Bundle? = null) {
            val intent = Intent(activity, SyncLoadingActivity::class.java).apply {
                putExtra(CONTENT_URL, url)
                putExtra(DEEPLINK_BUNDLE, bundle)
            }
            activity.startActivity(intent)
        }
    }

}
