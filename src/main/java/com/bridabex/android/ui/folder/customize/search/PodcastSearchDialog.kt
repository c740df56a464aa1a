/*
 * A full-screen dialog lets the user search shows and mark a set of show ids, then hands that set
 * back when it is dismissed. show() packs the starting ids into the arguments, and onCreate copies
 * them into mSelectedShows. While the dialog is resumed, ShowSelectedEvent posts on the EventBus
 * add or remove ids. An empty query lists followed feeds from a loader, and a query longer than
 * two characters goes through the podcast model's search; both paths re-apply the selection to the
 * adapter. onResume registers the bus and starts the query stream, and onPause undoes both and
 * destroys the loader.
 */
package com.bridabex.android.ui.folder.customize.search

import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding.support.v7.widget.RxSearchView
import com.bridabex.android.R
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.ui.dialogs.FullScreenDialog
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

/**
 * Dialog that runs a search and displays a list of shows from search results.
 * Note: this does not save results.
 */
class PodcastSearchDialog : FullScreenDialog() {
    /**
     * Posted on the default EventBus and handled by onShowSelectedEvent while the dialog is
     * resumed.
     */
    class ShowSelectedEvent(val selected: Boolean, val showId: Long)

    interface SelectionCompleteListener {
        fun onSelectionComplete(selectedShows: MutableList<Long>)
    }

    companion object {
        /**
         * The ids go into the arguments Bundle so a recreated dialog can restore them in onCreate,
         * while the listener is only set on this instance's field.
         */
        fun show(activity: AppCompatActivity, selectionCompleteListener: SelectionCompleteListener, selectedShows: MutableList<Long>) {
            val bundle = Bundle()
            bundle.putLongArray("selectedShows", selectedShows.toLongArray())

            val dialog = PodcastSearchDialog().also {
                it.arguments = bundle
                it.mSelectionCompleteListener = selectionCompleteListener
            }
            dialog.show(activity.supportFragmentManager, "PodcastSearchDialog")
        }
    }

    @BindView(R.id.search_input)
    lateinit var mSearchView: SearchView

    @BindView(R.id.toolbar)
    lateinit var mToolbar: Toolbar

    @BindView(R.id.shows_list)
    lateinit var mShowsRecycler: RecyclerView
    private lateinit var mPodcastModel: PodcastModel
    private lateinit var mAdapter: PodcastSearchAdapter
    private var mSubscription: Subscription? = null
    /**
     * The working selection: seeded from the arguments, changed by events, and passed to the
     * listener on dismiss.
     */
    private val mSelectedShows: ArrayList<Long> = ArrayList()
    private lateinit var mSelectionCompleteListener: SelectionCompleteListener


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPodcastModel = PodcastModel.create(activity!!)
        arguments?.let {
            if (it.containsKey("selectedShows")) {
                mSelectedShows.addAll(it.getLongArray("selectedShows")!!.toList())
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_search, container, false)
        ButterKnife.bind(this, view)
        val manager = activity!!.getSystemService(Context.SEARCH_SERVICE) as SearchManager
        mSearchView.setSearchableInfo(manager.getSearchableInfo(activity!!.componentName))
        mSearchView.setIconifiedByDefault(false)
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp)
        mToolbar.setNavigationOnClickListener { dismiss() }
        mAdapter = PodcastSearchAdapter()
        mShowsRecycler.adapter = mAdapter
        mShowsRecycler.layoutManager = LinearLayoutManager(activity)
        // Loader id -1 is shared with restartLoader and destroyLoader below, and all three use the
        // activity's LoaderManager rather than the fragment's.
        activity!!.supportLoaderManager.initLoader(-1, null, mShowsCallback)

        return view
    }

    /**
     * Returns true for every item, so menu clicks are consumed with no further action.
     */
    override fun onOptionsItemSelected(item: MenuItem) = true

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.menu_search, menu)
    }


    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        subscribeToSearchView()
    }

    private fun subscribeToSearchView() {
        // skip(1) drops the first emission, since queryTextChanges emits the current text on
        // subscribe. The two 75 ms timeouts only let text through after typing pauses.
        mSubscription = RxSearchView.queryTextChanges(mSearchView)
                .skip(1)
                .debounce(75, TimeUnit.MILLISECONDS)
                .throttleWithTimeout(75, TimeUnit.MILLISECONDS)
                .share()
                .observeOn(AndroidSchedulers.mainThread())
                .filter {
                    Timber.d("Query length %d", it.length)
                    // Clearing the query restarts the followed-feeds loader, so the list returns
                    // to followed shows.
                    if (it.isEmpty()) {
                        activity!!.supportLoaderManager.restartLoader(-1, null, mShowsCallback)
                    } else if (it.length < 2) {
                        // do nothing
                    }

                    // Only queries longer than two characters reach the search: "ab" is dropped
                    // and the list is left as it is, while "abc" is searched.
                    it.length > 2
                }
                .flatMap {
                    // Pairing each result list with its own query lets the subscriber report which
                    // query came back empty. flatMap keeps earlier searches running, so results
                    // are applied in the order they arrive.
                    Observable.combineLatest(Observable.just(it), mPodcastModel.searchPodcasts(it.toString()))
                    { s, list ->
                        Pair(s.toString(), list)
                    }
                }
                .subscribe({ (s, shows) ->
                    if (shows.isEmpty())
                        // The query is handed to the adapter for its no-results state, and the
                        // previous list is not replaced here.
                        mAdapter.setEmptyQuery(s)
                    else {
                        mAdapter.setShows(shows.toList())
                        // The selection is re-applied after every list swap so marked shows stay
                        // marked in the new results.
                        mAdapter.setSelectedShows(mSelectedShows)
                    }
                }, { Timber.e(it, "Search failed") })
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
        // Stops pending searches; onResume builds a new subscription.
        mSubscription?.unsubscribe()
        activity!!.supportLoaderManager.destroyLoader(-1)
    }

    private val mShowsCallback = object : LoaderManager.LoaderCallbacks<Cursor> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
            // Every id handed to this callback gets the same followed-feeds loader, with the
            // argument 3 passed through as given.
            return mPodcastModel.getFollowedFeedsLoader(3)
        }

        override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
            val shows = mutableListOf<Podcast>()
            // An empty cursor leaves the list empty, and setShows then clears the adapter.
            if (data.moveToFirst())
            do {
                shows.add(Podcast.fromCursor(data))
            } while(data.moveToNext())

            mAdapter.setShows(shows)
            mAdapter.setSelectedShows(mSelectedShows)
        }

        override fun onLoaderReset(loader: Loader<Cursor>) {

        }

    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The listener gets the dialog's own list, not a copy. A dialog recreated by the system has
        // no listener set, so its host activity, the listener show() is given, is told instead.
        val listener = if (::mSelectionCompleteListener.isInitialized) mSelectionCompleteListener
                else activity as? SelectionCompleteListener
        listener?.onSelectionComplete(mSelectedShows)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    internal fun onShowSelectedEvent(event: PodcastSearchDialog.ShowSelectedEvent) {
        // Adding does not check for an existing entry, so two select events store the id twice,
        // and one deselect removes only one copy.
        if (event.selected) {
            mSelectedShows.add(event.showId)
        } else if (mSelectedShows.contains(event.showId)) {
            mSelectedShows.remove(event.showId)
        }
    }
}
