package com.bridabex.android.api

/**
 * A podcast found by SearchService; programId is null for feeds the catalog doesn't know.
 */
data class SearchResult(val title: String?, val url: String?, val programId: String?, val imageUrl: String?)
