/*
 * Booking result holding an id, a status string and a PaymentState, each read from the snake_case
 * key shown beside it.
 */
package com.dalteza.fusionapplication.data.model.response.sharedspace

import com.dalteza.fusionapplication.data.model.response.events.PaymentState
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BookSpaceResponse(
    @SerializedName("booking_id")
    val bookingId: String,
    @SerializedName("booking_status")
    val status: String,
    @SerializedName("payment_state")
    val paymentState: PaymentState?
) : Serializable
