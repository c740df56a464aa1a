/*
 * Holds one listening session of an episode and turns it into analytics event parameters or JSON.
 * The params getter builds a fresh Bundle on every read from the constructor values and the
 * current sessionSpan, so whether "value" appears depends on a span being set first. serialize and
 * deserialize share one generated adapter that is built on first use.
 */
package com.bridabex.android.analytics

import android.os.Bundle
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

/**
 * One listening session of an episode, kept as JSON by ListeningSessionStore (ListeningSessionJsonAdapter).
 */
@JsonClass(generateAdapter = true)
class ListeningSession(val showTitle: String, val episodeTitle: String, val podcastProgramId: String, val episodeGuid: String,
                       val pointerPodcastGuid: String?, val pointerEpisodeGuid: String?, val sessionOrigin: SessionOrigin, val playMethod: PlayMethod) {

    /**
     * Null until a span is assigned; while it is null, params has no "value" key.
     */
    var sessionSpan: SessionSpan? = null

    val span: SessionSpan?
        get() = sessionSpan

    /**
     * Event parameters of the session and of its latest span.
     */
    val params: Bundle
        get() = Bundle().apply {
            putString("feed_guid", podcastProgramId)
            putString("episode_guid", episodeGuid)
            putString("pointer_feed_guid", pointerPodcastGuid)
            putString("pointer_episode_guid", pointerEpisodeGuid)
            // Enum names go in lowercased, e.g. RECOMMENDATION becomes "recommendation".
            putString("origin", sessionOrigin.name.lowercase())
            putString("play_method", playMethod.name.lowercase())
            // The key is added only when a span is set, carrying its spanDuration as a Long.
            sessionSpan?.let { putLong("value", it.spanDuration.toLong()) }
        }

    enum class SessionOrigin { MANUAL }

    enum class PlayMethod { MANUAL, QUEUE, RECOMMENDATION }

    companion object {
        /**
         * Built lazily once per process and reused by both serialize and deserialize.
         */
        private val adapter by lazy { ListeningSessionJsonAdapter(Moshi.Builder().build()) }

        @JvmStatic
        fun serialize(session: ListeningSession): String = adapter.toJson(session)

        @JvmStatic
        fun deserialize(json: String): ListeningSession? = adapter.fromJson(json)
    }
}
