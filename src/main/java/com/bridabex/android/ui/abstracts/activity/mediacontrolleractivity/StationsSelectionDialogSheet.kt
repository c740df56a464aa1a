/*
 * Shows a bottom sheet listing stations that a loader supplies, and dismisses itself when the user
 * picks an action or when playback of a station starts. setupDialog inflates the layout, binds the
 * views with ButterKnife and attaches the adapter. It has to run before any load result arrives,
 * because bindView uses those lateinit views. onStart starts the loader and registers with
 * EventBus, and onStop unregisters, so bus events are received only while the sheet is started.
 * Load results go through StationsCallbacks to bindView, which switches between the empty
 * container and the content container.
 */
package com.bridabex.android.ui.abstracts.activity.mediacontrolleractivity

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bridabex.android.R
import com.bridabex.android.model.FolderModel
import com.bridabex.android.model.`object`.CustomFolder
import com.bridabex.android.event.AuthEvent
import com.bridabex.android.bus.events.StationIdHolder
import com.bridabex.android.event.ScreenOpenEvent
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class StationsSelectionDialogSheet : BottomSheetDialogFragment() {

    /**
     * Created together with the fragment, attached to the recycler in setupDialog and filled only
     * by bindView.
     */
    val stationsAdapter: StationSelectionAdapter = StationSelectionAdapter()
    private val mStationsCallbacks = StationsCallbacks()
    @BindView(R.id.player_show_list_recycler) lateinit var recycler: RecyclerView
    @BindView(R.id.player_stations_list_empty_container)lateinit var emptyContainer: ViewGroup
    @BindView(R.id.player_stations_list_content_container)lateinit var contentContainer: ViewGroup

    /**
     * Routes loader results to bindView; onLoaderReset does nothing, so the adapter keeps whatever
     * items it last received.
     */
    private inner class StationsCallbacks : LoaderManager.LoaderCallbacks<ArrayList<CustomFolder>> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<ArrayList<CustomFolder>> {
            // context!! throws if context is null. onStart calls this loader only after checking context for
            // null.
            return FolderModel.StationsLoader(context!!)
        }

        override fun onLoadFinished(loader: Loader<ArrayList<CustomFolder>>, data: ArrayList<CustomFolder>?) {
            bindView(data)
        }

        override fun onLoaderReset(loader: Loader<ArrayList<CustomFolder>>) {
        }
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        val contentView = View.inflate(context, R.layout.dialog_player_stations, null)
        dialog.setContentView(contentView)

        ButterKnife.bind(this, contentView)
        recycler.setLayoutManager(LinearLayoutManager(contentView.context, LinearLayoutManager.VERTICAL, false))
        recycler.setAdapter(stationsAdapter)
    }

    override fun onStart() {
        super.onStart()
        // Loading starts only when context is non-null.
        if (context != null) loaderManager.initLoader(FolderModel.StationsLoader.loaderId, null, mStationsCallbacks)
        // Paired with the unregister in onStop, which keeps the subscriber below active only
        // between onStart and onStop.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    private fun bindView(data: ArrayList<CustomFolder>?) {
        // A null result and an empty list both show the empty container; setItems is skipped in
        // that case, so the adapter keeps its earlier items.
        if (data == null || data.isEmpty()) {
            emptyContainer.visibility = View.VISIBLE
            contentContainer.visibility = View.GONE
        } else {
            emptyContainer.visibility = View.GONE
            contentContainer.visibility = View.VISIBLE
            stationsAdapter.setItems(data)
        }
    }

    @OnClick(R.id.player_show_list_playlist_button)
    fun onPlayQueueClicked() {
        // Dismisses before posting, and allows state loss, so the dismissal does not throw if the
        // host's state was already saved.
        dismissAllowingStateLoss()
        EventBus.getDefault().post(ScreenOpenEvent())
    }

    @OnClick(R.id.player_stations_list_explore_button)
    fun onShowExploreClick() {
        dismissAllowingStateLoss()
        EventBus.getDefault().post(AuthEvent())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSectionPlaybackStartEvent(event: StationIdHolder) {
        dismissAllowingStateLoss()
    }

    companion object {

        /**
         * Creates the sheet, attaches an empty arguments bundle and shows it at once under the tag
         * "station_selection", so the caller gets an instance that is already being shown.
         */
        fun newInstance(fragmentManager: FragmentManager): StationsSelectionDialogSheet {
            val dialogFragment = StationsSelectionDialogSheet()
            val extras = Bundle()
            dialogFragment.arguments = extras
            dialogFragment.show(fragmentManager, "station_selection")
            return dialogFragment
        }
    }
}
