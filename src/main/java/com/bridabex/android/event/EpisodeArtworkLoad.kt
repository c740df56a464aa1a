/*
 * Constructed from an Episode and an ImageView, both of which must be non-null.
 */
package com.bridabex.android.event

import android.widget.ImageView
import com.bridabex.android.model.`object`.Episode

class EpisodeArtworkLoad(episode: Episode, imageView: ImageView)
