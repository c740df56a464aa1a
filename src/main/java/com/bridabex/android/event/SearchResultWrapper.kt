/*
 * Wraps a non-null SearchResult, and its empty class body adds no members.
 */
package com.bridabex.android.event

import com.bridabex.android.api.SearchResult

class SearchResultWrapper(val searchResult: SearchResult) {}
