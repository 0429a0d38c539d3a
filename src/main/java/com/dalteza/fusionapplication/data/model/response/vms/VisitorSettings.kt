/*
 * Holds a building's visitor settings, parsed by Gson using the serialized field names, and
 * flattens them into an Android Parcel so they can be passed between components. writeToParcel and
 * CREATOR.createFromParcel must walk the fields in the same order. Each list is preceded by its
 * element count, and nested items are handled by their own parcel code. findAccessibleHour picks
 * the entry for a calendar's weekday from accessibleHours.
 */
package com.dalteza.fusionapplication.data.model.response.vms

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import app.format.dayOfWeekIndex
import java.util.Calendar

/**
 * Building content and bookings config
 */
@Suppress("ParcelCreator")
data class VisitorSettings constructor(
    @SerializedName("isClosed")
    val isClosed: Boolean,
    @SerializedName("image")
    val image: String,
    @SerializedName("visitor_access_information")
    val visitorAccessInformation: String,
    @SerializedName("tenant_name")
    val tenantName: String,
    @SerializedName("building_name")
    val buildingName: String,
    @SerializedName("building_location")
    val buildingLocation: String,
    @SerializedName("accessible_hours")
    val accessibleHours: List<AccessibleHour>,
    @SerializedName("floors")
    val floors: List<FloorInfo>,
    @SerializedName("accept_bookings_in_days")
    val acceptBookingsInDays: Int,
    @SerializedName("max_visitors")
    val maxVisitors: Int,
    @SerializedName("visitor_policy")
    val visitorPolicy: String,
) : Parcelable {

    /**
     * Returns the first [AccessibleHour] whose day matches the day of the week of [calendar].
     */
    fun findAccessibleHour(calendar: Calendar): AccessibleHour {
        // first throws NoSuchElementException when no entry matches, so accessibleHours needs an
        // entry for every weekday a caller may ask about; dayOfWeekIndex is evaluated again for
        // each element checked.
        return accessibleHours.first { it.dayNumber == dayOfWeekIndex(calendar) }
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Booleans are stored as ints, and the reader treats any non-zero value as true.
        out.writeInt(if (isClosed) 1 else 0)
        out.writeString(image)
        out.writeString(visitorAccessInformation)
        out.writeString(tenantName)
        out.writeString(buildingName)
        out.writeString(buildingLocation)
        // The count comes first so the reader knows how many nested items to consume; for two
        // hours the parcel holds 2 followed by both items.
        out.writeInt(accessibleHours.size)
        accessibleHours.forEach {
            it.writeToParcel(out, flags)
        }
        out.writeInt(floors.size)
        floors.forEach {
            it.writeToParcel(out, flags)
        }
        out.writeInt(acceptBookingsInDays)
        out.writeInt(maxVisitors)
        out.writeString(visitorPolicy)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<VisitorSettings> = object : Parcelable.Creator<VisitorSettings> {
            override fun createFromParcel(source: Parcel): VisitorSettings {
                // Named arguments are evaluated left to right at the call site, so their order
                // here must mirror writeToParcel exactly; each !! turns a null string read from
                // the parcel into a NullPointerException.
                return VisitorSettings(
                    isClosed = (source.readInt() != 0),
                    image = source.readString()!!,
                    visitorAccessInformation = source.readString()!!,
                    tenantName = source.readString()!!,
                    buildingName = source.readString()!!,
                    buildingLocation = source.readString()!!,
                    accessibleHours = (0 until source.readInt()).map {
                        AccessibleHour.CREATOR.createFromParcel(source)
                    },
                    floors = (0 until source.readInt()).map {
                        FloorInfo.CREATOR.createFromParcel(source)
                    },
                    acceptBookingsInDays = source.readInt(),
                    maxVisitors = source.readInt(),
                    visitorPolicy = source.readString()!!,
                )
            }

            override fun newArray(size: Int): Array<VisitorSettings?> {
                return arrayOfNulls(size)
            }
        }
    }
}
