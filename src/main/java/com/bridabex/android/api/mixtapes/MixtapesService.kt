package com.bridabex.android.api.mixtapes

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The playlists server, signed in with the user's token. Adding an episode answers 201 with the
 * new episode's url in the Location header; updates and removals answer 204.
 */
interface MixtapesService {
    @GET("profile")
    fun getUserProfile(): Call<UserProfile>

    @PUT("mixtapes/{mixtapeId}")
    fun updateMixtape(@Path("mixtapeId") mixtapeId: String, @Body mixtape: Mixtape): Call<Void>

    @POST("mixtapes/{mixtapeId}/episodes")
    fun addEpisodeToMixtape(@Path("mixtapeId") mixtapeId: String, @Body episodePost: MixtapeEpisodePost): Call<Void>

    @DELETE("mixtapes/{mixtapeId}/episodes/{episodeId}")
    fun removeEpisodeFromMixtape(@Path("mixtapeId") mixtapeId: String, @Path("episodeId") episodeId: String): Call<Void>
}
