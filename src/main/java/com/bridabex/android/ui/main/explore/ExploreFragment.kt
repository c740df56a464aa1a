/*
 * Shows sectioned OPML content in a swipe-to-refresh list and reacts to app events while the
 * fragment is started. onCreateView binds the views, then onViewCreated builds the adapter and
 * starts the OPML loader. Each load ends in onLoadFinished, which stops the refresh spinner and
 * hands the result to the adapter. Swipes and featured-refresh events restart the same loader
 * through onRefresh. A scroll listener may show an onboarding sheet when a row of view type 6
 * reaches the top of the list.
 */
package com.bridabex.android.ui.main.explore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.bridabex.android.R
import com.bridabex.android.model.`object`.OpmlContent as Bookmark
import com.bridabex.android.helper.AppPrefHelper
import com.bridabex.android.helper.IntentHelper
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.opml.OpmlLoader
import com.bridabex.android.ui.dialogs.OnboardingNotificationsSheet
import com.bridabex.android.ui.eventbus.Event
import com.bridabex.android.ui.opml.SectionedOpmlAdapter
import com.bridabex.android.ui.search.SearchActivity

import androidx.loader.content.Loader

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ExploreFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set in onCreateView and released in onDestroyView, so views bound by ButterKnife are valid
     * only between those two calls.
     */
    lateinit var mUnbinder: Unbinder

    /**
     * Shared by the first load and every refresh, so all loads report through the same
     * onLoadFinished.
     */
    private val mOpmlLoaderCallbacks = object : androidx.loader.app.LoaderManager.LoaderCallbacks<Bookmark> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Bookmark> {
            return OpmlLoader(activity)
        }

        override fun onLoadFinished(loader: Loader<Bookmark>, data: Bookmark?) {
            // Stops the spinner for both a swipe refresh and the first load; data may be null and
            // is passed to the adapter as is.
            mRefresh.setRefreshing(false)
            timber.log.Timber.d("Sectioned data is here %s", data)
            mAdapter.setSections(data)
        }

        override fun onLoaderReset(loader: Loader<Bookmark>) { }

    }

    @BindView(R.id.content) lateinit var mContent: RecyclerView

    @BindView(R.id.refresh) lateinit var mRefresh: SwipeRefreshLayout

    /**
     * Assigned in onViewCreated only when a context is available; onLoadFinished and onScrolled
     * both read it.
     */
    lateinit var mAdapter: SectionedOpmlAdapter

    override fun onDestroyView() {
        super.onDestroyView()
        mUnbinder.unbind()
    }

    override fun onStop() {
        super.onStop()
        // Paired with the registration in onStart, so the subscriber methods below receive events
        // only while the fragment is started.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        super.onStart()
        org.greenrobot.eventbus.EventBus.getDefault().register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_refreshable_recycler, container, false)
        mUnbinder = ButterKnife.bind(this, root)
        return root
    }

    override fun onRefresh() {
        // restartLoader replaces any existing loader with this id, so a fresh OpmlLoader runs
        // instead of cached data being returned.
        loaderManager.restartLoader(OpmlLoader.loaderId, null, mOpmlLoaderCallbacks)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        context?.let {
            // A remote-config flag that is passed to the adapter as its second argument.
            val useLibrarian = UserPrefHelper.getInstance(it).getRemoteConfigBooleanPref(R.string.key_librarian_enabled)
            mAdapter = SectionedOpmlAdapter(it, useLibrarian, true)
            mContent.layoutManager = LinearLayoutManager(it)
            mContent.adapter = mAdapter
            mRefresh.setOnRefreshListener(this)
            // The adapter must be attached before this load starts, because onLoadFinished writes
            // straight into mAdapter.
            loaderManager.restartLoader(OpmlLoader.loaderId, null, mOpmlLoaderCallbacks)
            mContent.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val llm = mContent.layoutManager as LinearLayoutManager
                    // Runs on every scroll step and checks only the first visible row.
                    val currentFullyVisble = llm.findFirstVisibleItemPosition()
                    val viewType = mAdapter.getItemViewType(currentFullyVisble)
                    if (viewType == 6) {
                        if (OnboardingNotificationsSheet.shouldShow(it, 6)) {
                            fragmentManager?.let { fragManager -> OnboardingNotificationsSheet.show(fragManager, 6) }
                            // Written right after the sheet is requested, inside the shouldShow
                            // check.
                            AppPrefHelper.getInstance(it).isOnboardingExplorePlaybackDismissed = true
                        }
                    }
                }
            })

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFeaturedOpmlRefreshedEvent(event: Event.FeaturedOpmlRefreshEvent) {
        // Reloads the list exactly as a manual swipe does.
        onRefresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLibrarianClickEvent(event: com.bridabex.android.event.PlayerCommandEvent) {
        activity?.let {
            IntentHelper.openChromeCustomTab(it, getString(R.string.bridabex_librarian_url))
        }
    }

    @OnClick(R.id.search)
    fun onSearchClick() {
        context?.let { SearchActivity.start(it) }
    }

    /**
     * Needs the view to be bound first, since mContent is set only after onCreateView.
     */
    fun scrollToTop() {
        mContent.smoothScrollToPosition(0)
    }


    companion object {
        fun newInstance(): ExploreFragment {
            return ExploreFragment()
        }
    }
}
