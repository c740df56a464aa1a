/*
 * Shows the downloaded episodes in a list, reloaded through a loader on swipe-to-refresh, on every
 * start, on a sort choice and whenever the downloads content URI changes while the screen is
 * started. A SelectionTracker keyed by episode id drives multi-select, and after each load it
 * drops any selected ids that are no longer in the list. An action mode, entered from the menu or
 * an event-bus event, shows the selected count and offers deletion. After confirmation, deletion
 * cancels those downloads on a background thread and then schedules a cleanup job. In onCreate the
 * adapter must exist before the tracker is built, and the tracker must exist before it is handed
 * to the adapter or restored.
 */
package com.bridabex.android.ui.downloads

import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.media.session.PlaybackStateCompat
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.selection.ItemKeyProvider
import androidx.recyclerview.selection.Selection
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.selection.StorageStrategy
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.bridabex.android.R
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.helper.adjustAppBarHeight
import com.bridabex.android.helper.tintMenuIcons
import com.bridabex.android.jobs.DownloadCleanupJob
import com.bridabex.android.model.DownloadModel
import com.bridabex.android.model.EpisodeModel
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity
import com.bridabex.android.ui.eventbus.Event
import com.bridabex.android.ui.main.HomeActivity
import com.bridabex.android.ui.search.SearchActivity
import com.bridabex.android.util.SchedulerTransformers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class DownloadsActivity : MediaControllerActivity() {
    @BindView(R.id.toolbar)
    lateinit var mToolbar: Toolbar

    @BindView(R.id.folder_list)
    lateinit var mRecycler: RecyclerView

    private lateinit var mDownloadsAdapter: DownloadsAdapter

    @BindView(R.id.swipe_refresh)
    lateinit var mRefresh: SwipeRefreshLayout

    @BindView(R.id.channel_empty_episodes)
    lateinit var mEmptyView: ViewGroup
    /**
     * Passed to DownloadsLoader each time a loader is created; the sort menu items set 0 and 1,
     * while the starting value 2 is set by neither.
     */
    private var mSortOrder = 2
    /**
     * Non-null only while the action mode is shown, which stops a second one from starting;
     * onDestroyActionMode sets it back to null.
     */
    var mActionMode: ActionMode? = null

    private lateinit var tracker: SelectionTracker<Long>

    override fun getLayoutResId() = R.layout.activity_folder

    /**
     * restartLoader always uses loader id 1, so onCreateLoader runs again on every restart and
     * picks up the current mSortOrder.
     */
    val mEpisodeCallback = object : LoaderManager.LoaderCallbacks<ArrayList<Episode>> {
        override fun onLoaderReset(loader: Loader<ArrayList<Episode>>) {

        }

        override fun onLoadFinished(loader: Loader<ArrayList<Episode>>, data: ArrayList<Episode>?) {
            // The spinner stops whatever the result, including a null or empty list.
            mRefresh.isRefreshing = false

            // Only a non-empty result is passed to the adapter; a null or empty one just swaps in
            // the empty-state view.
            if (data != null && data.size > 0) {
                mDownloadsAdapter.setAllEpisodes(data)
                mEmptyView.visibility = View.GONE
                mRefresh.visibility = View.VISIBLE
            } else {
                mEmptyView.visibility = View.VISIBLE
                mRefresh.visibility = View.GONE
            }

            // A local copy that shadows the lateinit property for the rest of this callback.
            val tracker = tracker
            if (tracker.selection.isEmpty()) {
                return
            }

            // The ids are copied into lists first, so the deselect calls below do not change the
            // selection while it is being iterated.
            val episodeList: MutableList<Long> = mutableListOf()
            val selectedIds: MutableList<Long> = mutableListOf()

            // When data is null, episodeList stays empty and every selected key is deselected.
            // With loaded ids 5 and 7 and selected ids 5 and 9, only 9 is deselected.
            data?.forEach { episodeList.add(it.id) }

            tracker.selection.forEach { selectedIds.add(it) }

            // Drop selected keys whose episodes are no longer loaded
            selectedIds.forEach {
                if (!episodeList.contains(it)) {
                    tracker.deselect(it)
                }
            }
        }

        override fun onCreateLoader(id: Int, args: Bundle?): Loader<ArrayList<Episode>> {
            return EpisodeModel.DownloadsLoader(this@DownloadsActivity, mSortOrder)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before any @BindView field is used below.
        ButterKnife.bind(this)

        setSupportActionBar(mToolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setTitle(getString(R.string.profile_downloads))
        }
        adjustAppBarHeight(mToolbar)

        mDownloadsAdapter = DownloadsAdapter(mRecycler)

        mRecycler.adapter = mDownloadsAdapter

        // The key provider and selection predicate call mDownloadsAdapter, so the tracker must be
        // built after the adapter is set.
        setUpTracker()

        mDownloadsAdapter.setTrackerSelection(tracker)

        // Restores the ids that onSaveInstanceState wrote through the tracker's long storage
        // strategy.
        if (savedInstanceState != null) {
            tracker.onRestoreInstanceState(savedInstanceState)
        }

        mRefresh.setOnRefreshListener { restartLoader() }
    }

    override fun onStart() {
        super.onStart()
        // notifyForDescendants is true, so changes under child URIs also reload the list. This is
        // paired with unregistering in onStop, so no reloads happen while the screen is stopped.
        contentResolver.registerContentObserver(DatabaseContract.DOWNLOADS_URI, true, mDownloadsObserver)
        restartLoader()
    }

    override fun onStop() {
        super.onStop()
        contentResolver.unregisterContentObserver(mDownloadsObserver)
    }

    override fun onPlaybackStateUpdated(playbackStateCompat: PlaybackStateCompat) {
        super.onPlaybackStateUpdated(playbackStateCompat)
        mDownloadsAdapter.updatePlaybackState(playbackStateCompat)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        MenuInflater(this).inflate(R.menu.menu_downloads, menu)
        menu.tintMenuIcons(this, R.color.adaptable_icon_tint)

        val search = menu.findItem(R.id.menuaction_downloads_search)
        search.isVisible = false
        return true
    }

    /**
     * Delivered on the main thread. It is ignored while an action mode is already active, so the
     * fromButton flag of a second event is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEnterActionMode(event: Event.EnterActionModeEvent) {
        if (mActionMode == null) {
            // Read in onCreateActionMode to choose between selecting all and deselecting all.
            mMultiSelectFromButton = event.fromButton
            mActionMode = startSupportActionMode(mActionModeCallbacks)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            R.id.menuaction_downloads_multiselect -> {
                onEnterActionMode(Event.EnterActionModeEvent(true))
                return true
            }

            R.id.menuaction_downloads_search -> {
                SearchActivity.start(this)
                return true
            }

            // Falls through to the final return true so the sort submenu can open.
            R.id.menuaction_downloads_sort -> Unit

            R.id.menuaction_sort_newest -> {
                mSortOrder = 0
                restartLoader()
                return true
            }

            R.id.menuaction_sort_oldest -> {
                mSortOrder = 1
                restartLoader()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    fun restartLoader() {
        // restartLoader discards any loader already running under id 1 and starts a fresh one.
        supportLoaderManager.restartLoader(1, null, mEpisodeCallback)
    }

    @OnClick(R.id.empty_state_explore)
    fun onEmptyStateExploreClick() {
        HomeActivity.navigateUp(this, "com.bridabex.android.intent.OPEN_EXPLORE", null)
    }

    /**
     * Handler() takes the looper of the thread that builds the activity, so onChange runs there.
     * The one-argument overload forwards to the two-argument one, so both paths reload.
     */
    private val mDownloadsObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            onChange(selfChange, null)
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            restartLoader()
        }
    }

    var mMultiSelectFromButton = false

    private val mActionModeCallbacks = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            if (mode != null) {
                val inflater = mode.menuInflater
                inflater?.inflate(R.menu.menu_downloads_actions, menu)
                // The menu button passes true and selects every item; the event path can pass
                // false and deselects everything.
                if (mMultiSelectFromButton) {
                    mDownloadsAdapter.selectAll(mMultiSelectFromButton)
                } else {
                    mDownloadsAdapter.deselectAll(mMultiSelectFromButton)
                }

                // Builds the title from the selection count, for example "3 Selected".
                // Swipe-to-refresh is disabled while the action mode is shown.
                val selectedString = tracker.selection?.let {
                    it.size()
                }
                mode.title = "$selectedString Selected"
                mRefresh.isEnabled = false
            }
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            // Returning false means the action menu was not changed.
            return false
        }

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            when (item!!.itemId) {
                R.id.menuaction_downloads_delete -> {
                    // With nothing selected, a toast is shown instead of the confirmation dialog.
                    tracker.selection?.let { selectedItems ->
                        if (selectedItems.size() > 0) {
                            val context: Context = this@DownloadsActivity
                            val messageTitle =
                                resources.getString(R.string.dialog_delete_downloads_title)
                            val messageBody =
                                resources.getString(R.string.dialog_delete_downloads_body)
                            showDownloadDeleteConfirmation(
                                context,
                                selectedItems,
                                messageTitle,
                                messageBody
                            )
                        } else {
                            Toast.makeText(
                                this@DownloadsActivity,
                                "Please select episodes to delete.",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }

                    // Every action item reports that it was handled, including ones with no
                    // branch.
                    return true
                }

                else -> return true
            }
        }

        // Undoes onCreateActionMode: it clears the adapter's selection mode, allows a new action
        // mode and turns refresh back on.
        override fun onDestroyActionMode(mode: ActionMode?) {
            mDownloadsAdapter.clearSelectionMode()
            mActionMode = null
            mRefresh.isEnabled = true
        }
    }

    fun showDownloadDeleteConfirmation(
        context: Context,
        selection: Selection<Long>,
        title: String,
        body: String
    ) {
        AlertDialog.Builder(context, R.style.AlertDialogStyle).run {
            setTitle(title)
            setMessage(body)
            setPositiveButton(
                context.getString(R.string.dialog_delete_positive_button)
            ) { dialog, _ ->
                selection.let { it ->
                    val itemsToDelete: ArrayList<Long> = ArrayList()
                    it.forEach {
                        itemsToDelete.add(it)
                    }

                    // The cancel runs on a new thread with its result delivered on the main
                    // thread. Only on success is DownloadCleanupJob scheduled; an error is just
                    // logged.
                    DownloadModel.getInstance(this@DownloadsActivity)
                        .cancelMultipleDownloadRequest(itemsToDelete)
                        .compose(SchedulerTransformers.newThreadToMain())
                        .subscribe({ result ->
                            DownloadCleanupJob.schedule()
                            Timber.d("Episodes deleted $result")
                        }, { throwable -> Timber.e(throwable) })
                }
                // Both buttons end the action mode at once, without waiting for the deletion
                // result, which triggers onDestroyActionMode.
                mActionMode!!.finish()
                dialog.dismiss()
            }
            setNegativeButton(context.getString(R.string.action_cancel)) { dialog, _ ->
                mActionMode!!.finish()
                dialog.dismiss()
            }
            show()
        }
    }

    private fun setUpTracker() {
        val selectionPredicate = object : SelectionTracker.SelectionPredicate<Long>() {
            override fun canSelectMultiple(): Boolean {
                return true
            }

            override fun canSetStateForKey(key: Long, nextState: Boolean): Boolean {
                // Only positive ids can be selected or deselected; zero and negative keys are
                // refused.
                return key > 0
            }

            override fun canSetStateAtPosition(type: Int, nextState: Boolean): Boolean {
                // The parameter named type receives the adapter position; only rows whose item is
                // an Episode can change selection state.
                return mDownloadsAdapter.getItem(type) is Episode
            }
        }

        // getPosition uses findViewHolderForItemId, which searches only laid-out view holders, so
        // a key whose row is off screen maps to NO_POSITION.
        val keyProvider: ItemKeyProvider<Long> = object : ItemKeyProvider<Long>(SCOPE_MAPPED) {
            override fun getKey(position: Int): Long? {
                return mDownloadsAdapter.getItemId(position)
            }

            override fun getPosition(key: Long): Int {
                return mRecycler.findViewHolderForItemId(key)?.run {
                    layoutPosition
                } ?: RecyclerView.NO_POSITION
            }
        }
        val itemDetailsLookup = DownloadsAdapter.MyItemDetailsLookup(mRecycler)
        // Stores the Long keys in the instance-state Bundle for save and restore.
        val storageStrategy = StorageStrategy.createLongStorage()

        tracker = SelectionTracker.Builder(
            "mySelection",
            mRecycler,
            keyProvider,
            itemDetailsLookup,
            storageStrategy
        )
            .withSelectionPredicate(selectionPredicate)
            .build()

        // Keeps the action-mode title in step with the count, but only while the adapter's
        // multiSelectEnabled is true and an action mode exists.
        tracker.addObserver(object : SelectionTracker.SelectionObserver<Long>() {
            override fun onSelectionChanged() {
                super.onSelectionChanged()
                val selected = tracker.selection
                val message = selected?.let {
                    it.size()
                }
                if (mDownloadsAdapter.multiSelectEnabled) {
                    mActionMode?.let { actionMode ->
                        actionMode.title = "$message Selected"
                    }
                }
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the current selection so that onCreate can restore it after recreation.
        tracker.onSaveInstanceState(outState)
    }

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, DownloadsActivity::class.java)
            context.startActivity(intent)
        }
    }
}
