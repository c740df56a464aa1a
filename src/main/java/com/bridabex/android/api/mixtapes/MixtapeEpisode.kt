package com.bridabex.android.api.mixtapes

/**
 * An episode sent to a playlist on the server: where it comes from (its guid and feed url), the
 * user's reaction and tags. Built through the Builder; unset fields stay null.
 */
class MixtapeEpisode {
    var sourceEpisodeGuid: String? = null
        internal set
    var sourceFeedUrl: String? = null
        internal set
    var reaction: String? = null
        internal set
    var tags: Array<String>? = null
        internal set

    class Builder {
        private val episode = MixtapeEpisode()

        fun setSourceEpisodeGuid(guid: String?) = apply { episode.sourceEpisodeGuid = guid }
        fun setSourceFeedUrl(feedUrl: String?) = apply { episode.sourceFeedUrl = feedUrl }
        fun setReaction(reaction: String?) = apply { episode.reaction = reaction }
        fun setTags(tags: Array<String>) = apply { episode.tags = tags }
        fun build() = episode
    }
}
