/*
 * Binds an episode row from an Episode object instead of from an object cursor. A raw Cursor is
 * turned into an Episode by bindCursor, while the ObjectCursor bind always throws. bindEpisode
 * stores the episode, sets the change flags shared with AbstractEpisodeViewHolder and rebinds the
 * static views only when the episode id changes. Everything else is refreshed on each call. The
 * getter overrides read from the stored episode and return -1 or null when none is bound.
 */
package com.bridabex.android.ui.adapter.objectcursors.viewholders

import android.database.Cursor
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import com.bridabex.android.database.Episodes
import com.bridabex.android.database.objectcursors.abstracts.ObjectCursor
import com.bridabex.android.model.`object`.Episode

/**
 * Holds an episode and the binding logic
 */

open class EpisodeViewHolder(itemView: View,
                             queueButtonsOverride: Boolean = false,
                             touchHelper: ItemTouchHelper? = null,
                             preferEpisodeImage: Boolean = false)
    : AbstractEpisodeViewHolder(itemView, queueButtonsOverride, touchHelper, preferEpisodeImage) {

    /**
     * Null until the first bindEpisode; the overrides below fall back to -1 or null in that case.
     */
    var episode: Episode? = null

    open val episodeTitle get() = episode?.podcastTitle

    override fun bind(objectCursor: ObjectCursor) {
        // Callers must bind through bindCursor or bindEpisode.
        throw IllegalAccessError("Wrong bind call")
    }

    override val episodeId get() = episode?.id ?: -1L

    override fun getSourceEpisodeGuid() = episode?.refGuid

    override fun getSourcePodcastId() = episode?.refPodcastId

    override fun getPodcastId() = episode?.podcastId ?: -1L

    override fun getEpisodeType() = episode?.type ?: -1

    open fun bindCursor(cursor: Cursor, playbackState: PlaybackStateCompat?) {
        bindEpisode(Episode.fromCursor(cursor), playbackState)
    }

    open fun bindEpisode(episode: Episode, playbackState: PlaybackStateCompat?) {
        // Compared before the stored episode is replaced. With no previous episode the left side
        // is null, so the first bind is always a change.
        mPlaybackStateHasChanged = this.episode?.id != episode.id
        this.episode = episode
        // Also true when state or activeQueueItemId of the playback state differs from the stored one.
        mEpisodeHasChanged = mPlaybackStateHasChanged
                || (mPlaybackStateCompat?.state != playbackState?.state) || (mPlaybackStateCompat?.activeQueueItemId != playbackState?.activeQueueItemId)

        mPlaybackStateCompat = playbackState

        // Recomputed on every bind, not only when the id changes, so a changed dismissReason takes
        // effect right away.
        shouldRenderUnheard = Episodes.Dismiss.isUnheardReason(episode.dismissReason)

        if (mPlaybackStateHasChanged) {
            // Type 1 shows podcastTitle. Otherwise title is used when refGuid is non-null, and
            // episodeTitle when it is null.
            bindEpisodeTitle(if (episode.type == 1) episode.podcastTitle else if (episode.refGuid != null) episode.title else episode.episodeTitle)
            bindEpisodeDescription(episode.description)
            bindPublishDate(episode.publishedAt)
            updateHearmarkFlag()
            if (isEpisodeTypeOne) {
                bindEpisodeArtPlaceholder()
            } else {
                bindEpisodeArt(getDisplayText())
            }
        }

        // Always rebound, because progress and download status can change for the same episode id.
        bindEpisodeRunTime(episode.duration, episode.progress, episode.dismissReason)
        bindDownloadIcon(episode.downloadsStatus, mDarkModeEnabled)

        if (mEpisodeHasChanged) updatePlaybackViews()
        if (!mQueueButtonsOverride) bindHeardState()
    }

    /**
     * Returns an image URL for the art. With mPreferEpisodeImage, a non-blank imageUrlOrEmpty is
     * used, otherwise artworkUrl. When no episode is bound the result is null.
     */
    open fun getDisplayText(): String? {
        return if (mPreferEpisodeImage) {
            episode?.imageUrlOrEmpty.takeIf { !it.isNullOrBlank()} ?: episode?.artworkUrl
        } else {
            episode?.artworkUrl
        }
    }
}
