/*
 * Declares the Retrofit call that posts a JSON body to the integration endpoint and returns the
 * server's wrapped, possibly null, mobile-token response.
 */
package com.dalteza.fusionapplication.feature.openpath

import com.dalteza.fusionapplication.data.ServerResponseModel
import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface OpenpathApi {
    @POST("integration")
    suspend fun postIntegration(
        @Body
        req: JsonObject
    ): Response<ServerResponseModel<OpenpathMobileTokenResponse?>>
}
