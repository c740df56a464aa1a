/*
 * Hosts a three-page pager (home, explore, profile) driven by a bottom tab bar, routes launch
 * intents to tabs, the now-playing sheet or a beta-code dialog, and passes media playback state
 * down to the home page. onCreate builds the pager first and then feeds the launch intent through
 * onNewIntent into processIntent, which may set a flag that onMediaControllerConnected later
 * consumes to start playback. RootPagerAdapter captures the live home and explore fragments in
 * instantiateItem and uses them for tab-reselect scrolling, sync-triggered refreshes and playback
 * updates. A local broadcast receiver, registered only between onResume and onPause, triggers
 * those refreshes.
 */
package com.bridabex.android.ui.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.bridabex.android.R
import com.bridabex.android.analytics.AnalyticsHelper
import com.bridabex.android.event.AuthEvent
import com.bridabex.android.event.bus.ShowExploreTabEvent
import com.bridabex.android.helper.DeepLinkHelper
import com.bridabex.android.helper.adjustAppBarHeight
import com.bridabex.android.helper.getColorResource
import com.bridabex.android.model.`object`.sync.Prompt
import com.bridabex.android.ui.abstracts.activity.MediaBrowserActivity
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity
import com.bridabex.android.ui.dialogs.OnboardingNotificationsSheet
import com.bridabex.android.ui.dialogs.WhatsNewDialog
import com.bridabex.android.ui.main.explore.ExploreFragment
import com.bridabex.android.ui.main.home.HomeFragment
import com.bridabex.android.ui.main.profile.ProfileFragment
import com.bridabex.android.ui.view.SwipeViewPager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The activity is itself the pager, tab and Google API failure listener, so all of those callbacks
 * land in this class.
 */
class HomeActivity : MediaControllerActivity(), ViewPager.OnPageChangeListener, TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>, GoogleApiClient.OnConnectionFailedListener  {
    companion object {
        /**
         * Both arrays are indexed by tab position 0..2 and must stay aligned with
         * RootPagerAdapter's page order and its count of 3.
         */
        private val tabIcons = intArrayOf(R.drawable.ic_tab_home, R.drawable.ic_tab_explore, R.drawable.ic_tab_profile)
        private val tabTitles = intArrayOf(R.string.tab_home, R.string.tab_explore, R.string.tab_profile)

        @JvmStatic
        @JvmOverloads
        fun start(context: Context, args: Bundle? = null) {
            val intent = Intent(context, HomeActivity::class.java)
            if (args != null) {
                intent.putExtras(args)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun navigateUp(activity: MediaBrowserActivity, action: String?, args: Bundle?) {
            val intent = Intent(activity, HomeActivity::class.java)
            if (null != action) {
                intent.action = action
            }
            if (null != args) {
                intent.putExtras(args)
            }
            activity.navigateUpTo(intent)
        }
    }

    private lateinit var fragmentAdapter: RootPagerAdapter
    /**
     * Set by processIntent from launch extras and cleared in onMediaControllerConnected once a
     * controller is available.
     */
    private var mPlayAfterMediaPlayerConnect: Boolean = false
    /**
     * Only receives while registered in onResume, so refreshes happen only while the activity is
     * in the foreground; fragmentAdapter is already set by then because onCreate runs first.
     */
    private val mExploreSyncFinishedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            timber.log.Timber.d("Received ACTION_FEATURED_OPML_SYNC_COMPLETE broadcast, refreshing home/explore fragments.")
            fragmentAdapter.refreshFragments()
        }
    }

    @BindView(R.id.view_pager)
    lateinit var viewPager: SwipeViewPager

    @BindView(R.id.tab_layout_bottom_sheet)
    lateinit var tabBar: TabLayout

    @BindView(R.id.app_bar)
    lateinit var appBarLayout: AppBarLayout

    override fun getLayoutResId(): Int {
        return R.layout.activity_home
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewPager()
        val intent = intent

        // Runs after initViewPager so an intent action can override the default tab, and so first
        // launch and later deliveries share processIntent.
        onNewIntent(intent)
        adjustAppBarHeight(tabBar)

        if (appPrefsHelper.showWhatsNew) {
            WhatsNewDialog.show(this)
        }
    }

    private fun initViewPager() {
        val fragmentManager = supportFragmentManager
        fragmentAdapter = RootPagerAdapter(fragmentManager)

        // Keeping two pages retained on each side covers all three pages, so the adapter's
        // fragment references stay attached while switching tabs.
        viewPager.offscreenPageLimit = 2
        // Clearing first leaves this activity as the only page-change listener on the pager.
        viewPager.clearOnPageChangeListeners()
        viewPager.addOnPageChangeListener(this)
        viewPager.adapter = fragmentAdapter
        // With swiping off, pages change only through tab taps or code that sets currentItem.
        viewPager.setSwipeEnabled(false)

        // setupWithViewPager rebuilds the tabs from the adapter, so the custom views below must be
        // applied after it.
        tabBar.setupWithViewPager(viewPager)
        tabBar.addOnTabSelectedListener(this)

        var defaultTab = 0
        // open on the explore tab on the first launch
        if (appPrefsHelper.launchCount == 1) {
            defaultTab = 1
        }

        for (i in 0..2) {
            val tab = tabBar.getTabAt(i)
            if (tab != null) {
                val drawable = androidx.core.content.ContextCompat.getDrawable(this, tabIcons[i])
                val title = tabTitles[i]

                // onTabSelected and onTabUnselected cast child 0 to ImageView and child 1 to
                // TextView, so the tab_home layout must keep that order.
                tab.setCustomView(R.layout.tab_home)
                tab.setIcon(drawable)
                tab.setText(title)
                tab.setContentDescription(title)

                if (i == defaultTab) {
                    // The default tab is tinted by hand here; the other tabs keep the tab_home
                    // layout's own colours until they are first unselected.
                    onTabSelected(tab)
                }
            }
        }

        // Example: launchCount 1 gives defaultTab 1, so explore is tinted and shown; any other
        // count opens home.
        viewPager.currentItem = defaultTab
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // The cast fails for a tab without a custom view, which initViewPager sets for all three
        // positions.
        val holder = tab.customView as ViewGroup

        val tabIcon = holder.getChildAt(0) as ImageView
        tabIcon.imageTintList = ColorStateList.valueOf(getColorResource(this, R.color.adaptable_icon_tint))

        val tabLabel = holder.getChildAt(1) as TextView
        tabLabel.setTextColor(getColorResource(this, R.color.adaptable_icon_tint))
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        val holder = tab.customView as ViewGroup

        val tabIcon = holder.getChildAt(0) as ImageView
        tabIcon.imageTintList = ColorStateList.valueOf(getColorResource(this, R.color.adaptable_light_grey))

        val tabLabel = holder.getChildAt(1) as TextView
        tabLabel.setTextColor(getColorResource(this, R.color.adaptable_light_grey))
    }

    /**
     * Reselecting the visible tab scrolls home or explore to the top; the profile tab has no
     * action in refreshTab.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {
        val selectedPosition = tab.position
        val currentItem = viewPager.currentItem
        if (selectedPosition == currentItem) {
            fragmentAdapter.refreshTab(tab.position)
        }
    }

    override fun onMediaControllerConnected() {
        super.onMediaControllerConnected()
        if (mPlayAfterMediaPlayerConnect) {
            // playback was requested by the launch intent before the controller connected
            val controller = mediaController
            if (controller != null) {
                val state = controller.playbackState
                // A null playback state counts as not playing, so playback is resumed in that case
                // too.
                if (state == null || state.state != PlaybackStateCompat.STATE_PLAYING) {
                    resumeOrRestore()
                }
                // The flag is cleared only when a controller was present, so a null controller
                // leaves the request pending for a later connection.
                mPlayAfterMediaPlayerConnect = false
            }

        }
    }

    override fun onShowExplore(event: AuthEvent) {
        // The bottom sheet is collapsed first so the explore page is not hidden beneath it.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED)
        viewPager.setCurrentItem(1, true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onExploreEvent(event: ShowExploreTabEvent) {
        viewPager.setCurrentItem(1, true)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        processIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        // Paired with the registration in onResume so the receiver never outlives the foreground
        // period.
        unregisterLocalReceiver(mExploreSyncFinishedReceiver)
    }

    override fun onResume() {
        super.onResume()
        // The action string must match the one the sync side broadcasts, or fragments are never
        // refreshed.
        val syncBroadcastIntentFilster = IntentFilter("com.bridabex.android.SyncAdapter.FEATURED_OPML_SYNC_COMPLETE")
        registerLocalReceiver(mExploreSyncFinishedReceiver, syncBroadcastIntentFilster)
    }

    private fun processIntent(intent: Intent?) {
        if (intent != null) {
            val args = intent.extras
            // Only the first matching extra is handled, in this order: deeplink, now playing (with
            // start playback when both are asked), start playback, beta code.
            if (args != null) {
                if (intent.getStringExtra(getString(R.string.launch_arg_deeplink)) != null) {
                    val deeplink = intent.getStringExtra(getString(R.string.launch_arg_deeplink))
                    val deepLinkHelper = DeepLinkHelper.get(this)
                    deepLinkHelper.processDeepLink(deeplink)
                } else if (args.containsKey(getString(R.string.open_nowplaying))) {
                    expandNowPlaying()
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
                    // Example: extras holding both open_nowplaying and open_startplayback expand
                    // the sheet and set the flag true, so playback starts when the controller
                    // connects.
                    mPlayAfterMediaPlayerConnect = args.containsKey(getString(R.string.open_startplayback))
                } else if (args.containsKey(getString(R.string.open_startplayback))) {
                    mPlayAfterMediaPlayerConnect = true
                } else if (args.containsKey("com.bridabex.android.intent.extra.BETA_CODE")) {
                    val betaCode = args.getString("com.bridabex.android.intent.extra.BETA_CODE")
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle(R.string.dialog_betacode_title)
                    builder.setMessage(getString(R.string.dialog_betacode_message, betaCode))
                    // The beta code is stored only on Join and only when non-null, then user
                    // properties are sent; Cancel does nothing.
                    builder.setPositiveButton(getString(R.string.dialog_betacode_join)) { _, _ ->
                        val analyticsHelper = AnalyticsHelper.get(this@HomeActivity)
                        if (null != betaCode) {
                            analyticsHelper.setOneTimeBetaCode(betaCode)
                        }
                        analyticsHelper.sendUserProperties()
                    }
                    builder.setNegativeButton(getString(R.string.cancel)) { _, _ -> }
                    builder.show()
                }
            }
            // The action is checked independently of the extras, so one intent can both handle an
            // extra and switch tabs.
            val action = intent.action
            if (action != null) {
                if (action.contentEquals("com.bridabex.android.intent.OPEN_EXPLORE_NOTIFICATION")) {

                    // A positive response is recorded for a prompt tagged with the current
                    // featured etag before switching to explore; if build returns null nothing is
                    // tracked.
                    val promptBuilder = Prompt.Builder()
                    promptBuilder.setType(6)
                    promptBuilder.setEtag(appPrefsHelper.featuredEtag)
                    val prompt = promptBuilder.build()
                    if (prompt != null) {
                        Prompt.trackResponse(this, prompt, "positive", 0)
                    }
                    viewPager.currentItem = 1 // explore
                } else if (action.contentEquals("com.bridabex.android.intent.OPEN_EXPLORE")) {
                    viewPager.currentItem = 1 // explore
                } else if (action.contentEquals("com.bridabex.android.intent.OPEN_HOME")) {
                    viewPager.currentItem = 0 // home
                }
            }
        }
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        timber.log.Timber.w("Google API connection failed: %s", connectionResult)
    }

    override fun onPlaybackStateUpdated(playbackStateCompat: PlaybackStateCompat) {
        super.onPlaybackStateUpdated(playbackStateCompat)
        fragmentAdapter.updatePlaybackState(playbackStateCompat)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        // The tab position is sent as a string, e.g. "1" for explore, and only when an event
        // tracker exists.
        if (AnalyticsHelper.get(this).eventTracker != null) {
            val params = Bundle()
            params.putString("value", position.toString())
            AnalyticsHelper.get(this).eventTracker.sendEventWithParams("home_tab_selected", params)
        }

        // Home passes 1 and explore passes 2 to the onboarding sheet check; the profile page shows
        // no sheet.
        when (position) {
            0 -> if (OnboardingNotificationsSheet.shouldShowFor(appPrefsHelper, 1)) {
                OnboardingNotificationsSheet.show(supportFragmentManager, 1)
            }
            1 -> if (OnboardingNotificationsSheet.shouldShowFor(appPrefsHelper, 2)) {
                OnboardingNotificationsSheet.show(supportFragmentManager, 2)
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}

    /**
     * Holds the live home and explore fragments so the activity can reach them after the pager
     * creates or restores them.
     */
    private class RootPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        private var homeFragment: HomeFragment? = null
        private var exploreFragment: ExploreFragment? = null

        /**
         * Any position other than 0 or 1 yields a profile fragment; FragmentPagerAdapter only
         * calls this when no fragment already exists for the position.
         */
        override fun getItem(position: Int): Fragment {
            when (position) {
                0 -> return HomeFragment.instance
                1 -> return ExploreFragment.newInstance()
            }
            return ProfileFragment.create()
        }

        override fun getCount(): Int = 3

        /**
         * super may return a fragment restored by the FragmentManager instead of one from getItem,
         * so the references are captured here so they survive recreation.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val result = super.instantiateItem(container, position)
            when (position) {
                0 -> homeFragment = result as HomeFragment
                1 -> exploreFragment = result as ExploreFragment
                else -> result as ProfileFragment
            }
            return result
        }

        /**
         * Positions other than 0 and 1 are ignored.
         */
        fun refreshTab(position: Int) {
            when (position) {
                0 -> homeFragment?.scrollToTop()
                1 -> exploreFragment?.scrollToTop()
            }
        }

        /**
         * The isAdded and not-detached guard keeps refresh calls away from fragments that are no
         * longer attached.
         */
        fun refreshFragments() {
            homeFragment?.let {
                if (it.isAdded && !it.isDetached) {
                    it.refreshAllFolders()
                }
            }
            exploreFragment?.let {
                if (it.isAdded && !it.isDetached) {
                    it.onRefresh()
                }
            }
        }

        /**
         * Only the home page receives playback state; explore and profile are not updated.
         */
        fun updatePlaybackState(mPlaybackState: PlaybackStateCompat) {
            homeFragment?.let {
                if (it.isAdded && !it.isDetached) {
                    it.updatePlaybackState(mPlaybackState)
                }
            }
        }
    }
}
