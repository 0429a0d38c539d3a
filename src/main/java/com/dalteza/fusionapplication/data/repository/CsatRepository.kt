/*
 * Sends two customer-satisfaction survey calls, one to dismiss a survey and one to submit a rating
 * with an optional comment, and hands each result to a callback instead of returning it. Both
 * methods follow the same steps from the ApiRequest base class: build the request URL for a
 * handler name, turn the form fields into a JSON payload, capture the typed response wrapper, then
 * post through a new ApiRequestClient.
 */
package com.dalteza.fusionapplication.data.repository

import com.dalteza.fusionapplication.data.ApiRequest
import com.dalteza.fusionapplication.data.ApiRequestClient
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.ServerResponseModel
import com.google.gson.reflect.TypeToken
import csat.CsatAnswerResponse
import csat.CsatDismissResponse

/**
 * Gets network data for the CSAT Activities
 */
class CsatRepository : ApiRequest() {

    companion object {}

    /**
     * Posts only the survey id to the "dismissCsat" handler, and the listener receives the parsed
     * CsatDismissResponse.
     */
    fun dismissCsat(id: String,
               listener: ResponseCallback<CsatDismissResponse>) {
        val postData: MutableMap<String, String?> = mutableMapOf<String, String?>(
            "id" to id,
        )
        // The listener is passed to both helpers, so it may be notified while the request is still
        // being prepared.
        val urlString = "${buildRequestUrl(null, "dismissCsat", listener)}"
        val obfusticatedPostData = toJsonPayload(postData, "dismissCsat", listener)
        val type = object : TypeToken<ServerResponseModel<CsatDismissResponse?>?>() {}.type

        val client = ApiRequestClient().configure(1, urlString)
        client.postJson("dismissCsat", type, obfusticatedPostData, listener)
    }

    fun putCsatPollAnswer(id: String,
                          rating: String,
                          comment : String?,
                    listener: ResponseCallback<CsatAnswerResponse>) {
        val postData: MutableMap<String, String?> = mutableMapOf<String, String?>(
            "id" to id,
            "rating" to rating,
            "comment" to comment,
        )
        // The comment value may be null and is still kept as a key in the payload map.
        val urlString = "${buildRequestUrl(null, "putCsatPollAnswer", listener)}"
        val obfusticatedPostData = toJsonPayload(postData, "putCsatPollAnswer", listener)
        val type = object : TypeToken<ServerResponseModel<CsatAnswerResponse?>?>() {}.type

        val client = ApiRequestClient().configure(1, urlString)
        client.postJson("putCsatPollAnswer", type, obfusticatedPostData, listener)
    }

}
