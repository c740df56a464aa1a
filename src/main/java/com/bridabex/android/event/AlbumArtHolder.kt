package com.bridabex.android.event

import android.widget.ImageView

/**
 * Pairs an episode id with an album art view.
 */
class AlbumArtHolder(val episodeId: Long, val albumArt: ImageView)
