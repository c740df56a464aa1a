/*
 * Pairs a position with a PlaylistEpisodesAdapter.ReferenceHolder, both exposed as JVM fields.
 */
package com.bridabex.android.event

import com.bridabex.android.ui.playlist.PlaylistEpisodesAdapter

class ViewHolderPosition(@JvmField val position: Int, @JvmField val viewHolder: PlaylistEpisodesAdapter.ReferenceHolder)
