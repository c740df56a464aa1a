package com.bridabex.android.api.itunes

/** The answer of the lookup call: how many items matched, and the items as sent. */
class ItunesResponse(val resultCount: Int = 0, val results: List<Map<String, Any?>> = emptyList())
