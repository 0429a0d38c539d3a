/*
 * Gson maps each constant through @SerializedName; value holds the same wire string for use
 * outside Gson.
 */
package com.dalteza.fusionapplication.data

import com.google.gson.annotations.SerializedName

enum class PaymentType(val value: String) {
    @SerializedName("pay_now")
    PAY_NOW("pay_now"),
    @SerializedName("pay_on_arrival")
    PAY_ON_ARRIVAL("pay_on_arrival"),
    @SerializedName("invalid_type")
    INVALID_TYPE("invalid_type")
}
