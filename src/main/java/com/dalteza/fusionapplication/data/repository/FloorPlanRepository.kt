/*
 * Fetches the tenant floor plans with one GET to getTenantFloorPlans that has no parameters. The
 * payload is decoded as a list through a Gson type token, and the listener is handed to a fresh
 * ApiRequestClient.
 */
package com.dalteza.fusionapplication.data.repository

import com.dalteza.fusionapplication.data.ApiRequest
import com.dalteza.fusionapplication.data.ApiRequestClient
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.ServerResponseModel
import com.dalteza.fusionapplication.data.model.response.floorplans.FloorPlanResponse
import com.google.gson.reflect.TypeToken

class FloorPlanRepository : ApiRequest() {

    /**
     * The token nests a List inside ServerResponseModel, so the payload is read as a JSON array.
     */
    private class FloorPlanTypeToken : TypeToken<ServerResponseModel<List<FloorPlanResponse>>>()

    fun getFloorPlans(listener: ResponseCallback<List<FloorPlanResponse>>) {
        val url = buildRequestUrl(null, "getTenantFloorPlans", listener)
        val type = FloorPlanTypeToken().type
        ApiRequestClient()
            .configure(
                0, // GET
                url,
            )
            .get(
                "getTenantFloorPlans",
                type,
                listener,
            )

    }
}
