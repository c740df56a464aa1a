package com.bridabex.android.helper

import com.bridabex.android.api.mixtapes.MixtapesService
import com.bridabex.android.networking.OkHttpClientBuilder
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit clients of the app's APIs: JSON through Gson, calls as rx Observables, and every
 * request signed with the user's token when there is one.
 */
object ApiClientFactory {

    @JvmStatic
    fun createService(baseUrl: String, authToken: String?): MixtapesService {
        val client = OkHttpClientBuilder.buildGenericBuilder()
            .addInterceptor { chain ->
                chain.proceed(if (authToken == null) chain.request() else chain.request().newBuilder().header("Authorization", "Bearer $authToken").build())
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .build()
            .create(MixtapesService::class.java)
    }
}
