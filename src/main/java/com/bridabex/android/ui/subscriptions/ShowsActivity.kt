/*
 * Shows the followed shows, or the contents of one custom folder, as a cursor-backed list or a
 * four-column grid. The launch intent decides the mode: folder and showAsList are read from its
 * extras before the base activity is created, and the adapter, layout manager, decoration and
 * title all branch on them. A single loader feeds the adapter's cursor and picks its query from
 * the folder and the current sort order. Choosing a sort item changes that order and restarts the
 * loader, which swaps in a new cursor.
 */
package com.bridabex.android.ui.subscriptions

import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridabex.android.R
import com.bridabex.android.model.`object`.CustomFolder
import com.bridabex.android.model.FolderModel
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.model.toBundle
import com.bridabex.android.ui.abstracts.activity.RecyclerActivity
import com.bridabex.android.ui.adapter.CursorRecyclerAdapter
import com.bridabex.android.ui.view.recycler.decoration.ZeroSpacingDecoration
import com.bridabex.android.ui.view.recycler.layoutmanagers.DynamicGridLayoutManager

class ShowsActivity : RecyclerActivity() {

    private var itemDecoration: RecyclerView.ItemDecoration? = null

    /**
     * Set only when the intent carries a folder bundle; null means the followed-feeds query is
     * used.
     */
    private var folder: CustomFolder? = null

    /**
     * Assigned in onCreateOptionsMenu, so reading it before the menu is built throws.
     */
    private lateinit var menu: Menu

    private var showAsList = false

    // 3 sorts alphabetically, 0 by most recent
    private var sortOrder = 3

    /**
     * onCreateLoader runs on initLoader and on each restartLoader, so it always sees the sortOrder
     * current at that moment.
     */
    private val loaderCallbacks = object : LoaderManager.LoaderCallbacks<Cursor> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            return if(folder != null) {
                FolderModel.FolderContentAdapterCursorLoader(this@ShowsActivity, folder as CustomFolder, true, sortOrder)
            }
            else {
                PodcastModel.getInstance(this@ShowsActivity).getFollowedFeedsLoader(sortOrder)
            }
        }

        // Each finished load replaces the adapter's cursor, and a reset clears it to null.
        override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) = listAdapter().changeCursor(data)

        override fun onLoaderReset(loader: Loader<Cursor>) = listAdapter().changeCursor(null)
    }

    companion object {

        private val loaderId = 0

        val extraFolder = "filter"

        val extraShowAsList = "showAsList"

        /**
         * Passes false for showAsList, so this entry shows the grid.
         */
        fun start(context: Context) {
            val intent = Intent(context, ShowsActivity::class.java)
            intent.putExtra(extraShowAsList, false)
            context.startActivity(intent)
        }

        /**
         * The folder travels as a bundle and is rebuilt with FolderModel.fromBundle in onCreate;
         * this entry shows the list.
         */
        fun  startWithFolder(context: Context, folder: CustomFolder) {
            val intent = Intent(context, ShowsActivity::class.java)
            intent.putExtra(extraFolder, folder.toBundle())
            intent.putExtra(extraShowAsList, true)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // These fields are set before super.onCreate, so adapter, layoutManager and screenTitle
        // see the intent's values if the base class reads them during its own creation.
        if(intent.hasExtra(extraFolder)) {
            folder = FolderModel.fromBundle(intent.getBundleExtra(extraFolder)) as CustomFolder
        }
        // A missing extra means false, the grid.
        showAsList = intent.hasExtra(extraShowAsList) && intent.getBooleanExtra(extraShowAsList, false)
        super.onCreate(savedInstanceState)

        itemDecoration =
                if (showAsList) {
                    DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
                }
                else {
                    ZeroSpacingDecoration(this)
                }
        itemDecoration?.let { getRecycler().addItemDecoration(it) }

        // Reuses an existing loader with the same id if one exists; otherwise onCreateLoader is
        // called.
        supportLoaderManager.initLoader(loaderId, null, loaderCallbacks)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_shows, menu)
        // Throws if the framework passes a null menu.
        this.menu = menu!!

        return true
    }

    override fun onDestroy() {
        super.onDestroy()

        adapter.closeCursor()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The parent sort item does nothing itself; its child items do the sorting.
            R.id.menuaction_sort -> true
            R.id.menuaction_sort_alphabetical -> {
                // Example: alphabetical sets 3, checks the item, and restartLoader builds a new
                // loader with 3, whose cursor replaces the old one in onLoadFinished.
                sortOrder = 3
                item.setChecked(true)
                supportLoaderManager.restartLoader(loaderId, null, loaderCallbacks)
                true
            }
            R.id.menuaction_sort_most_recent -> {
                sortOrder = 0
                item.setChecked(true)
                supportLoaderManager.restartLoader(loaderId, null, loaderCallbacks)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override val adapter: CursorRecyclerAdapter<CursorRecyclerAdapter.CursorViewHolder>
        get() {
            // Builds a new ShowsAdapter on every read of this property.
            return ShowsAdapter(showAsList)
        }

    override val layoutManager: RecyclerView.LayoutManager
        get() {
            // List mode stacks rows vertically; grid mode uses four columns.
            return if(showAsList) LinearLayoutManager(this) else DynamicGridLayoutManager.newInstance(this, 4)
        }

    override val screenTitle: String
        get() {
            return if(folder != null) {
                // Throws if the folder has no title.
                folder!!.title!!
            }
            else {
                getString(R.string.folder_your_shows)
            }
        }

}
