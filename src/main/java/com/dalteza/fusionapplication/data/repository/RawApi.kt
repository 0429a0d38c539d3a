/*
 * Retrofit interface whose path segment selects the server action. GET sends one payload query
 * string and POST sends a JSON body, and both return the unparsed Response<JsonElement> for
 * callers to inspect.
 */
package com.dalteza.fusionapplication.data.repository

import com.google.gson.JsonElement
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface RawApi {
    @GET("{action}")
    suspend fun getAction(
        @Path("action") action: String,
        @Query("payload") payload: String?,
    ): Response<JsonElement>

    @POST("{action}")
    suspend fun postAction(
        @Path("action") action: String,
        @Body body: JsonElement
    ): Response<JsonElement>
}
