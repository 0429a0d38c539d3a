/*
 * Fetches taxi listings from the MotherApp integration endpoint in two forms. One is a
 * callback-based call that builds a JSON body and posts it through ApiRequestClient. The other is
 * a suspend call that hands the same three fields to the injected HostApi and returns a Result.
 * Both send identical values, so changing one without the other makes them query different
 * handlers.
 */
package com.dalteza.fusionapplication.data.repository

import com.dalteza.fusionapplication.common.consts.AppConsts
import com.dalteza.fusionapplication.data.ApiRequest
import com.dalteza.fusionapplication.data.ApiRequestClient
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.ServerResponseModel
import com.dalteza.fusionapplication.data.model.CBREList
import com.dalteza.fusionapplication.data.model.response.taxi.TaxiDataModel
import com.google.gson.reflect.TypeToken
import com.dalteza.fusionapplication.data.model.ErrorResponse

class MotherAppTaxiRepository(
    private val api: HostApi
) : ApiRequest(), TaxiRepository {

    override fun fetchTaxiData(listener: ResponseCallback<CBREList<TaxiDataModel>>) {
        // The body names the integration, uses AppConsts.appVersion as targetid and selects the
        // fetchMotherAppv2 handler.
        val payload = HashMap<String, String>().apply {
            put("integration", "MotherApp")
            put("targetid", AppConsts.appVersion)
            put("handler", "fetchMotherAppv2")
        }
        // No query parameters are passed, so all request data travels in the JSON body.
        val url = buildRequestUrl(null, "integration", listener)
        val jsonPayload = toJsonPayload(payload, "integration", listener)
        val type = TaxiListType().type
        ApiRequestClient()
            .configure(1, url)
            .postJson("integration", type, jsonPayload, listener)
    }

    /**
     * Returns a List rather than a CBREList, because TaxiDataListType asks for
     * ServerResponseModel<List<TaxiDataModel>>.
     */
    override suspend fun fetchTaxiList(): HostApi.Result<List<TaxiDataModel>, ErrorResponse> {
        val params = mapOf(
            "integration" to "MotherApp",
            "targetid" to AppConsts.appVersion,
            "handler" to "fetchMotherAppv2"
        )
        val type = TaxiDataListType().type
        // POST is passed explicitly, with the params map as the request data.
        return api.makeRequest("integration", type, params, HostApi.RequestType.POST)
    }

    private class TaxiListType : TypeToken<ServerResponseModel<CBREList<TaxiDataModel>>>()
    private class TaxiDataListType : TypeToken<ServerResponseModel<List<TaxiDataModel>>>()
}
