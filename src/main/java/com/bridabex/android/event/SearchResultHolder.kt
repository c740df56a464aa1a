/*
 * Holds a non-null SearchResult in a read-only property.
 */
package com.bridabex.android.event

import com.bridabex.android.api.SearchResult

class SearchResultHolder(val searchResult: SearchResult)
