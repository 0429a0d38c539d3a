/*
 * Maps payment state strings in JSON onto constants; Gson matches the exact text in each
 * SerializedName, including spaces and case.
 */
package com.dalteza.fusionapplication.data.model.response.ordering

import com.google.gson.annotations.SerializedName

enum class PaymentStatus {
    @SerializedName("Not required")
    PAYMENT_NONE,
    @SerializedName("New")
    PAYMENT_IS_NEW,
    @SerializedName("Payment failed")
    PAYMENT_FAILED,
    @SerializedName("Paid")
    PAYMENT_PAID,
    @SerializedName("Declined")
    PAYMENT_DECLINED,
    @SerializedName("Refunded")
    PAYMENT_REFUNDED,
    /**
     * An unmatched string, such as lowercase paid, deserializes to null rather than to any
     * constant.
     */
    @SerializedName("Partially refunded")
    PAYMENT_PARTIALLY_REFUNDED
}
