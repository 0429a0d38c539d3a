/*
 * Sends the scanned QR contents as field "qr" in a POST to the host's "openDoor" action. HostApi
 * is asked to parse the reply as ServerResponseModel<JsonElement?>.
 */
package com.dalteza.fusionapplication.feature.mobileaccess

import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.ServerResponseModel
import com.dalteza.fusionapplication.data.model.ErrorResponse
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

/** [BuildingAccessApi] over the host backend's `openDoor` action. */
class BuildingAccessApiImpl(private val api: HostApi) : BuildingAccessApi {

    override suspend fun openDoor(contents: String): HostApi.Result<Any?, ErrorResponse> =
        api.makeRequest<JsonElement?>(
            "openDoor",
            OpenDoorType().type,
            mapOf("qr" to contents),
            HostApi.RequestType.POST
        )

    /**
     * The subclass captures the full generic type, which TypeToken needs in order to keep it past
     * erasure.
     */
    private class OpenDoorType : TypeToken<ServerResponseModel<JsonElement?>>()
}
