/*
 * Holds only the string id returned for a loading bay booking.
 */
package com.dalteza.fusionapplication.data.model.response.loadingbay

data class BookingResponse(val id: String)
