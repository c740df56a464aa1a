/*
 * Copies the constructor's feed URL into a read-only JVM field named feedUrl.
 */
package com.bridabex.android.event

class FeedUrlHolder(mFeedUrl: String) {
    @JvmField val feedUrl: String = mFeedUrl
}
