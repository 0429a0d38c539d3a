/*
 * Wraps the three server calls of the dallanex PIN flow, and each one is built the same way. It
 * builds a URL from a handler name, adds a JSON body where there is one, picks a Gson type token
 * for the expected ServerResponseModel, and hands all of this with the listener to a fresh
 * ApiRequestClient. getPin is a GET that carries its purpose as a query parameter, while
 * validatePin and updateDallanexSetting are POSTs that carry their data in the body. The class
 * keeps no state between calls, and the code imposes no call order.
 */
package com.dalteza.fusionapplication.data.repository

import com.dalteza.fusionapplication.data.ApiRequest
import com.dalteza.fusionapplication.data.ApiRequestClient
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.ServerResponseModel
import com.dalteza.fusionapplication.data.model.request.dallanex.ValidatePINRequest
import com.dalteza.fusionapplication.data.model.response.dallanex.GetPinResponse
import com.dalteza.fusionapplication.data.model.response.dallanex.ValidatePINResponse
import com.google.gson.reflect.TypeToken

/**
 * Dallanex PIN calls and the matching user-setting update.
 */
class DallanexRepository : ApiRequest() {

    /**
     * Each response shape gets its own TypeToken subclass because Gson reads the generic type from
     * the subclass's supertype, which survives erasure.
     */
    private class GetPinTypeToken : TypeToken<ServerResponseModel<GetPinResponse>>()
    private class ValidatePinTypeToken : TypeToken<ServerResponseModel<ValidatePINResponse>>()
    /**
     * Any is used because no specific model is declared for the payload of the setting update.
     */
    private class UpdateSettingTypeToken : TypeToken<ServerResponseModel<Any>>()

    /**
     * This only ever sends the string "false", not a boolean, so the call can only turn the dallanex
     * setting off.
     */
    fun updateDallanexSetting(listener: ResponseCallback<Any>) {
        val data = hashMapOf("setting" to "dallanex", "value" to  "false" )
        /**
         * The query map is null because the setting and its value travel only in the JSON body.
         */
        val url = buildRequestUrl(null, "updateUserSetting", listener)
        val body = toJsonPayload(
            data,
            "updateUserSetting",
            listener,
        )
        val type = UpdateSettingTypeToken().type
        ApiRequestClient()
            .configure(
                1, // POST
                url,
            )
            .postJson(
                "updateUserSetting",
                type,
                body,
                listener,
            )
    }

    fun getPin(listener: ResponseCallback<GetPinResponse>) {
        // Unlike validatePin, the purpose goes into the URL query here, since this request is a
        // GET with no body.
        val url = buildRequestUrl(
            hashMapOf(
                "purpose" to "dallanex"
            ),
            "getPin",
            listener,
        )
        val type = GetPinTypeToken().type
        ApiRequestClient()
            .configure(
                0, // GET
                url,
            )
            .get(
                "getPin",
                type,
                listener,
            )
    }

    /**
     * Only pinRequest.pin is read from the request. The purpose is fixed to "dallanex" to match
     * getPin.
     */
    fun validatePin(pinRequest: ValidatePINRequest, listener: ResponseCallback<ValidatePINResponse>) {
        val data = hashMapOf(
            "purpose" to "dallanex",
            "pin" to pinRequest.pin
        )
        val url = buildRequestUrl(null, "validatePin", listener)
        val body = toJsonPayload(
            data,
            "validatePin",
            listener,
        )
        val type = ValidatePinTypeToken().type
        ApiRequestClient()
            .configure(
                1, // POST
                url,
            )
            .postJson(
                "validatePin",
                type,
                body,
                listener,
            )
    }
}
