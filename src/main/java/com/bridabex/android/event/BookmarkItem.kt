package com.bridabex.android.event

import com.bridabex.android.catalog.Bookmark

/**
 * item is nullable, so a BookmarkItem may carry no bookmark.
 */
class BookmarkItem(val item: Bookmark?)
