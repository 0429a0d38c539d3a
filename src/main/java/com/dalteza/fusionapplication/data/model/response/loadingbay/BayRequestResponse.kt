/*
 * Wraps the loading bay bookings found under the requests key.
 */
package com.dalteza.fusionapplication.data.model.response.loadingbay

data class BayRequestResponse(val requests: List<BayRequest>)
