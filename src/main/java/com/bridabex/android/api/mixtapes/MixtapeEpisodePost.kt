/*
 * Holds an episode and a nonce for a post. The nested Builder collects both through chainable
 * setters, then build copies them onto a new instance, which the outer class's internal setters
 * allow.
 */
package com.bridabex.android.api.mixtapes

class MixtapeEpisodePost {
    var episode: MixtapeEpisode? = null
        internal set

    var nonce: String? = null
        internal set

    class Builder {
        private var episode: MixtapeEpisode? = null
        private var nonce: String? = null

        fun setEpisode(episode: MixtapeEpisode): Builder {
            this.episode = episode
            return this
        }

        fun setNonce(nonce: String): Builder {
            this.nonce = nonce
            return this
        }

        /**
         * A field whose setter was never called stays null, since build copies whatever the
         * builder holds without checking it.
         */
        fun build(): MixtapeEpisodePost {
            val mixtapeEpisodePost = MixtapeEpisodePost()
            mixtapeEpisodePost.nonce = nonce
            mixtapeEpisodePost.episode = episode
            return mixtapeEpisodePost
        }
    }

}
