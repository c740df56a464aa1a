package com.bridabex.android.model.`object`

/**
 * A folder of types 4 (user folder), 7 (a show's folder) and 99 (station) with its filters and sort order
 * (FolderModel.toContentValues/fromCursor). A duration of -1 is no limit.
 */
class CustomFolder(id: Long = -1L, title: String? = null, var sortOrder: Int = 0, var minDuration: Int = -1,
                   var maxDuration: Int = -1, var offlineOnly: Boolean = false, var unheardOnly: Boolean = false,
                   var partialOnly: Boolean = false, var heardOnly: Boolean = false, var autoDownload: Boolean = false,
                   var autoQueue: Boolean = false, var alwaysKeepEpisodes: Boolean = false, var notifyNewEpisodes: Boolean = false,
                   var followedOnly: Boolean = false, var programs: List<String> = listOf(), var parentOpmlUrl: String? = null,
                   var parentOpmlSlug: String? = null, var parentOpmlTitle: String? = null, type: Int = 4, homeOrder: Int = 0,
                   userCreated: Boolean = true, homeDisplayType: Int = 0, homeVisible: Boolean = true)
    : Folder(id, title, homeOrder, userCreated, homeDisplayType, homeVisible, type) {

    val name: String? get() = title
    val programIds: List<String> get() = programs
    val shows: List<String> get() = programs
    val images: List<String> get() = programs
    val isShownInHome: Boolean get() = homeVisible
    /** The app's unheard-episodes folder. */
    val isInbox: Boolean get() = id == 9999L
    val isEditable: Boolean get() = type == 4

    fun setOrder(order: Int) {
        homeOrder = order
    }

    companion object {
        @JvmStatic
        fun newFolder() = CustomFolder()

        /** The type 7 folder of one show, hidden from home. */
        @JvmStatic
        fun fromPodcast(podcast: Podcast) = CustomFolder(title = podcast.title, programs = listOfNotNull(podcast.programId),
                type = 7, userCreated = false, homeVisible = false)
    }
}
