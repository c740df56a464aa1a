/*
 * Binds an episode row from an EpisodeCursor. The fields are copied into the holder so the base
 * class can read them back through the getter overrides. bind checks the cursor type and hands off
 * to bindWithPlaybackState, which calls updateFromCursor first. It then sets the two change flags
 * shared with AbstractEpisodeViewHolder. Title, description, date and art are rebound only when
 * the episode id changes, while run time, download icon and heard state are refreshed on every
 * call. Playback views update only when the episode or the playback state changed.
 */
package com.bridabex.android.ui.adapter.objectcursors.viewholders

import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import com.bridabex.android.database.Episodes
import com.bridabex.android.database.objectcursors.EpisodeCursor
import com.bridabex.android.database.objectcursors.abstracts.ObjectCursor

/**
 * Holds the episode from a cursor and the binding logic
 */

open class CursorEpisodeViewHolder(itemView: View,
                                   queueButtonsOverride: Boolean = false,
                                   touchHelper: ItemTouchHelper? = null,
                                   preferEpisodeImage: Boolean = false)
    : AbstractEpisodeViewHolder(itemView, queueButtonsOverride, touchHelper, preferEpisodeImage) {

    /**
     * -1 marks an unbound holder, so the first bind with any real id counts as a change.
     */
    override var episodeId = -1L
    private var imageUrl: String? = null
    private var type = 0
    private var podcastId = -1L
    private var pubDate: Long? = null
    var title: String? = null
    private var displayTitle: String? = null

    override fun bind(objectCursor: ObjectCursor) {

        if (objectCursor !is EpisodeCursor)
            // Any ObjectCursor other than EpisodeCursor is rejected here.
            throw IllegalAccessError("Wrong bind call")
        bindWithPlaybackState(objectCursor, objectCursor.playbackState)
    }

    open fun bindWithPlaybackState(objectCursor: ObjectCursor, playbackState: PlaybackStateCompat?) {

        // A subclass caller passing a non-EpisodeCursor gets a ClassCastException from this cast.
        val cursor = objectCursor as EpisodeCursor

        // True only when the cursor id differs from the last bound one. For example, recycling the
        // holder from id 5 to id 7 gives true, so everything is rebound. Rebinding id 7 with new
        // progress gives false, so only run time, download icon and (if state differs) playback
        // views refresh.
        mPlaybackStateHasChanged = updateFromCursor(cursor)
        // Also true when state or activeQueueItemId of the new playback state differs from the stored one. A null
        // state compares as null.
        mEpisodeHasChanged = (mPlaybackStateHasChanged
                || (mPlaybackStateCompat?.state != playbackState?.state) || (mPlaybackStateCompat?.activeQueueItemId != playbackState?.activeQueueItemId))
        mPlaybackStateCompat = playbackState

        if (mPlaybackStateHasChanged) {
            bindEpisodeTitle(
                    if (cursor.type == 1) {
                        title
                    } else {
                        if (cursor.refGuid != null) {
                            cursor.getTitle()
                        } else {
                            cursor.episodeTitle
                        }
                    }
            )
            bindEpisodeDescription(cursor.description)
            bindPublishDate(cursor.publishedAt)
            updateHearmarkFlag()
            if (isEpisodeTypeOne) {
                bindEpisodeArtPlaceholder()
            } else {
                bindEpisodeArt(getDisplayTitle())
            }
        }

        // Always rebound, since progress, duration and download status can change while the id
        // stays the same.
        bindEpisodeRunTime(cursor.duration, cursor.progress, cursor.dismissReason)
        bindDownloadIcon(cursor.downloadsStatus, mDarkModeEnabled)

        if (mEpisodeHasChanged) updatePlaybackViews()
        // The heard state is not bound at all when queue buttons are overridden.
        if (!mQueueButtonsOverride) bindHeardState()
    }

    private fun updateFromCursor(objectCursor: EpisodeCursor): Boolean {
        // Compared before episodeId is overwritten; reversing these two lines would make changed
        // always false.
        val changed = this.episodeId != objectCursor.readId()

        this.episodeId = objectCursor.readId()
        this.podcastId = objectCursor.podcastId
        this.imageUrl = objectCursor.refGuid
        this.pubDate = objectCursor.refPodcastId
        this.type = objectCursor.type
        this.title = objectCursor.podcastTitle
        shouldRenderUnheard = Episodes.Dismiss.isUnheardReason(objectCursor.dismissReason)
        // With mPreferEpisodeImage, a non-blank getImageUrlOrEmpty value wins. A blank one, for
        // example "", falls back to getArtworkUrl.
        this.displayTitle = if (mPreferEpisodeImage) {
            objectCursor.getImageUrlOrEmpty().takeIf { !it.isNullOrBlank()} ?: objectCursor.getArtworkUrl()
        } else {
            objectCursor.getArtworkUrl()
        }
        return changed
    }

    /**
     * These getters return the values cached by the most recent updateFromCursor.
     */
    override fun getSourceEpisodeGuid() = this.imageUrl

    override fun getSourcePodcastId() = this.pubDate

    override fun getPodcastId() = this.podcastId

    override fun getEpisodeType() = this.type

    open fun getDisplayTitle() = displayTitle
}
