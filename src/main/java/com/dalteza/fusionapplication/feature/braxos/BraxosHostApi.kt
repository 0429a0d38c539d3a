package com.dalteza.fusionapplication.feature.braxos

import com.dalteza.fusionapplication.data.ServerResponseModel
import com.google.gson.JsonElement
import retrofit2.http.Body as HttpBody
import retrofit2.http.POST as HttpPost
import retrofit2.Response

/**
 * Both calls post to the same "integration" path and differ only in the response type they expect.
 */
interface BraxosHostApi {

    @HttpPost("integration")
    suspend fun postIntegration(
        @HttpBody body: JsonElement
    ): Response<ServerResponseModel<Unit>>

    @HttpPost("integration")
    suspend fun validateCode(
        @HttpBody body: JsonElement
    ): Response<ServerResponseModel<BraxosHostValidateCodeResponse>>
}

/** The name the app's DI module (AppModule.provideBraxosHostService) gives this API. */
typealias BraxosHostService = BraxosHostApi
