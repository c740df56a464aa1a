/*
 * Shows a profile screen as a RecyclerView list backed by one ProfileAdapter, and opens other
 * screens when EventBus delivers the matching ProfileAdapter event. The adapter is created with
 * the fragment and attached to the list in onViewCreated. Each onResume registers for events,
 * starts or reuses the followed-feed count loader, and pushes the hearmarks and playlist flags
 * from user preferences into the adapter. onPause unregisters, so navigation events are handled
 * only while the fragment is resumed.
 */
package com.bridabex.android.ui.main.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridabex.android.R
import com.bridabex.android.ViewIds
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.ui.downloads.DownloadsActivity
import com.bridabex.android.ui.folder.customize.ManageFoldersActivity
import com.bridabex.android.ui.hearmarks.HearmarksActivity
import com.bridabex.android.ui.playlist.PlaylistActivity
import com.bridabex.android.ui.settings.SettingsActivity
import com.bridabex.android.ui.subscriptions.ShowsActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ProfileFragment : Fragment() {

    private val mAdapter: ProfileAdapter = ProfileAdapter()
    /**
     * Gives the loader's followed-feed count to the adapter; the non-null assertion in
     * onLoadFinished throws if the loader delivers null.
     */
    private val mShowLoaderCallback = object : LoaderManager.LoaderCallbacks<Int> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Int> =
                PodcastModel.FollowedFeedCountLoader(activity!!)

        override fun onLoadFinished(loader: Loader<Int>, data: Int?) {
            mAdapter.setShowCount(data!!)
        }

        override fun onLoaderReset(loader: Loader<Int>) {
        }
    }

    companion object {

        /**
         * Lives in the companion, so every ProfileFragment instance uses the same loader id, 1.
         */
        private var loaderId = 1

        fun create() = ProfileFragment()
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause so the fragment is registered at most once;
        // EventBus throws if the same subscriber registers twice.
        EventBus.getDefault().register(this)

        // initLoader reuses an existing loader with this id instead of creating a new one, and
        // calls onLoadFinished again right away if it already has a count.
        loaderManager.initLoader(loaderId, Bundle(), mShowLoaderCallback)

        // Flags are read again on every resume, so changes made in settings show up when the user
        // returns.
        val userPrefHelper = UserPrefHelper.getInstance(context!!)
        mAdapter.displayHearmarks(userPrefHelper.getHearmarksEnabled())
        mAdapter.displayPlaylist(userPrefHelper.mixtapeAccessEnabled)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN mode runs the handler on the UI thread whatever thread posted the event, so starting an
     * activity here is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenDownloadsActivityEvent(@Suppress("UNUSED_PARAMETER") event: ProfileAdapter.OpenDownloadsActivityEvent) {
        DownloadsActivity.start(context!!)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenHearmarksEvent(@Suppress("UNUSED_PARAMETER") event: ProfileAdapter.OpenHearmarksEvent) {
        HearmarksActivity.start(context!!)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenHistoryEvent(@Suppress("UNUSED_PARAMETER") event: ProfileAdapter.OpenHistoryEvent) {
        HistoryActivity.start(context!!)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenPlaylistEvent(@Suppress("UNUSED_PARAMETER") event: ProfileAdapter.OpenPlaylistEvent) {
        // Receives the nullable activity directly, while the other handlers assert a non-null
        // context or activity.
        PlaylistActivity.openUserPlaylist(activity)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenSettingsEvent(@Suppress("UNUSED_PARAMETER") event: ProfileAdapter.OpenSettingsEvent) {
        SettingsActivity.start(context!!)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenSmartFoldersEvent(@Suppress("UNUSED_PARAMETER") event: ProfileAdapter.OpenSmartFoldersEvent) {
        ManageFoldersActivity.launch(context!!)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenSubscriptionsEvent(@Suppress("UNUSED_PARAMETER") event: ProfileAdapter.OpenSubscriptionsEvent) {
        ShowsActivity.start(activity!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_profile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both blocks look up the same ViewIds.content list: the first sets a vertical
        // LinearLayoutManager and the second attaches the adapter.
        requireView().findViewById<RecyclerView>(ViewIds.content).apply {
            layoutManager = LinearLayoutManager(activity!!)
        }
        with(requireView().findViewById<RecyclerView>(ViewIds.content)) {
            adapter = this@ProfileFragment.mAdapter
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
