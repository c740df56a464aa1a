/*
 * Abstract base for a toolbar-and-RecyclerView screen backed by a CursorRecyclerAdapter.
 * Subclasses provide the adapter property, title and layout manager. onCreate reads the adapter
 * once into mAdapter and attaches it, and onDestroy closes its cursor. listAdapter and getRecycler
 * expose the stored adapter and view.
 */
package com.bridabex.android.ui.abstracts.activity

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.bridabex.android.R
import com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity.MediaControllerActivity
import com.bridabex.android.ui.adapter.CursorRecyclerAdapter

abstract class RecyclerActivity : MediaControllerActivity() {
    @BindView(R.id.toolbar) internal lateinit var mToolbar: Toolbar
    @BindView(R.id.recyclerView) internal lateinit var mRecycler: RecyclerView

    lateinit var mAdapter: CursorRecyclerAdapter<CursorRecyclerAdapter.CursorViewHolder>

    /**
     * This is read only once, in onCreate. If a subclass's getter builds a new adapter on each
     * read, later reads would not match mAdapter, so use the stored field.
     */
    abstract val adapter: CursorRecyclerAdapter<CursorRecyclerAdapter.CursorViewHolder>

    abstract val screenTitle: String

    abstract val layoutManager: RecyclerView.LayoutManager

    override fun getLayoutResId(): Int {
        return R.layout.activity_recycler
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ButterKnife.bind(this)
        setSupportActionBar(mToolbar)
        val ab = supportActionBar
        // The !! throws NullPointerException if no action bar is present, where
        // ObjectCursorRecyclerActivity skips the setup instead.
        ab!!.setTitle(screenTitle)
        ab.setDisplayHomeAsUpEnabled(true)
        ab.setDisplayShowHomeEnabled(true)

        mAdapter = adapter
        // Stable ids are set before setAdapter, because RecyclerView rejects the change once
        // observers are registered.
        mAdapter.setHasStableIds(true)
        mRecycler.setAdapter(mAdapter)
        mRecycler.setLayoutManager(layoutManager)
    }

    override fun onDestroy() {
        super.onDestroy()
        // mAdapter is lateinit, so this throws if onCreate never reached the adapter assignment.
        mAdapter.closeCursor()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            setResult(Activity.RESULT_OK)
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * This returns the adapter instance attached to the recycler, and is valid only after
     * onCreate.
     */
    fun listAdapter(): CursorRecyclerAdapter<CursorRecyclerAdapter.CursorViewHolder> {
        return mAdapter
    }

    fun getRecycler(): RecyclerView {
        return mRecycler
    }

}
