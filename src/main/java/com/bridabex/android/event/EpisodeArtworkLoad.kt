package com.bridabex.android.event

import android.widget.ImageView
import com.bridabex.android.catalog.Episode

/**
 * Built from an episode and an ImageView, both non-null.
 */
class EpisodeArtworkLoad(episode: Episode, imageView: ImageView)
