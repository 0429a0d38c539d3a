package com.dalteza.fusionapplication.data.model.response.events

import dh.c_2
import java.util.ArrayList

/**
 * Every field has a default, so a no-argument instance exists; bookingIds starts empty rather than
 * null.
 */
data class EventCancellationResponse (@c_2("session_time")val sessionTime: String? = null,
                                      @c_2("sessionid") val sessionId: String? = null,
                                      @c_2("eventid") val eventID: String? = null,
                                      @c_2("event_title") val eventTitle: String? = null,
                                      @c_2("bookingids") val bookingIds: ArrayList<String>? = ArrayList())
