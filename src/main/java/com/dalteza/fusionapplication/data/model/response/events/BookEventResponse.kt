package com.dalteza.fusionapplication.data.model.response.events

import dh.c_2

/**
 * bookingId is declared non-null; paymentState may be null.
 */
data class BookEventResponse(@c_2("booking") val bookingId: String,@c_2("payment_state")val paymentState: PaymentState?)
