/*
 * Lists payment providers; Gson reads the JSON string "stripe" as STRIPE.
 */
package com.dalteza.fusionapplication.data.model.response.payments

import com.google.gson.annotations.SerializedName

enum class PaymentProvider {
    @SerializedName("stripe")
    STRIPE
}
