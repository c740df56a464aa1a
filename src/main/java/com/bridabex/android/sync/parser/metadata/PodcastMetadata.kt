/*
 * Holds one podcast's parsed metadata and converts it into a ContentValues row keyed by podcasts_*
 * column names. All values are fixed at construction, so the object is built once and then read or
 * converted. feedUrl and topics are held for callers but never written by toContentValues. The
 * calls-to-action list is packed into a single column through CtaMetadata.serialize.
 */
package com.bridabex.android.sync.parser.metadata

import android.content.ContentValues
import android.util.Pair

class PodcastMetadata(val feedUrl: String,
                      val title: String?,
                      private val description: String?,
                      private val artist: String?,
                      val imageUrl: String?,
                      val collectionId: String?,
                      val rpcId: String?,
                      private val playOrder: String?,
                      private val listStatus: Boolean = false,
                      private val networkOpmlUrl: String?,
                      val topics: List<Pair<String, Double>>,
                      private val themeHero: String?,
                      private val recipient: String?,
                      private val sender: String?,
                      private val paidListens: Boolean = false,
                      private val acceptsTips: Boolean = false,
                      private val callsToAction: List<CtaMetadata>?,
                      private val undrapable: Boolean = false) {
    /**
     * programId and slug are read-only aliases of collectionId and rpcId, matching the
     * podcasts_program_id and podcasts_slug columns those fields are written to below.
     */
    val programId: String? get() = collectionId
    val slug: String? get() = rpcId

    /**
     * Builds a podcasts row. Nullable text fields are left out when null rather than stored as
     * null, so the result carries only known values. listStatus (an ordered list)
     * and the three flags are always written, falling back to false.
     */
    fun toContentValues(): ContentValues {
        val contentValues = ContentValues()

        title?.let { contentValues.put("podcasts_title", it) }
        imageUrl?.let { contentValues.put("podcasts_image_url", it) }
        artist?.let { contentValues.put("podcasts_artist", it) }
        description?.let { contentValues.put("podcasts_description", it) }
        collectionId?.let { contentValues.put("podcasts_program_id", it) }
        rpcId?.let { contentValues.put("podcasts_slug", it) }
        // Boolean is stored through ContentValues.put(String, Boolean), so the column gets the
        // default false when no value was passed.
        contentValues.put("podcasts_list_status", listStatus)
        playOrder?.let { contentValues.put("podcasts_play_order", it) }
        networkOpmlUrl?.let { contentValues.put("podcasts_network_opml_url", it) }
        themeHero?.let { contentValues.put("podcasts_theme_hero", it) }
        recipient?.let { contentValues.put("podcasts_recipient", it) }
        sender?.let { contentValues.put("podcasts_sender", it) }
        contentValues.put("podcasts_paid_listens", paidListens)
        contentValues.put("podcasts_accepts_tips", acceptsTips)
        contentValues.put("podcasts_undrapable", undrapable)
        // Only null skips this column; an empty list is still serialized and written.
        callsToAction?.let { contentValues.put("podcasts_calls_to_action", CtaMetadata.serialize(it)) }

        return contentValues
    }
}
