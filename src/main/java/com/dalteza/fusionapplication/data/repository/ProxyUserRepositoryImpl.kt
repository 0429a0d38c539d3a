/*
 * Requests the proxyIsUser endpoint through the injected HostApi and returns the decoded
 * IsProxyUserResponse, or an ErrorResponse, wrapped in HostApi.Result.
 */
package com.dalteza.fusionapplication.data.repository

import com.dalteza.fusionapplication.data.ApiRequest
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.ServerResponseModel
import com.dalteza.fusionapplication.data.model.response.proxy.IsProxyUserResponse
import com.google.gson.reflect.TypeToken
import com.dalteza.fusionapplication.data.model.ErrorResponse

class ProxyUserRepositoryImpl(
    private val api: HostApi
) : ApiRequest(), ProxyUserDataSource {

    override suspend fun getProxyUserStatus(): HostApi.Result<IsProxyUserResponse, ErrorResponse> {
        val type = ProxyUserType().type
        // No params or request type are given, so makeRequest's own defaults apply.
        return api.makeRequest("proxyIsUser", type)
    }

    private class ProxyUserType : TypeToken<ServerResponseModel<IsProxyUserResponse>>()
}
