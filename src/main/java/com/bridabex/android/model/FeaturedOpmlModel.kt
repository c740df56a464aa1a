/*
 * Serves featured and recommended podcasts from OPML documents. syncFeaturedOpml fetches the
 * featured OPML and writes it to the database through SectionedOpmlModel. getFeaturedPlaylist and
 * getFeaturedShow only read that cached copy, so they emit null until a sync has stored it. Every
 * Observable here is built with create and does its work when subscribed. The database and network
 * calls block the thread that subscribes.
 */
package com.bridabex.android.model

import android.content.Context
import com.bridabex.android.R
import com.bridabex.android.model.`object`.OpmlContent
import com.bridabex.android.model.`object`.OpmlContentSection
import com.bridabex.android.model.`object`.Podcast
import com.bridabex.android.opml.model.SectionedOpmlReader
import rx.Observable
import rx.Subscriber
import timber.log.Timber
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Random

class FeaturedOpmlModel private constructor(private val mContext: Context) {

    companion object {
        /**
         * Each call builds a new model rather than reusing one. The model holds the application
         * context, not the caller's context.
         */
        @JvmStatic fun getInstance(context: Context) = FeaturedOpmlModel(context.applicationContext)
    }

    /**
     * Emits one random podcast from the first playlist section of the cached OPML, then completes.
     * It emits null when nothing is cached or no playlist section has items.
     */
    fun getFeaturedPlaylist(): Observable<Podcast?> = Observable.create { subscriber: Subscriber<in Podcast?> ->
        val playlistPodcasts: List<Podcast> = getFeaturedPlaylists()
        subscriber.onNext(when {
            // With 3 podcasts, nextInt(3) picks an index from 0 to 2, so each podcast is equally
            // likely.
            playlistPodcasts.isNotEmpty() -> playlistPodcasts[Random().nextInt(playlistPodcasts.size)]
            else -> null
        })
        subscriber.onCompleted()
    }

    /**
     * Works like getFeaturedPlaylist, but draws from the deduplicated items of all trending,
     * podcast librarian and new shows sections.
     */
    fun getFeaturedShow(): Observable<Podcast?> = Observable.create { subscriber: Subscriber<in Podcast?> ->
        val trendingShows: List<Podcast> = getFeaturedShows()
        subscriber.onNext(when {
            trendingShows.isNotEmpty() -> trendingShows[Random().nextInt(trendingShows.size)]
            else -> null
        })
        subscriber.onCompleted()
    }

    /**
     * @return the cached [com.bridabex.android.model.catalog.OpmlContent]
     * for our featured opml, or null if it's not cached
     * and needs to be downloaded.
     */
    fun getFeaturedOpmlFromDb(): OpmlContent? {
        Timber.d("Retrieving featured opml from cache")
        // The cache is looked up by the key SectionedOpmlReader derives from the featured URL, so
        // the sync and the read must use the same URL.
        val urlKey = SectionedOpmlReader.getUrlKey(mContext.getString(R.string.featured_podcasts_url))
        val cachedData = SectionedOpmlModel(mContext).getOpmlByUrl(urlKey)
                .toBlocking()

        return when {
            // value() blocks until the query completes and returns its result.
            cachedData != null -> cachedData.value()
            else -> {
                Timber.d("OPML cache miss, this is going to require responding to " +
                        "SyncReceiver.ACTION_FEATURED_OPML_SYNC_COMPLETE later to refresh " +
                        "Explore/Highlights."
                )
                null
            }
        }
    }

    /**
     * @return true if the featured podcasts were found correctly and false otherwise
     *         Will only be able to get data if internet connection is available
     */
    fun syncFeaturedOpml(): Boolean = syncSectionedOpml(mContext.getString(R.string.featured_podcasts_url), true)

    /**
     * Sends the cached lastModified along with the request. A null result from the reader counts
     * as failure, including the not-modified case that the log line mentions. The new content is
     * stored only when writeToDb is true.
     */
    private fun syncSectionedOpml(url: String, writeToDb: Boolean) : Boolean {
        Timber.d("Retrieving featured opml from the web")
        val cachedData: OpmlContent? = getFeaturedOpmlFromDb()
        val urlKey = SectionedOpmlReader.getUrlKey(url)
        // On a cache miss cachedData is null, so lastModified is passed as null.
        val featuredOpmlDataPair = SectionedOpmlReader.loadFeaturedOpml(urlKey, cachedData?.lastModified)

        return when {
            featuredOpmlDataPair != null -> {
                when (writeToDb) {
                    true -> {
                        Timber.d("Writing OPML")
                        SectionedOpmlModel(mContext).insertOpml(featuredOpmlDataPair)
                                .toBlocking().value()
                        Timber.d("Done Writing OPML")
                    }
                    else -> {
                        // don't cache
                    }
                }

                // Returns true once new content loaded, whether or not it was written.
                true
            }
            else -> {
                Timber.w("OPML Data Pair was NULL, this could be a 304 response.")

                false
            }
        }
    }

    /**
     * Fills the URL-encoded topic into the recommendations URL resource and fetches it without a
     * lastModified. It emits podcasts built from the first section only, or an empty list when the
     * result is null or has no sections.
     */
    fun getRecommendedPodcastsForTopic(topic: String): Observable<List<Podcast>> = Observable.create { sub: Subscriber<in List<Podcast>> ->
        val podcastResults = ArrayList<Podcast>()
        val opmlUrl = mContext.getString(R.string.show_recommendations_url, URLEncoder.encode(topic, "UTF-8"))
        val urlKey = SectionedOpmlReader.getUrlKey(opmlUrl)
        val opmlSectionListPair = SectionedOpmlReader.loadFeaturedOpml(urlKey, null)
        if (opmlSectionListPair != null && !opmlSectionListPair.sections.isEmpty()) {
            // use the first section
            val contents = opmlSectionListPair.getSection(0).nodes
            for (content in contents) {
                val podcastTitle = content.title
                val siteUrl = content.feedUrl
                val imageUrl = content.imageUrl
                // The node's feedUrl is stored as siteUrl, and the id is fixed at 0.
                val podcast = Podcast(0L, podcastTitle, imageUrl, siteUrl = siteUrl)
                podcastResults.add(podcast)
            }
        }
        sub.onNext(podcastResults)
        sub.onCompleted()
    }

    /**
     * Only sections whose lowercased title contains "playlist" qualify, and only the first of them
     * is used. For example, with sections "Top Shows", "Staff Playlists" and "Road Playlist", only
     * the items of Staff Playlists are returned.
     */
    private fun getFeaturedPlaylists(): List<Podcast> {
        val results = ArrayList<Podcast>()

        val opmlContent: OpmlContent? =
                getInstance(mContext).getFeaturedOpmlFromDb()
        if (opmlContent != null) {
            val sections = opmlContent.getSections()
            val filteredSections = ArrayList<OpmlContentSection>()
            for (section in sections) {
                // filter out any non-playlist sections
                val sectionName = section.title.lowercase()
                if (sectionName.contains("playlist")) {
                    filteredSections.add(section)
                }
            }
            if (!filteredSections.isEmpty()) {
                // grab the first section in the list
                val contents = filteredSections.get(0).getItems()
                for (content in contents) {
                    val podcastTitle = content.title
                    val siteUrl = content.siteUrl
                    val imageUrl = content.imageUrl
                    // featured = 1 marks these podcasts as featured, unlike the recommendations
                    // built above.
                    val podcast = Podcast(0L, podcastTitle, imageUrl, siteUrl = siteUrl, featured = 1)
                    results.add(podcast)
                }
            }
        }
        return results
    }

    /**
     * Unlike getFeaturedPlaylists, every matching section contributes its items, in section order.
     * An empty list is returned when nothing is cached.
     */
    private fun getFeaturedShows(): List<Podcast> {
        val results = ArrayList<Podcast>()
        val opmlContent: OpmlContent? =
                getInstance(mContext).getFeaturedOpmlFromDb()
        if (opmlContent != null) {
            val sections = opmlContent.getSections()
            val filteredSections = ArrayList<OpmlContentSection>()
            for (section in sections) {
                // filter out any non-trending sections
                val sectionName = section.title.lowercase()
                // Matching is by substring on the lowercased title, so "Trending Now" and "Brand
                // New Shows" both qualify.
                if (sectionName.contains("trending") || sectionName.contains("podcast librarian")
                        || sectionName.contains("new shows")) {
                    filteredSections.add(section)
                }
            }
            val contents =
                    filteredSections
                            .flatMap {
                                // grab the element list
                                it.getItems().map {
                                    // map to a podcast
                                    val podcastTitle = it.title
                                    val siteUrl = it.siteUrl
                                    val imageUrl = it.imageUrl
                                    val podcast = Podcast(0L, podcastTitle, imageUrl, siteUrl = siteUrl, featured = 1)
                                    podcast // return podcast
                                }
                            }
            // distinct() keeps the first occurrence and drops later ones that Podcast's equals
            // reports as equal.
            results.addAll(contents.distinct())

        }
        return results
    }
}
