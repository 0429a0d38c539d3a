/*
 * Contract for asking the server whether the current user is a proxy user.
 */
package com.dalteza.fusionapplication.data.repository

import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.model.response.proxy.IsProxyUserResponse
import com.dalteza.fusionapplication.data.model.ErrorResponse

interface ProxyUserDataSource {
    suspend fun getProxyUserStatus(): HostApi.Result<IsProxyUserResponse, ErrorResponse>
}
