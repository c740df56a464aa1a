/*
 * Shows two folder lists, system folders and user-created ones, each filled by its own loader and
 * adapter, and reloads both whenever folder data may have changed. Reloads are triggered by
 * onCreate, by a content observer on the folders URI that is registered only between onStart and
 * onStop, by a matching activity result, and by a saved visibility toggle. Bus events from the
 * lists either open the folder config screen or save a folder's home visibility on a background
 * thread, then reload on the main thread. The shared loader callback sends each result to an
 * adapter by loader id.
 */
package com.bridabex.android.ui.folder.customize

import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.bridabex.android.R
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.model.FolderModel
import com.bridabex.android.model.`object`.CustomFolder
import com.bridabex.android.model.`object`.Folder
import com.bridabex.android.helper.AppPrefHelper
import com.bridabex.android.ui.abstracts.activity.BridaBexActivity
import com.bridabex.android.event.FolderRef
import com.bridabex.android.event.FolderSelection
import com.bridabex.android.ui.folder.FolderConfigActivity
import com.bridabex.android.util.SchedulerTransformers

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ManageFoldersActivity : BridaBexActivity() {

    private lateinit var mFolderModel: FolderModel

    companion object {
        /**
         * Starts the screen from any Context with no extras.
         */
        fun launch(activity: Context) {
            with(activity) {
                startActivity(Intent(this, ManageFoldersActivity::class.java))
            }
        }
    }

    @BindView(R.id.toolbar)
    lateinit var mToolbar: Toolbar

    @BindView(R.id.system_folder_list)
    lateinit var mSystemFolders: RecyclerView

    @BindView(R.id.user_folder_list)
    lateinit var mUserFolders: RecyclerView

    /**
     * Both adapters are built when the activity is constructed, with flag false here and true for
     * the user list, and are attached to their RecyclerViews in onCreate.
     */
    val systemFoldersAdapter: FolderAdapter = FolderAdapter(false)
    val userFoldersAdapter: FolderAdapter = FolderAdapter(true)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customize_home)
        // Must run before the toolbar and lists are used, since the lateinit view fields are only
        // set by this bind.
        ButterKnife.bind(this)
        mFolderModel = FolderModel.getInstance(this)
        setSupportActionBar(mToolbar)
        // The non-null assertion relies on setSupportActionBar having just installed the toolbar.
        with(supportActionBar!!) {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            title = getString(R.string.activity_title_customize_home)
        }
        with(mSystemFolders) {
            adapter = systemFoldersAdapter
            layoutManager = LinearLayoutManager(this@ManageFoldersActivity)
            addItemDecoration(DividerItemDecoration(this@ManageFoldersActivity, DividerItemDecoration.VERTICAL))
        }

        with(mUserFolders) {
            adapter = userFoldersAdapter
            layoutManager = LinearLayoutManager(this@ManageFoldersActivity)
            addItemDecoration(DividerItemDecoration(this@ManageFoldersActivity, DividerItemDecoration.VERTICAL))
        }
        // Initial load; the observer is not registered until onStart, so this call is what first
        // fills both lists.
        restartFolderLoaders()
    }

    override fun onStart() {
        super.onStart()
        // Descendants is true, so a change to any URI under the folders URI also triggers a
        // reload; onStop removes the registration.
        contentResolver.registerContentObserver(DatabaseContract.FOLDERS_URI, true, mFoldersObserver)
    }

    override fun onStop() {
        super.onStop()
        contentResolver.unregisterContentObserver(mFoldersObserver)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1029 with RESULT_OK or result code -2 reloads; every other result goes
        // to the superclass.
        if (requestCode == 1029) {
            if (resultCode == RESULT_OK || resultCode == -2) {
                restartFolderLoaders()
            } else {
                super.onActivityResult(requestCode, resultCode, data)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    // Loader id 2 loads the user-created folders, id 1 the system folders
    private fun restartFolderLoaders() {
        // restartLoader drops any running load for the id and starts a new one, so repeated calls
        // replace earlier loads.
        supportLoaderManager.restartLoader(2, null, mFoldersCallback)
        supportLoaderManager.restartLoader(1, null, mFoldersCallback)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onFolderClickEvent(event: FolderRef) {
        // A null folder starts creation of a new folder; otherwise the folder is cast to
        // CustomFolder before its config is opened.
        if (event.folder == null) {
            FolderConfigActivity.startForNewFolder(this)
        } else {
            FolderConfigActivity.startForFolder(this, event.folder as CustomFolder)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onVisibilityToggledEvent(event: FolderSelection) {
        val folder = event.folder
        // The event's folder object is changed in place before it is saved.
        folder.homeVisible = event.selected
        // The update runs off the main thread; the reload and the preference flag happen back on
        // the main thread only after it emits.
        mFolderModel.updateFolder(folder)
            .compose(SchedulerTransformers.newThreadToMain())
            .subscribe { result ->
                restartFolderLoaders()
                AppPrefHelper.getInstance(this@ManageFoldersActivity).foldersChanged = true
            }
    }

    private val mFoldersCallback = object : LoaderManager.LoaderCallbacks<List<Folder>> {
        override fun onCreateLoader(id: Int, bundle: Bundle?): Loader<List<Folder>> {
            // Matches restartFolderLoaders: id 2 asks for user-created folders, any other id for
            // the rest.
            val userCreated = id == 2
            return FolderModel.CustomizeHomeFolderLoader(this@ManageFoldersActivity, userCreated)
        }

        override fun onLoadFinished(loader: Loader<List<Folder>>, data: List<Folder>) {
            // Any loader id other than 2 fills the system adapter.
            if (loader.id == 2) {
                userFoldersAdapter.setFolders(data)
            } else {
                systemFoldersAdapter.setFolders(data)
            }
        }

        // Nothing is released here; the adapters keep their last data.
        override fun onLoaderReset(loader: Loader<List<Folder>>) {
        }
    }

    private val mFoldersObserver = object : ContentObserver(Handler()) {
        override fun onChange(selfChange: Boolean) {
            // Forwards to the two-argument form so both callback variants reload the same way.
            onChange(selfChange, null)
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            // Runs on the looper of the Handler created when the activity was constructed.
            restartFolderLoaders()
        }
    }

}
