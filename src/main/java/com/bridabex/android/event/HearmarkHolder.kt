package com.bridabex.android.event

import com.bridabex.android.model.`object`.OpmlContentNode

/**
 * An OPML entry to open by its URL. opmlNode must be set before it is read, or
 * UninitializedPropertyAccessException is thrown.
 */
class HearmarkHolder {
    lateinit var opmlNode: OpmlContentNode
}
