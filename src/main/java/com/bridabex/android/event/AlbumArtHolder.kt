package com.bridabex.android.event

import android.widget.ImageView

/**
 * Pairs a show's podcast id with its album art view, to open that show.
 */
class AlbumArtHolder(val podcastId: Long, val albumArt: ImageView)
