/*
 * Contract for card and payment operations. Each call returns a HostApi result with an
 * ErrorResponse on failure. Two non-suspending variants report through a ResponseCallback: one
 * lists cards and one finalises a payment.
 */
package com.dalteza.fusionapplication.data.repository

import com.dalteza.fusionapplication.data.HostApi
import com.dalteza.fusionapplication.data.ResponseCallback
import com.dalteza.fusionapplication.data.model.response.payments.ConfirmPaymentMethodResponse
import com.dalteza.fusionapplication.data.model.response.payments.SetupPaymentResponse
import com.dalteza.fusionapplication.feature.payment.CardModel
import com.dalteza.fusionapplication.feature.payment.PaymentFeature
import com.dalteza.fusionapplication.data.model.ErrorResponse

interface PaymentDataSource {
    suspend fun getStripeCards(): HostApi.Result<List<CardModel>, ErrorResponse>

    /**
     * Same card list as getStripeCards, but delivered to the listener instead of being returned
     * from a coroutine.
     */
    fun getStripeCardsAsync(listener: ResponseCallback<List<CardModel>>)

    suspend fun finalisePayment(type: PaymentFeature, id: String): HostApi.Result<Any, ErrorResponse>

    suspend fun createPaymentMethod(): HostApi.Result<SetupPaymentResponse, ErrorResponse>

    /**
     * In PaymentRepository the card entries are merged with id into one POST parameter map.
     */
    suspend fun confirmPaymentMethod(id: Int, card: Map<String, String>): HostApi.Result<ConfirmPaymentMethodResponse, ErrorResponse>

    /**
     * Returns the card list as the server reports it after the deletion.
     */
    suspend fun deleteCard(cardId: String): HostApi.Result<List<CardModel>, ErrorResponse>

    fun finalisePaymentAsync(feature: PaymentFeature, id: String, listener: ResponseCallback<Any>)
}
