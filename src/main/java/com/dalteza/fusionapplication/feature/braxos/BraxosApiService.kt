/*
 * Declares the Retrofit endpoints for this feature. Token refresh and car call each post a Gson
 * JsonObject body, and the location fetch sends two integer query parameters. Every call returns
 * the raw Response, so callers check the status themselves.
 */
package com.dalteza.fusionapplication.feature.braxos

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface BraxosApiService {

    @POST("tokenrefresh")
    suspend fun refreshToken(@Body request: JsonObject): Response<BraxosToken>

    @GET("locations")
    suspend fun fetchLocations(
        @Query("batteryLife") batteryLife: Int,
        @Query("hmac") hmac: Int
    ): Response<BraxosLocationsResponse>

    @POST("car/call")
    suspend fun callCar(@Body request: JsonObject): Response<BraxosCallResponse>

}
