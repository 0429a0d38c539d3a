/*
 * Holds one loading bay booking as read from JSON. Serializable requires LoadingBayResponse and
 * LoadingBayBuilding to be serializable too, and Gson can still leave non-null properties null
 * when keys are absent.
 */
package com.dalteza.fusionapplication.data.model.response.loadingbay

import java.io.Serializable

data class BayRequest(
  var id: Int,
  var loadingBay: LoadingBayResponse,
  var building: LoadingBayBuilding,
  var status: BayStatus?,
  var floor: String,
  var suite: String,
  var accessDate: String,
  var deliveryCompanyName: String,
  var vehicleType: String,
  var registrationNumber: String,
  var startTime: String,
  var comments: String,
  var timeRemainingToCancel: Int,
  var isCancellable: Boolean,
  var adminComments: String,
  var bookedAt: String
) : Serializable
