/*
 * Retrofit GET to lookup with the id parameter, emitting the parsed ItunesResponse through an
 * Observable.
 */
package com.bridabex.android.api.itunes

import rx.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface ItunesLookupService {
    @GET("lookup")
    fun lookup(@Query("id") id: String): Observable<ItunesResponse>
}
