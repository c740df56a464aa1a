/*
 * Lets the user search one show's episodes by text and hands the chosen episode id back to the
 * launching activity. onCreate disables the search field and fills the episode full-text store for
 * the feed id taken from the intent. It enables the field once that work emits. Between onStart
 * and onStop, typed text is debounced: short queries clear the adapter, and longer ones run a
 * store query whose cursor goes to the adapter. An adapter click event sets RESULT_OK with the
 * episode id and finishes, and every finish empties the store.
 */
package com.bridabex.android.ui.search

import android.app.Activity
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.bridabex.android.R
import com.bridabex.android.helper.disableView
import com.bridabex.android.helper.enableView
import com.bridabex.android.model.EpisodeFtsStore
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.ui.abstracts.activity.BridaBexActivity
import com.bridabex.android.ui.show.episode_search.EpisodeFTSAdapter
import com.bridabex.android.util.SchedulerTransformers
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber
import rx.Subscription
import rx.functions.Action1
import rx.functions.Func1

class EpisodeSearchActivity : BridaBexActivity() {

    /**
     * Non-null only between onStart and onStop, while the query pipeline is live.
     */
    private var mSubscription : Subscription? = null

    @BindView(R.id.search_text)
    lateinit var mSearchView : SearchView

    @BindView(R.id.search_progress)
    lateinit var mLoading : ProgressBar

    @BindView(R.id.search_clear)
    lateinit var mClear : ImageButton

    @BindView(R.id.episode_results)
    lateinit var mRecycler : RecyclerView

    /**
     * Queries of this many characters or fewer never reach the store. For example, "ab" (2) clears
     * the results, while "abc" (3) starts a search.
     */
    private val CHAR_THRESHOLD = 2
    /**
     * Milliseconds of typing pause needed before a query moves on down the pipeline.
     */
    private val INPUT_BUFFER_TIME = 300L
    /**
     * Stays -1 if the launching intent carries no feed id.
     */
    private var feedId = -1L
    private var mAdapter = EpisodeFTSAdapter()

    companion object {
        private var searchRequestCode = 11
        private var episodeIdExtraKey = "ep_id"
        private var feedIdExtraKey = "feedId"

        fun getFeedIdExtraKey(): String {
            return feedIdExtraKey
        }

        fun getSearchRequestCode(): Int {
            return searchRequestCode
        }

        fun getEpisodeIdExtraKey(): String {
            return episodeIdExtraKey
        }

        // Starts for a result, so the caller's onActivityResult gets request code 11 and, on a
        // hit, the episode id under "ep_id".
        fun start(context: Activity, showId: Long) {
            val intent = Intent(context, EpisodeSearchActivity::class.java)
            intent.putExtra(getFeedIdExtraKey(), showId)
            context.startActivityForResult(intent, getSearchRequestCode())
        }
    }

    /**
     * Every exit path, by result or by cancel, empties the store. The clear runs asynchronously,
     * and finish does not wait for it.
     */
    override fun finish() {
        val episodeFtsStore = EpisodeFtsStore.create(this)
        episodeFtsStore.clear()
                .compose(SchedulerTransformers.newThreadToMain())
                .subscribe()
        super.finish()
    }

    fun subscribeToSearchView() {
        // skip(1) drops the current text that queryTextChanges emits on subscribe, so
        // resubscribing in onStart does not re-run the last search.
        mSubscription = com.jakewharton.rxbinding.support.v7.widget.RxSearchView.queryTextChanges(mSearchView)
                    .skip(1)
                    .debounce(INPUT_BUFFER_TIME, TimeUnit.MILLISECONDS)
                    .throttleWithTimeout(INPUT_BUFFER_TIME, TimeUnit.MILLISECONDS)
                    .share()
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    // queries at or below the threshold clear the results instead of searching
                    .filter(Func1 { sequence: CharSequence ->
                        Timber.d("Query length %d", sequence.length)
                        if (sequence.length <= CHAR_THRESHOLD) {
                            updateSearchButtons(loading = false)
                            mAdapter.clear()
                        } else {
                            updateSearchButtons(loading = true)
                        }
                        return@Func1 sequence.length > CHAR_THRESHOLD
                    })
                    .switchMap(Func1 { sequence: CharSequence ->
                        val episodeFtsStore = EpisodeFtsStore.create(this)
                        // switchMap drops the previous store query when a new query arrives, so a
                        // slow earlier search cannot replace newer results.
                        return@Func1 episodeFtsStore.query(sequence.toString())
                            .compose(SchedulerTransformers.newThreadToMain())
                    })
                    .subscribe(Action1 { c: Cursor ->
                        val query = mSearchView.query!!
                        // The adapter gets the view's current text, not the exact sequence that
                        // produced this cursor.
                        updateSearchButtons(loading = false)
                        mAdapter.setQuery(query.toString())
                        mAdapter.changeCursor(c)
                    }, SearchErrorLogger.instance)
    }

    /**
     * A second call finds mSubscription null and does nothing.
     */
    fun unsubscribeFromSearchView() {
        mSubscription?.run {
            unsubscribe()
            mSubscription = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        ButterKnife.bind(this)
        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // Input stays disabled until populateFromShow below emits, so no query runs against a
        // store that is still being filled.
        disableView(mSearchView)
        mSearchView.setQueryHint(getString(R.string.episode_search_hint))
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        mSearchView.setIconifiedByDefault(false)
        mClear.setOnClickListener(View.OnClickListener {
            // Submitting "" makes queryTextChanges emit an empty query, which is at or below the
            // threshold, so the filter clears the adapter.
            mSearchView.setQuery("", true)
            updateSearchButtons(false)
        })
        // Shows the spinner while the store is being populated.
        updateSearchButtons(true)
        mRecycler.setAdapter(mAdapter)
        mRecycler.setLayoutManager(LinearLayoutManager(this))
        mRecycler.addItemDecoration(
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        PodcastModel.getInstance(this)
        feedId = intent.getLongExtra(EpisodeSearchActivity.getFeedIdExtraKey(), -1L)
        val episodeFtsStore = EpisodeFtsStore.create(this)
        // The emitted Boolean is ignored, so any emission enables searching.
        episodeFtsStore.populateFromShow(feedId)
                .compose(SchedulerTransformers.newThreadToMain())
                .subscribe(Action1<Boolean> { aBoolean ->
                    enableView(mSearchView)
                    updateSearchButtons(false)
                })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The caller gets no episode id.
                setResult(RESULT_CANCELED)
                finish()
            }
        }
        return true
    }

    /**
     * Runs on the main thread. It stores the clicked episode id under "ep_id", which the caller
     * reads with getEpisodeIdExtraKey().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSearchResultHit(event: EpisodeFTSAdapter.EpisodeClickEvent) {
        val resultIntent = Intent()
        resultIntent.putExtra(EpisodeSearchActivity.getEpisodeIdExtraKey(), event.episodeId)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Paired with onStop, so each visible period gets a fresh pipeline.
     */
    override fun onStart() {
        super.onStart()
        subscribeToSearchView()
    }

    override fun onStop() {
        unsubscribeFromSearchView()
        super.onStop()
    }

    /**
     * When loading, shows the spinner and hides the clear button. Otherwise it hides the spinner
     * and shows clear only for a non-empty query: "ab" shows it, and "" hides it.
     */
    fun updateSearchButtons(loading: Boolean) {
        if (loading) {
            mLoading.setVisibility(View.VISIBLE)
            mLoading.setIndeterminate(true)
            mClear.setVisibility(View.GONE)
        } else {
            mLoading.setVisibility(View.GONE)
            mLoading.setIndeterminate(false)
            val query = mSearchView.getQuery()
            if (query.length > 0) {
                mClear.setVisibility(View.VISIBLE)
            } else {
                mClear.setVisibility(View.GONE)
            }
        }
    }

}
