/*
 * An empty class; it carries no fields or behaviour.
 */
package com.bridabex.android.event

class FeedRefreshEvent
