package com.dalteza.fusionapplication.data.model.response.sharedspace

import com.dalteza.fusionapplication.data.model.response.events.PaymentState
import dh.c_2
import java.io.Serializable

/**
 * Only paymentState may be null; bookingId and status are non-null strings.
 */
class BookSpaceResponse(
    @c_2("booking_id")
    val bookingId: String,
    @c_2("booking_status")
    val status: String,
    @c_2("payment_state")
    val paymentState: PaymentState?
) : Serializable
