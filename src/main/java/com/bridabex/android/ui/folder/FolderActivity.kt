/*
 * Shows one folder's episodes and shows by chaining three loaders that restartLoader maps from ids
 * 0, 1 and 2. Loader 0 loads the folder for mFolderId; its callback stores the folder, configures
 * the adapter, refreshes the title and menu, then starts loader 1 (episodes) and, unless shows are
 * derived from episodes, loader 2 (podcasts). Both content loaders read mFolder, so restartLoader
 * ignores them until the folder has arrived. Reloads come from content observers registered
 * between onStart and onStop, from a sync-complete broadcast received between onResume and
 * onPause, and from a successful activity result.
 */
package com.bridabex.android.ui.folder

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.media.session.PlaybackStateCompat
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.bridabex.android.R
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.model.DownloadModel
import com.bridabex.android.helper.NotificationHelper
import com.bridabex.android.helper.Profiler
import com.bridabex.android.helper.ShortcutHelper
import com.bridabex.android.helper.adjustAppBarHeight
import com.bridabex.android.helper.tintMenuIcons
import com.bridabex.android.model.FolderModel.FolderContentLoader
import com.bridabex.android.model.FolderModel.FolderLoader
import com.bridabex.android.model.FolderModel
import com.bridabex.android.model.`object`.CustomFolder
import com.bridabex.android.model.`object`.Episode
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity
import com.bridabex.android.ui.eventbus.Event
import com.bridabex.android.ui.main.HomeActivity
import com.bridabex.android.ui.subscriptions.ShowsActivity
import com.bridabex.android.util.SchedulerTransformers.newThreadToMain
import com.bridabex.android.util.registerLocalReceiver
import com.bridabex.android.util.unregisterLocalReceiver
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

class FolderActivity : MediaControllerActivity() {

    /**
     * Stays -1 only until onCreate replaces it with the intent extra or the inbox fallback.
     */
    private var mFolderId: Long = -1L
    private var mFolder: CustomFolder? = null
    /**
     * Set from the loaded folder in initRecyclers; while true, loader 2 is never started.
     */
    private var deriveShowsFromEpisodes: Boolean = false
    /**
     * Starts true so that only the first non-empty episode load scrolls the list to the top.
     */
    private var mKeepAtTop = true
    @BindView(R.id.toolbar)
    lateinit var mToolbar: Toolbar
    @BindView(R.id.folder_refresh_layout)
    lateinit var mRefreshLayout: SwipeRefreshLayout
    @BindView(R.id.folder_recycler)
    lateinit var mRecycler: RecyclerView
    @BindView(R.id.folder_bottom_sheet)
    lateinit var mEmptyView: ViewGroup

    @BindView(R.id.folder_setup_podcast_button)
    lateinit var mEmptyButton: Button

    /**
     * Built on first use, so mRecycler must already be bound by ButterKnife.bind in onCreate.
     */
    private val mFolderContentAdapter: FolderContentAdapter by lazy { FolderContentAdapter(mRecycler) }

    /**
     * Registered only while resumed; after a sync it stops the swipe spinner and reloads the
     * episodes and, when they are not derived, the shows.
     */
    private val mSyncCompleteReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            mRefreshLayout.isRefreshing = false
            restartLoader(0x1)
            if (!deriveShowsFromEpisodes) {
                restartLoader(0x2)
            }
        }
    }

    /**
     * Registered for both the episodes and the episode states URIs, so either change reloads
     * loader 1.
     */
    private val mEpisodeObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            // Both onChange overloads end in the same reload, whichever one the platform calls.
            onChange(selfChange, null)
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            restartLoader(0x1)
        }
    }

    /**
     * Any change under the folders URI reloads the folder, which then reloads its content.
     */
    private val mFoldersObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            onChange(selfChange, null)
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            restartLoader(0x0)
        }
    }

    private val mFolderLoaderCallbacks = object : LoaderManager.LoaderCallbacks<CustomFolder> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<CustomFolder> {
            return FolderLoader(this@FolderActivity, mFolderId)
        }


        // A null result is ignored, so the previous folder and its content stay on screen.
        override fun onLoadFinished(loader: Loader<CustomFolder>, folder: CustomFolder?) {
            if (folder != null) {
                mFolder = folder
                if (mFolder != null) {
                    // Must run before the loader 2 check below, because it decides
                    // deriveShowsFromEpisodes for this folder.
                    initRecyclers()
                    bindView()
                    if (folder.isInbox) {
                        appPrefsHelper.inboxLastOpened = System.currentTimeMillis()
                    }
                    // mFolder is set by now, so restartLoader does not skip this and the content
                    // loaders' onCreateLoader does not throw.
                    restartLoader(0x1)


                    if (!deriveShowsFromEpisodes) {
                        restartLoader(0x2)
                    }
                }
            }
        }

        override fun onLoaderReset(loader: Loader<CustomFolder>) {
        }
    }

    private val mEpisodesCallback = object : LoaderManager.LoaderCallbacks<List<Any>> {
        // restartLoader only reaches here once mFolder is set, so the exception marks calls made
        // out of that order.
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<Any>> {
            Profiler.startProfiling("FolderActivity.EpisodesCallback")
            if (mFolder == null) {
                throw IllegalStateException("FolderActivity folder needs to be loaded before content")
            }
            return FolderContentLoader(this@FolderActivity, mFolder!!, 0, 100)
        }

        override fun onLoadFinished(loader: Loader<List<Any>>, data: List<Any>) {
            Profiler.endProfiling("FolderActivity.EpisodesCallback")
            // An empty result hides the list and its refresh layout and shows the empty view with
            // its explore button instead.
            if (data.isEmpty()) {
                mRecycler.isNestedScrollingEnabled = false
                mRefreshLayout.visibility = View.GONE
                mEmptyView.visibility = View.VISIBLE
            } else {
                mRecycler.isNestedScrollingEnabled = true
                mRefreshLayout.visibility = View.VISIBLE
                mEmptyView.visibility = View.GONE
                // The loader yields mixed items, and only the Episode instances reach the adapter.
                mFolderContentAdapter.setEpisodes(data.filterIsInstance<Episode>())
                // For example, the first non-empty load scrolls to 0 and clears the flag, and
                // later reloads keep the user's position.
                if (mKeepAtTop) {
                    mRecycler.scrollToPosition(0)
                    mKeepAtTop = false
                }
            }
            // Shows are reloaded after every episode load, as well as after every folder load.
            if (!deriveShowsFromEpisodes) {
                restartLoader(0x2)
            }
        }

        // Clears the adapter's episodes so they no longer refer to the reset loader's data.
        override fun onLoaderReset(loader: Loader<List<Any>>) {
            mFolderContentAdapter.setEpisodes(emptyList())
        }
    }

    private val mPodcastsCallback = object : LoaderManager.LoaderCallbacks<List<Any>> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<Any>> {
            Profiler.startProfiling("FolderActivity.PodcastsCallback")
            if (mFolder == null) {
                throw IllegalStateException("FolderActivity folder needs to be loaded before content")
            }
            return FolderContentLoader(this@FolderActivity, mFolder!!, 1, -1)
        }

        override fun onLoaderReset(loader: Loader<List<Any>>) {
            mFolderContentAdapter.setPodcasts(emptyList())
        }

        override fun onLoadFinished(loader: Loader<List<Any>>, data: List<Any>) {
            Profiler.endProfiling("FolderActivity.PodcastsCallback")
            // Only Podcast instances from the mixed result are passed to the adapter.
            mFolderContentAdapter.setPodcasts(data.filterIsInstance<Podcast>())
        }
    }

    override fun onPlaybackStateUpdated(playbackStateCompat: PlaybackStateCompat?) {
        super.onPlaybackStateUpdated(playbackStateCompat)
        // Forwards each playback state to the adapter after the base class has handled it.
        mFolderContentAdapter.updatePlaybackState(playbackStateCompat)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_folder
    }

    /**
     * Does nothing before the folder loads, leaving whatever title the toolbar had.
     */
    private fun updateToolbarTitle() {
        val folder = mFolder
        if (folder != null) {
            val actionBar = supportActionBar
            actionBar?.setTitle(folder.name)
        }
    }

    private fun bindView() {
        updateToolbarTitle()
        // Rebuilds the menu through onCreateOptionsMenu, whose items all depend on the now-loaded
        // folder.
        invalidateOptionsMenu()
    }

    private fun initRecyclers() {
        val folder = mFolder
        if (folder != null) {
            // Without shows of its own, the folder's shows come from its episodes
            deriveShowsFromEpisodes = folder.shows.isEmpty()
            mFolderContentAdapter.deriveShowsFromEpisodes = deriveShowsFromEpisodes
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only this request code with RESULT_OK reloads the folder, and every other result goes to
        // the base class.
        if (requestCode == 1029 && resultCode == RESULT_OK) {
            Timber.d("Refreshing the cursor")
            restartLoader(0x0)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding must come first, because the lateinit views below are used right away.
        ButterKnife.bind(this)
        val intent = intent
        val extras = intent.extras
        // The returned instance is not kept here.
        FolderModel.getInstance(this)
        // Without a folder_id (the inbox shortcut, the new-episode notifications) the inbox opens:
        // the unheard system folder, 9999.
        mFolderId =
                if (extras == null || !extras.containsKey(folderIdKey)) {
                    9999L
                } else {
                    extras!!.getLong(folderIdKey)
                }

        setSupportActionBar(mToolbar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar!!.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        adjustAppBarHeight(mToolbar)

        // A pull to refresh only requests a sync, and the spinner stops when mSyncCompleteReceiver
        // hears that the sync is complete.
        mRefreshLayout.setOnRefreshListener(SyncRefreshListener)

        NotificationHelper.dispatchNotificationIntent(this, intent)

        // Starts the chain, and the episode and show loaders follow from the folder loader's
        // callback.
        restartLoader(0x0)
    }

    /**
     * Before the folder loads, nothing is inflated, yet true is still returned, so the menu stays
     * empty until bindView invalidates it.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val folder = mFolder
        if (folder != null) {
            val menuInflater = MenuInflater(this)
            menuInflater.inflate(R.menu.menu_folder_activity, menu)
            menu.tintMenuIcons(this, R.color.adaptable_icon_tint)
            val settingsItem = menu.findItem(R.id.menuaction_folder_settings)
            settingsItem.isVisible = folder.isEditable
            val pinFolderItem = menu.findItem(R.id.menuaction_pin_folder)
            // The pin item is shown only where ShortcutHelper reports support for pinned
            // shortcuts.
            pinFolderItem.isVisible = ShortcutHelper.supportsPinShortcuts(this)
            val removeDownloadsItem = menu.findItem(R.id.menuaction_remove_downloaded_episodes)
            // 9998 is the id of the downloaded episodes folder
            removeDownloadsItem.isVisible = folder.id == 9998L
        }
        return true
    }

    @OnClick(R.id.folder_setup_podcast_button)
    fun onEmptyStateExploreClick() {
        HomeActivity.navigateUp(this, "com.bridabex.android.intent.OPEN_EXPLORE", null)
    }



    /**
     * EventBus delivers this on the main thread, and it is ignored while no folder is loaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onOpenShowsEvent(event: Event.OpenShows) {
        val folder = mFolder
        if (folder != null) {
            ShowsActivity.startWithFolder(this, folder)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Reports RESULT_OK to the caller before closing.
                setResult(Activity.RESULT_OK)
                finish()
                return true
            }
            R.id.menuaction_folder_settings -> {
                val folder = mFolder
                if (folder != null) {
                    FolderConfigActivity.startForFolder(this, folder)
                }
                return true
            }
            R.id.menuaction_pin_folder -> {
                val folder = mFolder
                // The pin request is skipped below API 26, even when the item is visible.
                if (folder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ShortcutHelper.pinFolderShortcut(this, folder)
                }
                return true
            }
            R.id.menuaction_remove_downloaded_episodes -> {
                val builder = AlertDialog.Builder(this, R.style.AlertDialogStyle)
                builder.setMessage(R.string.delete_all_downloads_confirmation)
                // Deletion starts only from the dialog's positive button, and cancel just closes
                // the dialog.
                builder.setPositiveButton(R.string.delete) { dialog, which ->
                    DownloadModel.getInstance(this@FolderActivity)
                            .deleteAllDownloads()
                            .compose(newThreadToMain())
                            .subscribe(DeleteDownloadsSuccessAction, DeleteDownloadsErrorAction)
                }
                builder.setNegativeButton(R.string.cancel, null)
                builder.show()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here pairs with onResume, so a sync that finishes while paused does not
        // reach this screen.
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.unregisterLocalReceiver(mSyncCompleteReceiver)
    }

    override fun onResume() {
        super.onResume()
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.registerLocalReceiver(mSyncCompleteReceiver, "com.bridabex.android.SyncAdapter.SYNC_COMPLETE")
    }

    /**
     * Nothing is saved, and onCreate recovers the folder id from the launching intent instead.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Passing true means changes to descendant URIs also reach the observers.
        contentResolver.registerContentObserver(DatabaseContract.FOLDERS_URI, true, mFoldersObserver)
        contentResolver.registerContentObserver(DatabaseContract.EPISODES_URI, true, mEpisodeObserver)
        contentResolver.registerContentObserver(DatabaseContract.EPISODE_STATES_URI, true, mEpisodeObserver)
    }

    override fun onStop() {
        super.onStop()
        contentResolver.unregisterContentObserver(mFoldersObserver)
        contentResolver.unregisterContentObserver(mEpisodeObserver)
    }

    /**
     * Maps 0 to the folder loader and 1 and 2 to the episode and show loaders, and any other id
     * does nothing; each restart discards the old loader and queries again.
     */
    private fun restartLoader(loaderId: Int) {
        when (loaderId) {
            0x0 -> supportLoaderManager.restartLoader(0, null, mFolderLoaderCallbacks)
            0x1 -> {
                val folder = mFolder
                if (folder != null) {
                    // Skipped until mFolder is set, since mEpisodesCallback.onCreateLoader throws
                    // without it.
                    supportLoaderManager.restartLoader(1, null, mEpisodesCallback)
                }
            }
            0x2 -> {
                val folder = mFolder
                if (folder != null) {
                    supportLoaderManager.restartLoader(2, null, mPodcastsCallback)
                }
            }
        }
    }

    companion object {

        /**
         * The extra name that start writes and onCreate reads.
         */
        val folderIdKey = "folder_id"

        /**
         * For example, start(activity, 42) stores 42 under folderIdKey, and onCreate loads folder
         * 42 instead of the inbox.
         */
        @JvmStatic
        fun start(activity: Activity, folderId: Long) {
            val intent = Intent(activity, FolderActivity::class.java)
            intent.putExtra(folderIdKey, folderId)
            activity.startActivity(intent)
        }
    }
}
