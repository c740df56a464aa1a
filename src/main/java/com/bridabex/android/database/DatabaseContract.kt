/*
 * Builds every content URI the library database answers, as fixed paths under one base URI, plus
 * helpers that append a row id to a base path. PodcastProvider's matcher registers these same path
 * strings under the same AUTHORITY, so a path changed here has to change there too or its URI
 * stops matching. The id helpers produce the "#" forms the matcher expects, and the folder helpers
 * add further segments and a query parameter on top of a folder's id URI.
 */
package com.bridabex.android.database

import android.net.Uri
import com.bridabex.android.model.`object`.Folder

/**
 * Content URIs of the library database, served by PodcastProvider on the sync authority.
 * Several names share one URI where callers query one path and observers watch another name.
 */
object DatabaseContract {
    /**
     * PodcastProvider imports this constant for its matcher, so both sides always agree on the
     * authority.
     */
    const val AUTHORITY = "com.bridabex.podcasts"

    /**
     * Every URI below is built from this one; Kotlin initializes the object's properties in
     * declaration order, so it has to stay declared above them.
     */
    @JvmField val CONTENT_URI: Uri = Uri.parse("content://$AUTHORITY")

    @JvmField val EPISODES_URI: Uri = uri("episodes")
    /**
     * Same Uri object as EPISODES_URI, so observers of either name are reached by the same
     * notification.
     */
    @JvmField val EPISODES = EPISODES_URI
    /**
     * Read from the view that keeps episodes removed from their feed.
     */
    @JvmField val UNFILTERED_EPISODES_URI: Uri = uri("episodes/unfiltered")
    /**
     * Only bulkInsert uses it: each row updates the episode named by its episodes__id instead of
     * inserting a new one.
     */
    @JvmField val EPISODES_BULK_UPDATE_URI: Uri = uri("episodes/bulk_update")
    @JvmField val NEW_EPISODES_URI: Uri = uri("episodes/new")
    /**
     * Answers the newest undismissed, unqueued episode that belongs to a folder with auto queue
     * on.
     */
    @JvmField val NEXT_EPISODE_TO_AUTO_QUEUE_URI: Uri = uri("episodes/next_auto_queue")
    /**
     * Grouped by season; the provider binds the show id from the caller's first selection
     * argument.
     */
    @JvmField val SEASON_FIRST_EPISODES_URI: Uri = uri("episodes/season_first")
    @JvmField val STATION_EPISODES_URI: Uri = uri("episodes/station")
    @JvmField val LAST_LISTENED_URI: Uri = uri("episodes/last_listened")
    @JvmField val UNHEARD_URI: Uri = uri("episodes/unheard")
    @JvmField val RANDOM_URI: Uri = uri("episodes/random")
    @JvmField val FEATURED_URI: Uri = uri("episodes/featured")
    @JvmField val EPISODE_STATES_URI: Uri = uri("episode_states")
    @JvmField val EPISODE_FTS_URI: Uri = uri("episode_fts")

    @JvmField val PODCASTS: Uri = uri("podcasts")
    @JvmField val PODCASTS_UNFILTERED: Uri = uri("podcasts/unfiltered")
    @JvmField val PODCASTS_BY_RECENCY: Uri = uri("podcasts/recency")
    @JvmField val SHOWS: Uri = uri("podcasts/shows")

    @JvmField val FILTERS_URI: Uri = uri("filters")
    /**
     * Alias of FILTERS_URI; folders and filters are the same rows.
     */
    @JvmField val FOLDERS_URI = FILTERS_URI
    @JvmField val DOWNLOADS_CONTENT_URI: Uri = uri("downloads")
    @JvmField val DOWNLOADS_URI = DOWNLOADS_CONTENT_URI
    @JvmField val HEARMARKS: Uri = uri("hearmarks")
    @JvmField val HEARMARKS_URI = HEARMARKS
    @JvmField val HEARMARKS_WITH_EPISODES: Uri = uri("hearmarks/episodes")
    @JvmField val ACTIONS: Uri = uri("actions")
    @JvmField val ACTIONS_WITH_FEEDS: Uri = uri("actions/feeds")
    @JvmField val LAST_ACTION_URI: Uri = uri("actions/last")
    @JvmField val LISTENS: Uri = uri("actions/listens")
    @JvmField val NOW_PLAYING: Uri = uri("actions/now_playing")
    @JvmField val SCORES_URI: Uri = uri("scores")
    @JvmField val PROMPTS_URI: Uri = uri("prompts")
    @JvmField val OPML: Uri = uri("opml")
    @JvmField val OPML_SECTIONS: Uri = uri("opml_sections")
    @JvmField val OPML_PODCASTS: Uri = uri("opml_podcasts")
    @JvmField val URL_TO_PROGRAM_ID_CONTENT_URI: Uri = uri("url_to_program_id")
    @JvmField val USER_PLAYLISTS: Uri = uri("user_playlists")
    @JvmField val PLAYLIST_URI = USER_PLAYLISTS
    @JvmField val USER_PLAYLIST_EPISODES: Uri = uri("user_playlist_episodes")
    @JvmField val PLAYLIST_EPISODES_URI = USER_PLAYLIST_EPISODES
    @JvmField val TAGS_TO_PLAYLIST_EPISODES: Uri = uri("tags_to_playlist_episodes")
    @JvmField val QUEUE_URI: Uri = uri("queue")
    @JvmField val TAGS_URI: Uri = uri("tags")

    /**
     * Uri.withAppendedPath appends the path as already encoded, so its slashes remain segment
     * separators, e.g. "episodes/new" gives .../episodes/new.
     */
    private fun uri(path: String): Uri = Uri.withAppendedPath(CONTENT_URI, path)

    /**
     * appendPath adds the id as one segment, e.g. withId(PODCASTS, 42) gives .../podcasts/42, the
     * form the matcher's "#" wildcard accepts.
     */
    private fun withId(base: Uri, id: Long): Uri = base.buildUpon().appendPath(id.toString()).build()

    /** Its string form is also the MediaSession media id of the episode. */
    @JvmStatic fun buildEpisodeUri(episodeId: Long) = withId(EPISODES_URI, episodeId)
    /**
     * Both this and the next helper return exactly what buildEpisodeUri returns.
     */
    @JvmStatic fun getEpisodeWithId(episodeId: Long) = buildEpisodeUri(episodeId)
    @JvmStatic fun getEpisodeUri(episodeId: Long) = buildEpisodeUri(episodeId)
    /**
     * Episodes of one show, read from the view that leaves out episodes removed from their feed.
     */
    @JvmStatic fun getEpisodesForPodcast(podcastId: Long) = withId(uri("episodes/podcast"), podcastId)
    /**
     * Episodes of one show, read from the view that still includes episodes removed from their
     * feed.
     */
    @JvmStatic fun getAllEpisodesForShowUnfiltered(podcastId: Long) = withId(uri("episodes/unfiltered/podcast"), podcastId)
    /**
     * Only for writes: update and delete on it address every episode whose show id is the given
     * one, while a query on it throws in PodcastProvider.
     */
    @JvmStatic fun getEpisodesForPodcastSweep(podcastId: Long) = withId(uri("episodes/sweep"), podcastId)
    /**
     * Addresses a downloads row by the episode's id, not by the downloads row's own id.
     */
    @JvmStatic fun buildEpisodeDownloadUri(episodeId: Long) = withId(uri("downloads/episode"), episodeId)
    /**
     * An insert on this URI ignores its values and copies the show's episodes into the full-text
     * table.
     */
    @JvmStatic fun showFtsUri(feedId: Long) = withId(uri("episode_fts/show"), feedId)

    @JvmStatic fun buildShowUri(podcastId: Long) = withId(PODCASTS, podcastId)
    /**
     * Both this and the next helper return exactly what buildShowUri returns.
     */
    @JvmStatic fun podcastUri(podcastId: Long) = buildShowUri(podcastId)
    @JvmStatic fun podcastItemUri(podcastId: Long) = buildShowUri(podcastId)

    @JvmStatic fun filterUri(folderId: Long) = withId(FILTERS_URI, folderId)
    /** Data of pinned folder shortcuts: MainActivity opens .../filters/<id>. */
    @JvmStatic fun getFolderUri(folderId: Long) = filterUri(folderId)

    /** The episodes (or, grouped by show, the shows) that the stored folder's filters select. */
    @JvmStatic fun folderUri(folder: Folder, groupByShow: Boolean): Uri = filterUri(folder.id).buildUpon()
            .appendPath("content").appendQueryParameter("groupByShow", groupByShow.toString()).build()

    /** Every episode of the folder's shows, without its listening-state, duration and offline filters. */
    @JvmStatic fun getAllEpisodesForPodcasts(folder: Folder, groupByShow: Boolean): Uri = folderUri(folder, groupByShow)
            .buildUpon().appendPath("all").build()

    /**
     * Addresses one opml_podcasts row by its own id.
     */
    @JvmStatic fun opmlPodcastUri(id: Long) = withId(OPML_PODCASTS, id)
}
