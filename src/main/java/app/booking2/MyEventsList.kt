/*
 * Gson wrapper for the my_bookings array, left null when the key is absent.
 */
package app.booking2

import com.google.gson.annotations.SerializedName

data class MyEventsList(
    @field:SerializedName("my_bookings") var myBookingsList: List<MyEvent>? = null
)
