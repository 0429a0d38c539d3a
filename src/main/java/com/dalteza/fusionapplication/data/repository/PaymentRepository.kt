/*
 * Sends payment requests to named server endpoints. The suspending methods go through the injected
 * HostApi, which gets the endpoint name, a TypeToken for the ServerResponseModel envelope, and
 * optional parameters and request type. The two Async methods skip HostApi: they build the URL and
 * JSON body with ApiRequest helpers, then hand the call and the listener to a freshly configured
 * ApiRequestClient. The same endpoint names appear in both paths, so a rename must be made in
 * both.
 */
package com.dalteza.fusionapplication.data.repository

import com.dalteza.fusionapplication.data.ApiRequest
import com.dalteza.fusionapplication.data.ApiRequestClient
import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.ServerResponseModel
import com.dalteza.fusionapplication.data.model.response.payments.ConfirmPaymentMethodResponse
import com.dalteza.fusionapplication.data.model.response.payments.SetupPaymentResponse
import com.dalteza.fusionapplication.feature.payment.CardModel
import com.dalteza.fusionapplication.feature.payment.PaymentFeature
import com.google.gson.reflect.TypeToken
import com.dalteza.fusionapplication.data.model.ErrorResponse

class PaymentRepository(
    private val api: HostApi
): ApiRequest(), PaymentDataSource {

    companion object {}

    override suspend fun getStripeCards(): HostApi.Result<List<CardModel>, ErrorResponse> {
        val type = object : TypeToken<ServerResponseModel<List<CardModel>>>() {}.type
        val path = "get_stripe_cards"

        return api.makeRequest(path, type = type)
    }

    override suspend fun confirmPaymentMethod(id: Int, card: Map<String, String>): HostApi.Result<ConfirmPaymentMethodResponse, ErrorResponse> {
        // The payload type is declared nullable here, but the method still returns the non-null
        // result type.
        val type = object : TypeToken<ServerResponseModel<ConfirmPaymentMethodResponse?>>() {}.type
        val path = "confirmPaymentMethod"
        // With map plus, entries from card win on a key clash, so a card entry keyed id would
        // replace the Int id, for example "id" to "x" gives id = "x".
        val data = mapOf("id" to id) + card

        return api.makeRequest(path, type = type, params = data, method = HostApi.RequestType.POST)
    }

    override suspend fun createPaymentMethod(): HostApi.Result<SetupPaymentResponse, ErrorResponse> {
        val type = object : TypeToken<ServerResponseModel<SetupPaymentResponse>>() {}.type
        val path = "createPaymentMethod"

        return api.makeRequest(path, type = type)
    }

    override suspend fun deleteCard(cardId: String): HostApi.Result<List<CardModel>, ErrorResponse> {
        val type = object : TypeToken<ServerResponseModel<List<CardModel>>>() {}.type
        val path = "delete_stripe_card"
        val data = mapOf("card_id" to cardId)

        return api.makeRequest(path, type = type, params = data, method = HostApi.RequestType.POST)
    }

    override fun getStripeCardsAsync(listener: ResponseCallback<List<CardModel>>) {
        val path = "get_stripe_cards"
        // This decodes into ArrayList, while the suspending getStripeCards decodes into List.
        val type = object : TypeToken<ServerResponseModel<ArrayList<CardModel>>>() {}.type

        // No query parameters are passed, so only the endpoint path shapes the URL.
        val url = buildRequestUrl(emptyMap<String, Any>(), path, listener)
        // 0 selects a GET request
        val client = ApiRequestClient().configure(0, url)

        client.get(path, type, listener)
    }

    override suspend fun finalisePayment(type: PaymentFeature, id: String): HostApi.Result<Any, ErrorResponse> {
        val method = "finalisePayment"
        // The payload is decoded as an untyped nullable value, since the caller receives Any.
        val responseType = object : TypeToken<ServerResponseModel<Any?>>() {}.type
        val data = mapOf("type" to type.key, "id" to id)

        // The local named method holds the endpoint name and is passed first by position, while
        // the named argument method picks the POST request type.
        return api.makeRequest(method, type = responseType, params = data, method = HostApi.RequestType.POST)
    }

    override fun finalisePaymentAsync(feature: PaymentFeature, id: String, listener: ResponseCallback<Any>) {
        val path = "finalisePayment"
        val data = mapOf("type" to feature.key, "id" to id)
        val type = object : TypeToken<ServerResponseModel<Any?>>() {}.type

        // Parameters go in the JSON body built next, not in the URL, so null is passed here.
        val url = buildRequestUrl(null, path, listener)
        val json = toJsonPayload(data, path, listener)
        // 1 selects a POST request
        val client = ApiRequestClient().configure(1, url)

        client.postJson(path, type, json, listener)
    }
}
