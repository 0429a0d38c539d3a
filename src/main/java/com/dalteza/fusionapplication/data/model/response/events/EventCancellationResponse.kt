/*
 * Gson maps a cancellation reply's session, event and booking-id keys onto this class; every
 * parameter has a default, so an instance built without arguments has null strings and an empty
 * bookingIds list.
 */
package com.dalteza.fusionapplication.data.model.response.events

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class EventCancellationResponse (@SerializedName("session_time")val sessionTime: String? = null,
                                      @SerializedName("sessionid") val sessionId: String? = null,
                                      @SerializedName("eventid") val eventID: String? = null,
                                      @SerializedName("event_title") val eventTitle: String? = null,
                                      @SerializedName("bookingids") val bookingIds: ArrayList<String>? = ArrayList())
