/*
 * Gson fills this from the booking reply's "booking" and "payment_state" keys; the payment state
 * may be null.
 */
package com.dalteza.fusionapplication.data.model.response.events

import com.google.gson.annotations.SerializedName

data class BookEventResponse(@SerializedName("booking") val bookingId: String,@SerializedName("payment_state")val paymentState: PaymentState?)
