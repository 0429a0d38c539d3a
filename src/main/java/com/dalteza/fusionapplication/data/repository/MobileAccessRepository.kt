/*
 * Implements the mobile-access fetch by sending a single named request through HostApi, which
 * decodes the reply as a server envelope holding QrAccessCodesResponse.
 */
package com.dalteza.fusionapplication.data.repository

import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.ServerResponseModel
import com.dalteza.fusionapplication.data.model.response.mobileaccess.QrAccessCodesResponse
import com.google.gson.reflect.TypeToken
import com.dalteza.fusionapplication.data.model.ErrorResponse

class MobileAccessRepository(
    private val api: HostApi,
): MobileAccessDataSource {
    override suspend fun getMobileAccess(refresh: Boolean): HostApi.Result<QrAccessCodesResponse, ErrorResponse> {
        val method = "getMobileAccess"
        val data = mutableMapOf<String, Any>()
        // The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson can
        // decode the nested response and not just the raw envelope.
        val type = object : TypeToken<ServerResponseModel<QrAccessCodesResponse>>() {}.type

        // The refresh key is sent only when true, so a plain fetch goes out with an empty
        // parameter map.
        if (refresh) {
            data["refresh"] = 1
        }

        return api.makeRequest(method, type, data)
    }
}
