/*
 * Keeps the content URL in a mutable JVM field that cannot be null.
 */
package com.bridabex.android.event

import android.widget.ImageView

class ContentUrlHolder(@JvmField var contentUrl: String, mPodcastArt: ImageView, trackingUrl: String?)
