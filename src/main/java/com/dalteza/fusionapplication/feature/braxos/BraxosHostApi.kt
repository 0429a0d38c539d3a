/*
 * Retrofit calls to the host; both post a JSON body to the same integration path and differ only
 * in the reply type parsed.
 */
package com.dalteza.fusionapplication.feature.braxos

import com.dalteza.fusionapplication.data.ServerResponseModel
import com.google.gson.JsonElement
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.Response

interface BraxosHostApi {

    @POST("integration")
    suspend fun postIntegration(
        @Body body: JsonElement
    ): Response<ServerResponseModel<Unit>>

    /**
     * Same request as postIntegration, but the reply's payload is parsed as
     * BraxosHostValidateCodeResponse.
     */
    @POST("integration")
    suspend fun validateCode(
        @Body body: JsonElement
    ): Response<ServerResponseModel<BraxosHostValidateCodeResponse>>
}

/** The name the app's DI module (AppModule.provideBraxosHostService) gives this API. */
typealias BraxosHostService = BraxosHostApi
