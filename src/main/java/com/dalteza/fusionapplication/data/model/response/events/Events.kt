/*
 * Wraps the event_list array that Gson reads into an ArrayList of EventDetails. Equality and
 * hashing delegate to that list, so matching elements in the same order compare equal, and a null
 * list hashes to 0.
 */
package com.dalteza.fusionapplication.data.model.response.events

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Events(
        @field:SerializedName("event_list") val eventList: ArrayList<EventDetails>? = null
) : Serializable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Events) return false

        if (eventList != other.eventList) return false

        return true
    }

    override fun hashCode(): Int {
        return eventList?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "Events(eventList=$eventList)"
    }
}
