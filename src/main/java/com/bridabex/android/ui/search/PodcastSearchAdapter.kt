/*
 * Feeds a RecyclerView with podcast search results, a trending list under a header label, a single
 * no-results label or a librarian prompt. setData, setTrendingPodcasts, setLocalPodcast and
 * clearResults each call setSearchResults, which replaces the shared data list and the mode field
 * and then refreshes the whole list. getItemCount, getItemViewType and onBindViewHolder all branch
 * on that mode to map rows to data. Row taps and button taps are not handled here; they are posted
 * as EventBus events for other components to act on.
 */
package com.bridabex.android.ui.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.bridabex.android.R
import com.bridabex.android.api.SearchResult
import com.bridabex.android.event.DownloadProgressEvent
import com.bridabex.android.event.EpisodeDownloadEvent
import com.bridabex.android.event.SearchResultHolder
import com.bridabex.android.event.SearchResultWrapper
import com.bridabex.android.helper.ImageHelper
import com.bridabex.android.helper.UserPrefHelper
import com.bridabex.android.model.`object`.OpmlContentNode
import com.bridabex.android.model.`object`.Podcast
import org.greenrobot.eventbus.EventBus

class PodcastSearchAdapter(internal val context: Context) : RecyclerView.Adapter<PodcastSearchAdapter.ViewHolder>() {
    /**
     * View type values are what getItemViewType returns and onCreateViewHolder switches on; mode
     * values are what the mode field holds, and the two groups reuse the same numbers.
     */
    companion object {
        /** View types  */
        private const val VIEW_TYPE_SEARCH_RESULT = 0

        private var VIEW_TYPE_LIBRARIAN = 1

        private var VIEW_TYPE_SURVEY = 2

        private var VIEW_TYPE_EMPTY = 3

        private var VIEW_TYPE_TRENDING_RESULT = 4

        /** Modes for displaying data  */
        private const val MODE_TRENDING = 0

        private var MODE_SEARCH = 1

        private var MODE_NO_RESULTS = 2

        private var MODE_LIBRARIAN = 3
    }

    /**
     * Results in display order; in trending mode row n shows data[n - 1] because row 0 is the
     * header label.
     */
    private val data = ArrayList<SearchResult>()
    /**
     * Program ids and feed urls of followed podcasts, used only to pick the check or add icon when
     * a result row is bound.
     */
    private val followedProgramIds = ArrayList<String>()
    private val followedFeedUrls = ArrayList<String>()
    /**
     * A fresh adapter starts with one empty-label row until data is set.
     */
    private var mode = MODE_NO_RESULTS
    /**
     * Read once at construction; clearResults uses it to choose between the librarian prompt and
     * the no-results label.
     */
    private val librarianEnabled: Boolean =
        UserPrefHelper.getInstance(context).getBooleanPrefWithDefaultRes(
            R.string.key_librarian_enabled,
            R.string.fbrc_default_librarian_enabled
        )

    /**
     * Moves results whose lowercased title contains the search term to the
     * front, keeping the relative order of both groups.
     * @param result inbound SearchResults
     * @param title The search term to sort by
     */
    private fun sortResults(result: List<SearchResult>, title: String): List<SearchResult> {
        // The lowercased title is matched case-sensitively against the term as passed. For
        // example, term "news" with titles Daily, News Hour, Tech news gives News Hour, Tech news,
        // Daily.
        val newDataSet: MutableList<SearchResult> = ArrayList()
        var position = 0
        for (sResult in result) {
            if (sResult.title!!.lowercase().contains(title, ignoreCase = false)) {
                // Inserting at the running position keeps matches in their incoming order ahead of
                // every non-match.
                newDataSet.add(position, sResult)
                position++
            } else {
                newDataSet.add(newDataSet.size, sResult)
            }
        }
        return newDataSet
    }

    fun setTrendingPodcasts(contentNodes: List<OpmlContentNode>) {
        mode = VIEW_TYPE_TRENDING_RESULT
        val searchResults: MutableCollection<SearchResult> =
            ArrayList(contentNodes.size)
        for (node in contentNodes) {
            // Trending entries get null where setLocalPodcast passes a program id, so their
            // followed state is matched by feed url.
            val trendingPodcast = SearchResult(node.title, node.url, null, node.imageUrl)
            searchResults.add(trendingPodcast)
        }
        // A null term means the trending order is kept as given, with no reordering.
        setSearchResults(searchResults.toList(), null, MODE_TRENDING)
    }

    // Trending mode shows a header label before the results
    override fun getItemCount(): Int {
        // For example, trending with 5 results gives 6 rows, search with 5 gives 5, and librarian
        // or no-results mode gives a single row.
        return if (mode == MODE_TRENDING) data.size + 1 else if (mode == MODE_SEARCH) data.size else if (mode == MODE_LIBRARIAN || mode == MODE_NO_RESULTS) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        // In trending mode row 0 becomes a label row and rows 1 onward become result rows;
        // no-results mode also falls through to the label type.
        return if (mode == MODE_TRENDING && position == 0) VIEW_TYPE_EMPTY else if (mode == MODE_TRENDING && position > 0) VIEW_TYPE_TRENDING_RESULT else if (mode == MODE_LIBRARIAN) VIEW_TYPE_LIBRARIAN else if (mode == MODE_SEARCH) VIEW_TYPE_SEARCH_RESULT else VIEW_TYPE_EMPTY
    }

    /**
     * Trending and search results share one layout and holder type; any unlisted view type throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder: ViewHolder
        if (viewType == VIEW_TYPE_TRENDING_RESULT) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_searchresult, parent, false)
            viewHolder = ResultViewHolder(view)
        } else if (viewType == VIEW_TYPE_SEARCH_RESULT) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_searchresult, parent, false)
            viewHolder = ResultViewHolder(view)
        } else if (viewType == VIEW_TYPE_LIBRARIAN) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_searchresult_librarian, parent, false)
            viewHolder = LibrarianViewHolder(view)
        } else if (viewType == VIEW_TYPE_SURVEY) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_searchresult_survey, parent, false)
            viewHolder = SurveyViewHolder(view)
        } else if (viewType == VIEW_TYPE_EMPTY) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_searchresult_empty, parent, false)
            viewHolder = LabelViewHolder(view)
        } else {
            throw IllegalStateException("Unknown view type $viewType")
        }
        return viewHolder
    }

    /**
     * Shows one already-known podcast as a single search-mode row, carrying its program id so the
     * followed check can use it.
     */
    fun setLocalPodcast(podcast: Podcast) {
        setSearchResults(
            listOf(
                SearchResult(
                    podcast.title,
                    podcast.feedUrl,
                    podcast.programId,
                    podcast.imageUrl
                )
            ),
            null,
            MODE_SEARCH
        )
    }

    /**
     * With a non-null term, results containing it move to the front; with null they keep their
     * order.
     */
    fun setData(results: List<SearchResult>, searchTerm: String?) {
        setSearchResults(results, searchTerm, MODE_SEARCH)
    }

    /**
     * Replaces both followed lists and rebinds every row so the icons reflect the new state.
     */
    fun setFollowedData(programIds: List<String>, feedUrls: List<String>) {
        followedProgramIds.clear()
        followedProgramIds.addAll(programIds)
        followedFeedUrls.clear()
        followedFeedUrls.addAll(feedUrls)
        notifyDataSetChanged()
    }

    /**
     * Replaces the list contents and mode together, then redraws the whole list, since row count
     * and view types can both change.
     */
    private fun setSearchResults(data: List<SearchResult>, term: String?, mode: Int) {
        this.mode = mode
        if (!this.data.isEmpty()) {
            this.data.clear()
        }
        if (!data.isEmpty()) {
            if (mode == MODE_SEARCH && term != null) {
                this.data.addAll(
                    sortResults(
                        data,
                        term
                    )
                )
            } else {
                this.data.addAll(data)
            }
        }
        notifyDataSetChanged()
    }

    fun setHasSearched(hasSearched: Boolean) {}
    /**
     * Clearing leaves a single prompt row rather than an empty list.
     */
    fun clearResults() {
        if (librarianEnabled) {
            setSearchResults(emptyList(), null, MODE_LIBRARIAN)
        } else {
            setSearchResults(emptyList(), null, MODE_NO_RESULTS)
        }
    }

    /**
     * Only update the item whose url matches
     * @param result inbound SearchResult
     */
    fun updateSearchResult(result: SearchResult) {
        // In trending mode the header occupies row 0, so a result at data index 2 is redrawn at
        // row 3.
        var positionOffset = 0
        if (mode == MODE_TRENDING) {
            positionOffset = 1
        }
        for (i in data.indices) {
            val searchResult = data[i]
            // Matches by url and refreshes only the first matching row.
            if (searchResult.url == result.url) {
                notifyItemChanged(i + positionOffset)
                break
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (holder is ResultViewHolder) {
            // ResultViewHolder rows exist only in trending and search modes; the trending branch
            // skips the header row.
            val result = when (mode) {
                MODE_TRENDING -> data[position - 1]
                MODE_SEARCH -> data[position]
                else -> throw IllegalStateException("")
            }
            // Followed state is matched by program id when present, else by feed url
            val isFollowed = if (result.programId != null) {
                followedProgramIds.contains(result.programId)
            } else {
                followedFeedUrls.contains(result.url)
            }
            holder.bind(result, isFollowed)
        } else if (holder is LabelViewHolder) {
            // Label rows show the popular-shows header in trending mode or the no-results text in
            // no-results mode.
            if (mode == MODE_TRENDING && position == 0) {
                holder.label.setText(R.string.popular_shows)
            } else if (mode == MODE_NO_RESULTS) {
                holder.label.setText(R.string.no_results)
            }
        }
    }

    /**
     * Common base type so one adapter can hold the different row holders.
     */
    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    )

    class ResultViewHolder(itemView: View) :
        ViewHolder(
            itemView
        ) {
        @BindView(R.id.album_art)
        lateinit var albumArt: ImageView

        @BindView(R.id.title)
        lateinit var title: TextView

        @BindView(R.id.checkbox)
        lateinit var subscribed: ImageButton
        /**
         * Set by bind and read by both click handlers; before the first bind it is null and taps
         * post nothing.
         */
        private var searchResult: SearchResult? = null

        init {
            ButterKnife.bind(this, itemView)
            // Tapping the row posts the bound result wrapped in a SearchResultHolder.
            itemView.setOnClickListener {
                val resultHolder =
                    searchResult
                if (resultHolder != null) {
                    EventBus.getDefault().post(SearchResultHolder(resultHolder))
                }
            }
        }

        fun getSearchResult(): SearchResult? {
            return searchResult
        }

        @OnClick(R.id.checkbox)
        fun onFollowToggleClicked() {
            // Posts the toggle request only; the icon changes when setFollowedData or
            // updateSearchResult triggers a rebind.
            searchResult?.let { SearchResultWrapper(it) }?.let { EventBus.getDefault().post(it) }
        }

        fun bind(result: SearchResult, isFollowed: Boolean) {
            searchResult = result
            title.text = result.title
            // Loads the cover art from the result's image url into the thumbnail, without rounded
            // corners.
            val builder =
                ImageHelper.newRequestBuilder(albumArt.context)
            builder.intoThumbnailView(albumArt)
            builder.from(result.imageUrl)
            builder.noRoundCorners()
            builder.send()
            // A filled check marks a followed podcast; the add icon marks one not yet followed.
            val drawableChecked =
                if (isFollowed) R.drawable.ic_circle_check
                else R.drawable.ic_circle_add
            subscribed.setImageDrawable(ContextCompat.getDrawable(itemView.context, drawableChecked))
        }
    }

    class LabelViewHolder(itemView: View) :
        ViewHolder(itemView) {
        val label: TextView =
            itemView.findViewById(R.id.label)
    }

    class SurveyViewHolder(itemView: View) :
        ViewHolder(itemView) {
        init {
            // Tapping the action view posts an EpisodeDownloadEvent.
            itemView.findViewById<View>(R.id.action).setOnClickListener {
                EventBus.getDefault().post(EpisodeDownloadEvent())
            }
        }
    }

    class LibrarianViewHolder(itemView: View) :
        ViewHolder(itemView) {
        init {
            // Tapping the ask-librarian view posts a DownloadProgressEvent.
            itemView.findViewById<View>(R.id.ask_librarian)
                .setOnClickListener {
                    EventBus.getDefault().post(DownloadProgressEvent())
                }
        }
    }
}
