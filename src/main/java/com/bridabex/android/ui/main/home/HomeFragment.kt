/*
 * Builds the home screen as a list of rows driven by three kinds of loaders. The folder loader (id
 * 0) lists the home folders, replaces the adapter rows and starts one row-contents loader per
 * folder, keyed by the folder id. Each row-contents loader then fills, retitles, removes or adds
 * its row. After the rows are set, the promo loader (id 1) puts one prompt at the top. EventBus
 * handlers and content observers are active only between onStart and onStop, and they restart
 * these loaders; updateOnEpisodeChange holds the folders whose rows they reload.
 */
package com.bridabex.android.ui.main.home

import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder
import com.bridabex.android.R
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.helper.AppPrefHelper
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.helper.logException
import com.bridabex.android.model.FolderModel
import com.bridabex.android.model.`object`.CustomFolder
import com.bridabex.android.model.`object`.Folder
import com.bridabex.android.model.`object`.sync.Prompt
import com.bridabex.android.model.PromptModel.NullPromptsLoader
import com.bridabex.android.model.PromptModel.ReadyPromptsLoader
import com.bridabex.android.model.toBundle
import com.bridabex.android.ui.dialogs.OnboardingNotificationsSheet
import com.bridabex.android.ui.dialogs.OpmlImportDialog
import com.bridabex.android.ui.eventbus.Event
import com.bridabex.android.event.AuthEvent
import com.bridabex.android.event.EpisodeTitleArtwork
import com.bridabex.android.event.FolderWrapper
import com.bridabex.android.event.GreetingItem
import com.bridabex.android.ui.folder.FolderActivity
import com.bridabex.android.ui.folder.customize.ManageFoldersActivity
import com.bridabex.android.ui.main.home.adapter.HomeAdapter
import com.bridabex.android.ui.main.home.adapter.rows.Greeting
import com.bridabex.android.ui.main.home.adapter.rows.HomeFolderRow
import com.bridabex.android.ui.main.home.adapter.rows.HomeGreetingRow
import com.bridabex.android.ui.main.home.adapter.rows.HomePromoRow
import com.bridabex.android.ui.main.home.adapter.rows.HomeRow
import com.bridabex.android.ui.main.home.adapter.rows.HomeSuggestionRow
import com.bridabex.android.ui.show.ShowActivity
import com.bridabex.android.ui.view.recycler.decoration.ZeroSpacingDecoration
import com.bridabex.android.util.SchedulerTransformers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : Fragment() {
    /**
     * Folders whose row loaders are restarted on episode changes, now-playing events and
     * refreshAllFolders. It is cleared and rebuilt on each folder load, and a folder is appended
     * when the row-contents path adds a missing playable row.
     */
    private val updateOnEpisodeChange = ArrayList<Folder>()
    @BindView(R.id.recyclerView) lateinit var mContent: RecyclerView
    @BindView(R.id.loadingContent) lateinit var mLoadingContent: LinearLayout
    @BindView(R.id.emptyHome) lateinit var mEmptyContent: LinearLayout
    @BindView(R.id.refresh) lateinit var mRefresh: SwipeRefreshLayout
    /**
     * One-shot flag: a promo dismissal sets it, and the next promo onCreateLoader reads and resets
     * it. That one creation then returns a NullPromptsLoader instead of loading ready prompts.
     */
    private var ignorePromoReloadAfterDismiss: Boolean = false

    private lateinit var mUnbinder: Unbinder
    lateinit var mAdapter: HomeAdapter
    private lateinit var appPrefHelper: AppPrefHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_home_refreshable_recycler, container, false)
        // Binds the @BindView fields and @OnClick handlers to this view; the unbinder is released
        // in onDestroyView.
        mUnbinder = ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mContent.addItemDecoration(ZeroSpacingDecoration(activity!!))
        mContent.layoutManager = LinearLayoutManager(context)
        appPrefHelper = AppPrefHelper.getInstance(view.context)
        // The spinner is hidden at once, and the folder loader is rerun, which rebuilds every row
        // and restarts every row loader.
        mRefresh.setOnRefreshListener { mRefresh.isRefreshing = false; restartFolderLoader() }
        mAdapter = HomeAdapter(activity!!)
        mContent.adapter = mAdapter
        // Starts in the empty state until a loader result switches to content.
        bindEmptyState()
        restartFolderLoader()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mUnbinder.unbind()
    }

    override fun onResume() {
        super.onResume()
        if (appPrefHelper.foldersChanged) {
            // The flag is cleared before the restart, so one folder change causes one reload.
            appPrefHelper.foldersChanged = false
            restartFolderLoader()
        }
    }

    override fun onStart() {
        super.onStart()
        // Mirrored in onStop, so events and change notifications arrive only while the fragment is
        // started.
        EventBus.getDefault().register(this)
        // Both episode URIs share one observer; notifyForDescendants is true, so changes on child
        // URIs of each also trigger it.
        context!!.contentResolver.registerContentObserver(DatabaseContract.EPISODES_URI, true, mEpisodeObserver)
        context!!.contentResolver.registerContentObserver(DatabaseContract.EPISODE_STATES_URI, true, mEpisodeObserver)
        context!!.contentResolver.registerContentObserver(DatabaseContract.SCORES_URI, true, mScoreUpdateObserver)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        // unregisterContentObserver removes the observer from every URI it watched, so one call
        // covers both episode URIs.
        context!!.contentResolver.unregisterContentObserver(mEpisodeObserver)
        context!!.contentResolver.unregisterContentObserver(mScoreUpdateObserver)
    }

    fun bindContentState() {
        mContent.visibility = View.VISIBLE
        mEmptyContent.visibility = View.GONE
        mLoadingContent.visibility = View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onHomeGreetingDismissedEvent(event: GreetingItem) {
        appPrefHelper.setWelcomeMessageDismissed()
        mAdapter.removeGreeting(event.greeting)
    }

    @OnClick(R.id.importOpml)
    fun onImportOpmlClick() {
        val dialogFragment = OpmlImportDialog()
        dialogFragment.show(activity!!.supportFragmentManager, "IMPORT")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onLoadShowEvent(event: EpisodeTitleArtwork) {
        // An episodeId of -1 means there is no episode; the title is then passed as a feed URL. If
        // both are missing, nothing opens.
        if (event.episodeId != -1L) {
            ShowActivity.start(activity!!, event.episodeId, event.imageView)
        } else if (event.title != null) {
            ShowActivity.startWithFeedUrl(activity!!, event.title, event.imageView)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onNowPlayingUpdateEvent(event: Event.NowPlayingUpdateEvent) {
        for (folder in updateOnEpisodeChange) {
            // Each tracked folder's loader, keyed by its id, is restarted so the row refetches its
            // content.
            loaderManager.restartLoader(folder.id.toInt(), folder.toBundle(), mRowContentsCallbacks)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onPromoAction(event: HomeAdapter.PromoCardHolder.Companion.PromoActionClickEvent) {
        context?.let {
            Prompt.PromptFactory.markActioned(it, event.prompt, event.action, 1)
        }
        mAdapter.removePrompt(event.prompt)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onPromoDismissed(event: HomeAdapter.PromoCardHolder.Companion.PromoDismissClickEvent) {
        // Set before removal so the next promo loader creation yields no prompts instead of
        // reloading.
        ignorePromoReloadAfterDismiss = true
        context?.let { Prompt.PromptFactory.markDismissed(it, event.prompt, 1) }
        mAdapter.removePrompt(event.prompt)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQueueFirstSwipeEvent(event: Event.QueueFirstSwipeEvent) {
        OnboardingNotificationsSheet.show(childFragmentManager, 10)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onRowActionEvent(event: FolderWrapper) {
        // This is a digest queue.
        if (event.folder.id == 9995L) {
            // Clearing the stored digest ids makes the folder loader's digestIds check fail, so
            // later folder loads don't add the digest row again.
            mAdapter.removeRow(event.folder.id)
            appPrefHelper.digestIds = emptyList()
        } else if (event.folder is CustomFolder) {
            FolderActivity.start(activity!!, event.folder.id)
        }
    }

    @OnClick(R.id.showExplore)
    fun onShowExploreClick() {
        EventBus.getDefault().post(AuthEvent())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onSuggestionAction(event: HomeAdapter.SuggestionCardHolder.Companion.ActionClickEvent) {
        if (event.action == HomeSuggestionRow.ACTION_OPML) {
            // The OPML card is dismissed through a preference, so folder loads stop adding it. The
            // custom-folder card only launches the manager and is added again on every folder
            // load.
            appPrefHelper.isOPMLCardDismissed = true
            mAdapter.removeSuggestion(event.action)
            OpmlImportDialog().show(activity!!.supportFragmentManager, "IMPORT")
        } else if (event.action == HomeSuggestionRow.ACTION_CUSTOM_FOLDER) {
            ManageFoldersActivity.launch(activity!!)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onSuggestionDismissed(event: HomeAdapter.SuggestionCardHolder.Companion.DismissClickEvent) {
        // Only the adapter row is removed and no preference is written, so the next folder load
        // adds the card again (the OPML card only while its preference is unset).
        mAdapter.removeSuggestion(event.action)
    }

    fun bindEmptyState() {
        mContent.visibility = View.GONE
        mEmptyContent.visibility = View.VISIBLE
        mLoadingContent.visibility = View.GONE
    }

    /**
     * Handler() binds to the looper of the thread that creates the fragment, and onChange is
     * delivered there.
     */
    private val mEpisodeObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            // The one-argument form forwards to the two-argument form so both share one handler.
            this.onChange(selfChange, null)
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            for (folder in updateOnEpisodeChange) {
                // isAdded is checked for each folder, because loaderManager must not be used once
                // the fragment is detached.
                if (isAdded) {
                    loaderManager.restartLoader(folder.id.toInt(), folder.toBundle(), mRowContentsCallbacks)
                }
            }
        }
    }

    private val mScoreUpdateObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            this.onChange(selfChange, null)
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            if (isAdded) {
                // Restarting calls onCreateLoader again, so a pending dismissal flag is consumed
                // here.
                loaderManager.restartLoader(1, null, mPromoLoaderCallbacks)
            }
        }
    }

    fun refreshAllFolders() {
        for (folder in updateOnEpisodeChange) {
            if (isAdded) {
                loaderManager.restartLoader(folder.id.toInt(), folder.toBundle(), mRowContentsCallbacks)
            }
        }
    }

    fun restartFolderLoader() {
        // Loader id 0 holds the folder list; restartLoader drops the old loader and creates a new
        // one through onCreateLoader.
        loaderManager.restartLoader(0, null, mFoldersCallbacks)
    }

    private val mFoldersCallbacks = object : LoaderManager.LoaderCallbacks<List<Folder>> {
        override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<List<Folder>> {
            return FolderModel.HomeFolderLoader(activity!!)
        }

        override fun onLoadFinished(loader: Loader<List<Folder>>, data: List<Folder>) {
            if (data.isNotEmpty()) {
                // The adapter is checked before setItems, so on a first load it is still empty and
                // the empty state stays until a row result calls bindContentState.
                if (mAdapter.isEmpty()) {
                    bindEmptyState()
                } else {
                    bindContentState()
                }
                val homeRows = ArrayList<HomeRow>()
                // Tracking is rebuilt from scratch so removed folders stop reloading.
                updateOnEpisodeChange.clear()
                for (folder in data) {
                    // A row is playable and tracked unless homeDisplayType is 1 or the id is 9994.
                    // For example, a folder with id 12 and homeDisplayType 0 gets a playable row
                    // and reloads on episode changes.
                    val personalizeable = folder.homeDisplayType != 1 && folder.id != 9994L
                    homeRows.add(HomeFolderRow(folder, playable = personalizeable))
                    // The folder id, truncated by toInt, is the row loader id that row results use
                    // to find their row.
                    loaderManager.restartLoader(folder.id.toInt(), folder.toBundle(), mRowContentsCallbacks)
                    if (personalizeable) {
                        updateOnEpisodeChange.add(folder)
                    }
                }
                val userPrefHelper = UserPrefHelper.getInstance(activity!!)
                // The digest row needs a notificationStyle other than -1 and a non-empty digestIds
                // list. No row loader is started for it here.
                if (userPrefHelper.notificationStyle != -1 && !appPrefHelper.digestIds.isEmpty()) {
                    val dailyFolder = Folder(9995L, getString(R.string.home_row_title_digest), userCreated = false, type = 1, homeDisplayType = 0, homeVisible = true, homeOrder = 5)
                    homeRows.add(HomeFolderRow(dailyFolder, playable = true))
                }
                if (!appPrefHelper.isWelcomeMessageDismissed) {
                    // The greeting goes in at index 0, so the final order is: greeting, folders,
                    // digest, OPML card, custom-folder card.
                    homeRows.add(0, HomeGreetingRow(Greeting(0)))
                }
                if (!appPrefHelper.isOPMLCardDismissed) homeRows.add(HomeSuggestionRow(HomeSuggestionRow.ACTION_OPML))
                homeRows.add(HomeSuggestionRow(HomeSuggestionRow.ACTION_CUSTOM_FOLDER))
                mAdapter.setItems(homeRows)
                // The promo loader starts after setItems, so the prompt row it inserts at position
                // 0 comes after the list is replaced.
                loaderManager.restartLoader(1, null, mPromoLoaderCallbacks)
            } else {
                // An empty folder list shows the empty state whatever the adapter holds.
                bindEmptyState()
            }
        }

        override fun onLoaderReset(loader: Loader<List<Folder>>) {}
    }

    val mRowContentsCallbacks: LoaderManager.LoaderCallbacks<List<Any>> = object : LoaderManager.LoaderCallbacks<List<Any>> {
        override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<List<Any>> {
            // Row loaders are always started with folder.toBundle(), so the bundle is present.
            val model = FolderModel.fromBundle(bundle!!)
            // The folder model is restored from the bundle each time the loader is created or
            // restarted.
            return FolderModel.FolderContentLoader(activity!!, model)
        }

        override fun onLoadFinished(loader: Loader<List<Any>>, data: List<Any>) {
            if (!data.isEmpty()) {
                // Holds the result of updateRowItems: false means no existing row took the items,
                // and that sends the code down the add-row path below. True means nothing needs
                // adding.
                var addRowNeeded = true
                var title: String? = null
                // The first item of this folder is the title its recommendations are based on.
                if (loader.id == 9992) {
                    val basedOn = data[0] as String
                    // With ["X", a, b], the title comes from "X" and the row gets [a, b]. With
                    // only ["X"], the row is removed and addRowNeeded stays true, so no row is
                    // added.
                    if (!data.subList(1, data.size).isEmpty()) {
                        title = getString(R.string.because_you_listen_to, basedOn)
                        addRowNeeded = mAdapter.updateRowItems(loader.id.toLong(), data.subList(1, data.size))
                        mAdapter.updateRowTitle(loader.id.toLong(), title)
                    } else {
                        mAdapter.removeRow(loader.id.toLong())
                    }
                } else {
                    addRowNeeded = mAdapter.updateRowItems(loader.id.toLong(), data)
                }
                if (!addRowNeeded) {
                    timber.log.Timber.d("Items not updated, adding the row")
                    // Copied into vals so the async callback captures fixed values rather than the
                    // mutable title.
                    val selectedTitle = title
                    val selectedItems = if (loader.id == 9992) data.subList(1, data.size) else data
                    // The folder is fetched on a new thread and delivered on the main thread;
                    // context!! throws if the fragment is detached at this moment.
                    FolderModel.getInstance(context!!).getFolder(loader.id.toLong())
                            .compose(SchedulerTransformers.newThreadToMain())
                            .subscribe(rx.functions.Action1<Folder> { folder ->
                                val isPlayableRow = folder.type == 4
                                if (selectedTitle != null) {
                                    folder.title = selectedTitle
                                }
                                // The row is inserted at the folder's homeOrder position first, so
                                // the updateRowItems call that follows finds it.
                                mAdapter.addRow(HomeFolderRow(folder, playable = isPlayableRow), folder.homeOrder)
                                mAdapter.updateRowItems(loader.id.toLong(), selectedItems)
                                if (isPlayableRow) {
                                    updateOnEpisodeChange.add(folder)
                                }
                            }, rx.functions.Action1<Throwable> { logException(context, it) })
                }
                // Visibility is re-evaluated after each row result; because the add path is
                // asynchronous, the adapter may still be empty here.
                if (mAdapter.isEmpty()) {
                    bindEmptyState()
                } else {
                    bindContentState()
                }
            } else {
                // An empty result removes the row whose id equals this loader id.
                mAdapter.removeRow(loader.id.toLong())
            }
        }

        override fun onLoaderReset(loader: Loader<List<Any>>) {}
    }

    fun scrollToTop() {
        // Guards calls made before onViewCreated has bound the view.
        if (::mContent.isInitialized) {
            mContent.smoothScrollToPosition(0)
        }
    }

    val mPromoLoaderCallbacks: LoaderManager.LoaderCallbacks<List<Prompt>> = object : LoaderManager.LoaderCallbacks<List<Prompt>> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<Prompt>> {
            return if (ignorePromoReloadAfterDismiss) {
                // The flag is reset during creation, so only one reload after a dismissal is
                // suppressed.
                ignorePromoReloadAfterDismiss = false
                NullPromptsLoader(context!!)
            } else {
                ReadyPromptsLoader(context!!, 2, null, null)
            }
        }

        override fun onLoadFinished(loader: Loader<List<Prompt>>, data: List<Prompt>) {
            if (!data.isEmpty()) {
                val item = data[0]
                // Only the first prompt is shown, at the top, and it is marked shown once it is
                // delivered.
                mAdapter.addRow(HomePromoRow(item), 0)
                context?.let { Prompt.PromptFactory.markShown(it, item, 1) }
            } else {
                // An empty result clears any prompt row on screen.
                mAdapter.removePrompt()
            }
        }

        override fun onLoaderReset(loader: Loader<List<Prompt>>) {}
    }

    fun updatePlaybackState(playbackStateCompat: PlaybackStateCompat) {
        mAdapter.updatePlaybackState(playbackStateCompat)
    }

    companion object {
        /**
         * The getter builds a new fragment on every access; it is not a shared instance.
         */
        val instance: HomeFragment
            get() = HomeFragment()
    }
}
