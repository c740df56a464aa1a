/*
 * Wraps an OpmlContent, imported under the alias Bookmark, which may be null.
 */
package com.bridabex.android.event

import com.bridabex.android.model.`object`.OpmlContent as Bookmark

class BookmarkItem(@JvmField val item: Bookmark?)
