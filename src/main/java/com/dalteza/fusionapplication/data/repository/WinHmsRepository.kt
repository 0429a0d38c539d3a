/*
 * Fetches a WinHMS ledger through the generic integration endpoint. The URL targets the
 * integration action, and the JSON body names the integration, the building as target and the
 * ledger handler to run. The request goes out as a POST through a fresh ApiRequestClient, and its
 * payload is decoded as WinHmsLedgerResponse.
 */
package com.dalteza.fusionapplication.data.repository

import com.dalteza.fusionapplication.data.ApiRequest
import com.dalteza.fusionapplication.data.ApiRequestClient
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.ServerResponseModel
import com.dalteza.fusionapplication.data.model.response.winHms.WinHmsLedgerResponse
import com.google.gson.reflect.TypeToken

class WinHmsRepository : ApiRequest() {

    /**
     * integrationAction serves as both the URL action and the client label, while ledgerHandler
     * travels only inside the body.
     */
    private companion object {
        const val integrationName = "WinHMS"
        const val integrationAction = "integration"
        const val ledgerHandler = "getLedger"
    }

    private class LedgerTypeToken : TypeToken<ServerResponseModel<WinHmsLedgerResponse>>()

    fun getLedger(listener: ResponseCallback<WinHmsLedgerResponse>, buildingId: String) {
        /**
         * The building id is sent under the key targetid, not buildingid as in the event calls.
         */
        val data = hashMapOf(
            "integration" to integrationName,
            "targetid" to buildingId,
            "handler" to ledgerHandler
        )
        val url = buildRequestUrl(null, integrationAction, listener)
        val body = toJsonPayload(
            data,
            integrationAction,
            listener,
        )
        val type = LedgerTypeToken().type
        ApiRequestClient()
            .configure(
                1, // POST
                url,
            )
            .postJson(
                integrationAction,
                type,
                body,
                listener,
            )
    }
}
