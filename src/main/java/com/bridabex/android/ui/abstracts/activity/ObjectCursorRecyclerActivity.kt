/*
 * Abstract base for a screen with a toolbar and a RecyclerView fed by an ObjectCursorAdapter.
 * Subclasses supply the adapter, title and layout manager. onCreate binds the views, sets up the
 * action bar with an up arrow, then builds and attaches the adapter. onDestroy clears the
 * adapter's cursor, and pressing up finishes the screen with RESULT_OK.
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
import com.bridabex.android.ui.adapter.objectcursors.abstracts.ObjectCursorAdapter

abstract class ObjectCursorRecyclerActivity : MediaControllerActivity() {
    @BindView(R.id.toolbar) internal lateinit var mToolbar: Toolbar
    @BindView(R.id.recyclerView) internal lateinit var mRecycler: RecyclerView

    protected lateinit var mAdapter: ObjectCursorAdapter<*>

    override fun getLayoutResId(): Int {
        return R.layout.activity_recycler
    }

    abstract fun buildAdapter(): ObjectCursorAdapter<*>

    abstract val screenTitle: String

    abstract val layoutManager: RecyclerView.LayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding must come first, since mToolbar and mRecycler are lateinit and would throw if
        // read before ButterKnife fills them.
        ButterKnife.bind(this)
        setSupportActionBar(mToolbar)

        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
            ab.setDisplayShowHomeEnabled(true)
            ab.setTitle(screenTitle)
        }
        // buildAdapter runs once per onCreate; onDestroy and the adapter property read the stored
        // instance.
        mAdapter = buildAdapter()
        // This must be set before the adapter is attached, because RecyclerView rejects a
        // stable-id change once it has registered observers.
        mAdapter.setHasStableIds(true)
        mRecycler.setAdapter(mAdapter)
        mRecycler.setLayoutManager(layoutManager)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null cursor means the adapter no longer holds the one it was showing.
        mAdapter.setCursor(null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the up arrow enabled in onCreate. It ends the screen with RESULT_OK
        // instead of going to the superclass.
        if (item.itemId == android.R.id.home) {
            setResult(Activity.RESULT_OK)
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    protected val adapter: ObjectCursorAdapter<*>
        get() = mAdapter
}
