/*
 * Retrofit GET to the autocomplete path with the query parameter; results arrive through an
 * Observable.
 */
package com.bridabex.android.api

import rx.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface SearchService {
    @GET("autocomplete?")
    fun search(@Query("query") query: String): Observable<List<SearchResult>>
}
