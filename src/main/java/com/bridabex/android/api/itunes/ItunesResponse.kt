package com.bridabex.android.api.itunes

/**
 * The JSON of ItunesLookupService's lookup: the items found, each with its RSS feed.
 */
class ItunesResponse(val resultCount: Int, val results: List<Result>) {
    class Result(val collectionName: String?, val feedUrl: String?)
}
