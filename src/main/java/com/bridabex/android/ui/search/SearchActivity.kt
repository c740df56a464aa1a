/*
 * Typing drives the search: onStart subscribes to the SearchView's query changes and onStop drops
 * that subscription. Each settled query goes to search(), which cancels the request before it. The
 * followed shows are loaded at creation and again after each follow, so the adapter can mark them.
 * Result and follow taps arrive as SearchResultHolder and SearchResultWrapper events, handled on
 * the main thread. One Retrofit instance, built on first use, serves both the search and the
 * iTunes lookup calls.
 */
package com.bridabex.android.ui.search

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bridabex.android.R
import com.bridabex.android.api.SearchResult
import com.bridabex.android.api.SearchService
import com.bridabex.android.api.itunes.ItunesLookupService
import com.bridabex.android.event.DownloadProgressEvent
import com.bridabex.android.event.SearchResultHolder
import com.bridabex.android.event.SearchResultWrapper
import com.bridabex.android.helper.logExceptionToApp
import com.bridabex.android.model.LocalSearchModel
import com.bridabex.android.model.PodcastModel
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.networking.OkHttpClientBuilder
import com.bridabex.android.ui.abstracts.activity.BridaBexActivity
import com.bridabex.android.ui.show.ShowActivity
import com.bridabex.android.util.SchedulerTransformers
import com.jakewharton.rxbinding.support.v7.widget.RxSearchView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

/**
 * Podcast search: autocomplete results from SearchService as the user types; a result opens its
 * show (through ItunesLookupService when it carries only an iTunes id) or is followed.
 */
class SearchActivity : BridaBexActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, SearchActivity::class.java))
        }
    }

    private lateinit var mSearchView: SearchView
    private lateinit var mAdapter: PodcastSearchAdapter
    private var mSubscription: Subscription? = null
    private var mSearchSubscription: Subscription? = null
    /**
     * Built on first use and then shared by search() and the iTunes lookup. Retrofit rejects a
     * base URL that doesn't end in a slash, hence the appended one.
     */
    private val retrofit: Retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(getString(R.string.rp_api_host) + "/")
            .client(OkHttpClientBuilder.buildGenericClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_search)
        setSupportActionBar(findViewById<Toolbar>(R.id.dialog_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mSearchView = findViewById(R.id.search_view)
        mSearchView.setIconifiedByDefault(false)
        mAdapter = PodcastSearchAdapter(this)
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = mAdapter
        loadFollowed()
    }

    override fun onStart() {
        super.onStart()
        // skip(1) drops the current text that is emitted on subscribe, so the old query isn't
        // searched again at every onStart. debounce waits until 300 ms pass with no change, so
        // typing "news" quickly sends one search rather than four.
        mSubscription = RxSearchView.queryTextChanges(mSearchView)
            .skip(1)
            .debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { search(it.toString().trim()) }
    }

    override fun onStop() {
        mSubscription?.unsubscribe()
        super.onStop()
    }

    fun search(query: String) {
        // Cancelling the previous request first keeps an older, slower response from overwriting
        // this query's results.
        mSearchSubscription?.unsubscribe()
        // Emptying the box clears the list without any request.
        if (query.isEmpty()) {
            mAdapter.clearResults()
            return
        }
        // An empty result clears the list rather than being set. The query goes to setData
        // lowercased, along with the results.
        mSearchSubscription = retrofit.create(SearchService::class.java).search(query)
            .compose(SchedulerTransformers.newThreadToMain())
            .subscribe({ results ->
                if (results.isEmpty()) mAdapter.clearResults() else mAdapter.setData(results, query.lowercase())
            }, { error ->
                logExceptionToApp(error)
                Toast.makeText(this, R.string.search_error, Toast.LENGTH_LONG).show()
                // On any failure of the request, the user sees the error and gets local title
                // matches instead.
                searchLocal(query)
            })
    }

    /**
     * Without the server, a followed show whose title matches is still found.
     */
    private fun searchLocal(query: String) {
        LocalSearchModel.create(this).searchForFeedTitle("%$query%")
            .compose(SchedulerTransformers.newThreadToMain())
            .subscribe({ cursor ->
                cursor.use {
                    // use closes the cursor after reading, also when reading throws. Only the
                    // first matching row is shown; no row, or a failed query, clears the list.
                    if (it != null && it.moveToFirst()) mAdapter.setLocalPodcast(Podcast.fromCursor(it)) else mAdapter.clearResults()
                }
            }, { mAdapter.clearResults() })
    }

    private fun loadFollowed() {
        // Program ids and feed URLs go in as two separate lists, each skipping shows that lack
        // that value, so they needn't line up by index. An error is only logged.
        PodcastModel.getInstance(this).getFollowedFeeds()
            .compose(SchedulerTransformers.newThreadToMain())
            .subscribe({ shows ->
                mAdapter.setFollowedData(shows.mapNotNull { it.programId }, shows.mapNotNull { it.url })
            }, { logExceptionToApp(it) })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResultClick(event: SearchResultHolder) {
        val result = event.searchResult
        // A feed URL opens the show directly, and an iTunes id alone needs a lookup first. A
        // result with neither is ignored.
        if (result.url != null) {
            ShowActivity.startWithFeedUrl(this, result.url)
        } else if (result.programId != null) {
            // The feed URL comes from the "feedUrl" entry of the first lookup result. No result,
            // or no entry, shows the same error as a failed request.
            retrofit.create(ItunesLookupService::class.java).lookup(result.programId)
                .compose(SchedulerTransformers.newThreadToMain())
                .subscribe({ response ->
                    val feedUrl = response.results.firstOrNull()?.get("feedUrl") as String?
                    if (feedUrl != null) ShowActivity.startWithFeedUrl(this, feedUrl)
                    else Toast.makeText(this, R.string.error_cannot_load_podcast, Toast.LENGTH_LONG).show()
                }, {
                    logExceptionToApp(it)
                    Toast.makeText(this, R.string.error_cannot_load_podcast, Toast.LENGTH_LONG).show()
                })
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFollowClick(event: SearchResultWrapper) {
        val result: SearchResult = event.searchResult
        // Only results with a feed URL can be followed; others are ignored.
        val url = result.url ?: return
        // After the follow succeeds, the followed lists are reloaded so the rows refresh their
        // state.
        PodcastModel.getInstance(this).addOrFollowShow(url, result.title, result.programId)
            .compose(SchedulerTransformers.newThreadToMain())
            .subscribe({ loadFollowed() }, { logExceptionToApp(it) })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAskLibrarian(event: DownloadProgressEvent) {
        // Opens the librarian link from resources in whatever app handles ACTION_VIEW for it.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.bridabex_librarian_url))))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
