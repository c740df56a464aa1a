package com.bridabex.android.api.mixtapes

/**
 * A playlist as the playlists server keeps it. followableProgramId names the podcast feed the
 * server publishes for it. Built through the Builder; unset fields stay null.
 */
class Mixtape {
    var id: String? = null
        internal set
    var followableProgramId: String? = null
        internal set
    var title: String? = null
        internal set
    var imageUrl: String? = null
        internal set
    var description: String? = null
        internal set

    class Builder {
        private val mixtape = Mixtape()

        fun setId(id: String?) = apply { mixtape.id = id }
        fun setFollowableProgramId(programId: String?) = apply { mixtape.followableProgramId = programId }
        fun setTitle(title: String?) = apply { mixtape.title = title }
        fun setImageUrl(imageUrl: String?) = apply { mixtape.imageUrl = imageUrl }
        fun setDescription(description: String?) = apply { mixtape.description = description }
        fun build() = mixtape
    }
}
