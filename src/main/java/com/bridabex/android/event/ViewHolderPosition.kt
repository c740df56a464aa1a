package com.bridabex.android.event

import com.bridabex.android.ui.playlist.PlaylistEpisodesAdapter

/**
 * Pairs an adapter position with the row's ReferenceHolder.
 */
class ViewHolderPosition(val position: Int, val viewHolder: PlaylistEpisodesAdapter.ReferenceHolder)
