/*
 * Builds playback metadata for podcast episodes from rows of the app's content provider. fromUri
 * and fromEpisodeIds run a query, walk the cursor and pass each row to fromCursor, which copies
 * columns into standard MediaMetadataCompat keys and custom "com.bridabex.android.*" keys.
 * getEpisodeId and hasTrackSource read two of those custom keys back, so the key strings must
 * match in both places. Both query methods close their cursor in a finally block, even when
 * building metadata throws.
 */
package com.bridabex.android.playback

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.support.v4.media.MediaMetadataCompat
import com.bridabex.android.R
import com.bridabex.android.database.DatabaseContract
import com.bridabex.android.helper.ResourceCloser as IoUtils
import com.bridabex.android.util.decompress
import com.bridabex.android.util.getBlobColumn
import com.bridabex.android.util.getFloatColumn
import com.bridabex.android.util.getIntColumn
import com.bridabex.android.util.getLongColumn
import com.bridabex.android.util.getStringColumn
import java.text.SimpleDateFormat
import java.util.Date

object EpisodeMetadataFactory {

    /**
     * One formatter is shared by every fromCursor call; the ZZZ pattern renders the zone as a
     * numeric offset such as +0000.
     */
    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ")

    /**
     * The custom "com.bridabex.android.*" keys below are outside the metadata key constants
     * lint checks for.
     */
    @SuppressLint("WrongConstant")
    @JvmStatic
    fun fromCursor(context: Context, c: Cursor): MediaMetadataCompat {
        // fromCursor reads the row the cursor is on now and never moves it, so callers must
        // position it first.
        val episodeId = c.getLong(c.getColumnIndex("_id"))

        val builder = MediaMetadataCompat.Builder()
        // The media id is the episode's content URI string, not the raw numeric id; the raw id is
        // stored separately under EPISODE_ID.
        builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
            DatabaseContract.getEpisodeUri(episodeId).toString())
        // The artist slot holds the podcast title, while album and album artist both hold the
        // episode's artist column.
        builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST,
            getStringColumn(c, "podcasts_title"))
        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM,
            getStringColumn(c, "episodes_artist"))
        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST,
            getStringColumn(c, "episodes_artist"))
        // The stored value goes straight into Date, which takes milliseconds since the epoch.
        builder.putString(MediaMetadataCompat.METADATA_KEY_DATE,
            dateFormat.format(Date(getLongColumn(c, "episodes_published_at"))))
        // The column is scaled by 1000, so 90 becomes 90000; the key holds milliseconds.
        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
            getLongColumn(c, "episodes_duration") * 1000)
        builder.putLong(MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS,
            getIntColumn(c, "downloads_status").toLong())

        // The plain description is used only if the column is in the projection (index not -1) and
        // holds a non-null value.
        var description: String? =
            if (c.getColumnIndex("episodes_description") != -1 && !c.isNull(
                    c.getColumnIndex("episodes_description")))
                getStringColumn(c, "episodes_description")
            else null

        // If the plain text is null or empty, the compressed blob is tried instead. An empty or
        // null blob leaves description as it was, which can still be an empty string.
        if (description.isNullOrEmpty() &&
            c.getColumnIndex("episodes_description_compressed") != -1 &&
            !c.isNull(c.getColumnIndex("episodes_description_compressed")))
        {
            val bytes = c.getBlobColumn("episodes_description_compressed")
            if (bytes != null && !bytes.isEmpty()) {
                description = bytes.decompress()
            }
        }
        builder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, description)
        // The album art uses the episode's own image URL when that column exists and is non-null,
        // and otherwise the podcast's image URL.
        builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,
            if (c.getColumnIndex("episodes_ref_image_url") != -1 &&
                !c.isNull(c.getColumnIndex("episodes_ref_image_url")))
                getStringColumn(c, "episodes_ref_image_url")
            else
                getStringColumn(c, "podcasts_image_url")
            )

        val title: String?
        val trackSource: String?
        // type 1 marks an ad episode
        if (getIntColumn(c, "episodes_type") == 1) {
            title = context.getString(R.string.paid_listens_ad_episode_title)
            trackSource = "rp-ad:" + getStringColumn(c, "episodes_guid")!!
            builder.putLong(MediaMetadataCompat.METADATA_KEY_ADVERTISEMENT, 1)
        } else {
            title = getStringColumn(c, "episodes_title")
            trackSource = getStringColumn(c, "episodes_url")
        }
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
        builder.putString("com.bridabex.android.TRACK_SOURCE", trackSource)

        // Playback speed and skip-silence are stored as strings, not numbers, so readers must
        // parse them.
        builder.putString("com.bridabex.android.PODCAST_PLAYBACK_SPEED",
                c.getFloatColumn("podcasts_playback_speed").toString())
        builder.putString("com.bridabex.android.PODCAST_SKIP_SILENCE",
                getIntColumn(c, "podcasts_skip_silence").toString())

        builder.putLong("com.bridabex.android.EPISODE_ID", episodeId)
        builder.putLong("com.bridabex.android.TRACK_SIZE",
            getLongColumn(c, "episodes_feed_file_length"))
        builder.putLong("com.bridabex.android.CUSTOM_PODCAST_ID",
            getLongColumn(c, "episodes_podcast_id"))
        builder.putLong("com.bridabex.android.CUSTOM_SOURCE_PODCAST_ID",
            getLongColumn(c, "episodes_ref_podcast_id"))

        return builder.build()
    }

    @SuppressLint("WrongConstant")
    @JvmStatic
    fun getEpisodeId(metadata: MediaMetadataCompat?): Long {
        // A null metadata object gives -1. MediaMetadataCompat.getLong returns 0 when the key is
        // missing, so metadata built elsewhere yields 0, not -1.
        return metadata?.getLong("com.bridabex.android.EPISODE_ID") ?: -1
    }

    @JvmStatic
    fun fromUri(context: Context, uri: Uri): MediaMetadataCompat? {
        var metadata: MediaMetadataCompat? = null
        var cursor: Cursor? = null
        try {
            // Only the first row is used. The result is null when the query returns no cursor or
            // an empty one.
            cursor = context.contentResolver.query(uri, null, null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                metadata = fromCursor(context, cursor)
            }
        } finally {
            IoUtils.closeResource(cursor)
        }
       return metadata
    }

    @JvmStatic
    fun fromEpisodeIds(context: Context, episodeIds: List<Long>?): List<MediaMetadataCompat> {

        // A null or empty id list returns an empty list without querying.
        if (episodeIds.isNullOrEmpty()) {
            return ArrayList(0)
        } else {
            val metadataList = ArrayList<MediaMetadataCompat>(episodeIds.size)
            var cursor: Cursor? = null
            try {
                // The ids go in as selection arguments with a null selection, so the provider
                // decides how they filter. The result follows cursor order, not the order of
                // episodeIds.
                val idStrings = Array<String>(episodeIds.size, { episodeIds[it].toString() })
                cursor = context.contentResolver.query(DatabaseContract.EPISODES_URI, null, null, idStrings, null)
                while (cursor != null && cursor.moveToNext()) {
                    metadataList.add(fromCursor(context, cursor))
                }
            } finally {
                IoUtils.closeResource(cursor)
            }
            return metadataList
        }
    }

    @SuppressLint("WrongConstant")
    @JvmStatic
    fun hasTrackSource(metadata: MediaMetadataCompat?): Boolean {
        // True only when a non-null track source was set; fromCursor sets one for every ad row,
        // but for other rows it depends on the episode URL column.
        return metadata != null && metadata.getString("com.bridabex.android.TRACK_SOURCE") != null
    }
}
