/*
 * Holds only the string id returned when a booking is cancelled.
 */
package com.dalteza.fusionapplication.data.model.response.loadingbay

data class CancellationResponse(val id: String)
