/*
 * Rewrites the topic and category links of a show and its episodes in one transaction, and counts
 * topics across stored shows. syncEpisodes clears the link rows of each target and inserts them
 * again. Each tag text goes through tagId, which reuses a tags row with the same trimmed,
 * lowercased key and type or inserts a new one, while episodeId maps each parsed episode to its
 * local row. topicsOf reads the same tags and tags_to_feeds rows back, joined to podcasts by
 * priority. Factory keeps one instance per application context, and that instance owns the
 * DatabaseHelper.
 */
package com.bridabex.android.model

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.bridabex.android.database.DatabaseHelper
import com.bridabex.android.helper.closeResource
import com.bridabex.android.helper.sortMapByValues
import com.bridabex.android.sync.parser.metadata.EpisodeMetadata
import com.bridabex.android.sync.parser.metadata.PodcastMetadata
import rx.Observable

/**
 * Keeps the topics and categories a feed gives its show and episodes: tags rows (type 1 a weighted topic, type 0 a
 * category) linked by tags_to_feeds and tags_to_episodes. These tables have no content URI, so it writes them
 * through its own DatabaseHelper.
 */
class EpisodeSyncService private constructor(private val context: Context) {
    /**
     * The database is opened on the first writableDatabase or readableDatabase call. Factory
     * closes this helper when a new instance replaces this one.
     */
    private val helper = DatabaseHelper(context)

    /** Replaces the show's and the episodes' topics and categories with the feed's; emits true when done. */
    fun syncEpisodes(podcastId: Long, metadata: PodcastMetadata, episodes: List<EpisodeMetadata>): Observable<Boolean> =
            Observable.fromCallable {
                // Every delete and insert below runs inside one transaction. If anything throws
                // part way, endTransaction runs without setTransactionSuccessful and rolls back,
                // so the previous links stay in place.
                val db = helper.writableDatabase
                db.beginTransaction()
                try {
                    // A negative podcastId skips only the show-level links; the episodes are still
                    // processed. episodeId then looks them up under that id unless they carry a
                    // localId.
                    if (podcastId > -1) {
                        db.delete("tags_to_feeds", "tags_to_feeds_podcast_id = ?", arrayOf(podcastId.toString()))
                        for (topic in metadata.topics) {
                            db.insert("tags_to_feeds", null, ContentValues().apply {
                                put("tags_to_feeds_podcast_id", podcastId)
                                put("tags_to_feeds_tag_id", tagId(db, topic.first, 1))
                                put("tags_to_feeds_weight", topic.second)
                            })
                        }
                    }
                    // An episode with no local row gets -1 from episodeId and is skipped, so its
                    // links are neither cleared nor written.
                    for (episode in episodes) {
                        val episodeId = episodeId(db, podcastId, episode)
                        if (episodeId < 0) continue
                        // Deleting first makes the sync a replace: topics or categories dropped
                        // from the feed disappear, and running the same sync twice gives no
                        // duplicates.
                        db.delete("tags_to_episodes", "tags_to_episodes_episode_id = ?", arrayOf(episodeId.toString()))
                        for (topic in episode.topics) link(db, episodeId, tagId(db, topic.first, 1), topic.second)
                        // Categories are type 0 and carry a null weight. Because the type is part
                        // of the lookup, a topic and a category with the same text get separate
                        // tags rows.
                        episode.tags?.forEach { link(db, episodeId, tagId(db, it, 0), null) }
                    }
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
                true
            }

    /** The topics of the followed shows, each with the number of those shows that have it, most common first. */
    val topics: Observable<Map<String, Int>>
        get() = topicsOf(1)

    /** The same for the shows stored at [minPriority] or above: 1 the followed ones, 0 also those only looked at. */
    fun topicsOf(minPriority: Int): Observable<Map<String, Int>> = Observable.fromCallable {
            val counts = HashMap<String, Int>()
            // COUNT(DISTINCT ...) counts shows rather than link rows, and only type 1 tags are
            // read. For example, if shows A and B are both tagged 'news' at the required priority,
            // the result is news=2.
            val cursor = helper.readableDatabase.rawQuery("SELECT tags_tag, COUNT(DISTINCT tags_to_feeds_podcast_id) FROM tags " +
                    "INNER JOIN tags_to_feeds ON tags_to_feeds_tag_id = tags__id INNER JOIN podcasts ON podcasts__id = " +
                    "tags_to_feeds_podcast_id WHERE tags_type = ? AND podcasts_priority >= ? GROUP BY tags__id", arrayOf("1", minPriority.toString()))
            try {
                while (cursor.moveToNext()) counts[cursor.getString(0)] = cursor.getInt(1)
            } finally {
                closeResource(cursor)
            }
            sortMapByValues(counts, true)
        }

    private fun link(db: SQLiteDatabase, episodeId: Long, tagId: Long, weight: Double?) {
        db.insert("tags_to_episodes", null, ContentValues().apply {
            put("tags_to_episodes_episode_id", episodeId)
            put("tags_to_episodes_tag_id", tagId)
            put("tags_to_episodes_weight", weight)
        })
    }

    /**
     * A localId above -1 is used as it is. Otherwise the row is found by show id and guid, and a
     * null guid is searched as the empty string.
     */
    private fun episodeId(db: SQLiteDatabase, podcastId: Long, episode: EpisodeMetadata): Long {
        if (episode.localId > -1) return episode.localId
        val cursor = db.rawQuery("SELECT episodes__id FROM episodes WHERE episodes_podcast_id = ? AND episodes_guid = ?",
                arrayOf(podcastId.toString(), episode.guid.orEmpty()))
        try {
            return if (cursor.moveToFirst()) cursor.getLong(0) else -1L
        } finally {
            closeResource(cursor)
        }
    }

    /**
     * The lookup uses the normalised key, but the display text keeps its case. 'News ' and 'news'
     * share one row, whose tags_tag is whichever trimmed form was stored first. db.insert returns
     * the new row id, or -1 if the insert fails.
     */
    private fun tagId(db: SQLiteDatabase, tag: String, type: Int): Long {
        val key = tag.trim().lowercase()
        val cursor = db.rawQuery("SELECT tags__id FROM tags WHERE tags_key = ? AND tags_type = ?", arrayOf(key, type.toString()))
        try {
            if (cursor.moveToFirst()) return cursor.getLong(0)
        } finally {
            closeResource(cursor)
        }
        return db.insert("tags", null, ContentValues().apply {
            put("tags_tag", tag.trim())
            put("tags_key", key)
            put("tags_type", type)
        })
    }

    companion object Factory {
        private var instance: EpisodeSyncService? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): EpisodeSyncService = instance?.takeIf { it.context === context.applicationContext }
                ?: EpisodeSyncService(context.applicationContext).also { instance?.helper?.close(); instance = it }

        @JvmStatic
        fun get(context: Context) = getInstance(context)
    }
}
