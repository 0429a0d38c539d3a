/*
 * Writes the received payment method, null included, into the shared CartSession.paymentMethod;
 * being a singleton object, it keeps no state of its own.
 */
package com.dalteza.fusionapplication.feature.ordering.ordersummary

import app.ordering.ui.CartSession
import com.dalteza.fusionapplication.feature.payment.selectpayment.model.PaymentMethod

object PaymentMethodHandler : (PaymentMethod?) -> Unit {

    override fun invoke(it: PaymentMethod?) {
        CartSession.paymentMethod = it
    }

}
