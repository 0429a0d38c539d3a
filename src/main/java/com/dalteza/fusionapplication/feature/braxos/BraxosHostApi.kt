package com.dalteza.fusionapplication.feature.braxos

import com.dalteza.fusionapplication.data.ServerResponseModel
import com.google.gson.k_2
import http.HttpBody
import http.HttpPost
import retrofit2.Response

/**
 * Both calls post to the same "integration" path and differ only in the response type they expect.
 */
interface BraxosHostApi {

    @HttpPost("integration")
    suspend fun postIntegration(
        @HttpBody body: k_2
    ): Response<ServerResponseModel<Unit>>

    @HttpPost("integration")
    suspend fun validateCode(
        @HttpBody body: k_2
    ): Response<ServerResponseModel<BraxosHostValidateCodeResponse>>
}
