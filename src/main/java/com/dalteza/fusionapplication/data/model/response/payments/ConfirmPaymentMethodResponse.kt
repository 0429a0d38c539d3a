/*
 * Holds a single card payment method as a response body.
 */
package com.dalteza.fusionapplication.data.model.response.payments

import app.payment.CardPaymentMethod

data class ConfirmPaymentMethodResponse(
    val card: CardPaymentMethod
)
