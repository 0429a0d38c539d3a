/*
 * Gson-mapped record for one taxi entry. It holds a position, color and status codes, taxi and
 * people levels and counts with their text forms, and display fields such as name, image, address
 * and stream URL. Gson fills it through the no-argument constructor. A lateinit string whose key
 * is missing or null stays unset, and any read of it throws, including reads from equals, hashCode
 * and toString. The numeric fields instead keep their zero defaults. The companion constants name
 * string values for the color, status and vehicle-type fields.
 */
package com.dalteza.fusionapplication.data.model.response.taxi

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TaxiDataModel : Serializable {
    @SerializedName("entity_id")
    lateinit var markerId: String

    @SerializedName("color")
    lateinit var color: String

    @SerializedName("latitude")
    @JvmField
    var latitude: Double = 0.0

    @SerializedName("longitude")
    @JvmField
    var longitude: Double = 0.0

    @SerializedName("status")
    lateinit var status: String

    @SerializedName("timestamp")
    @JvmField
    var timestamp: Long = 0L

    @SerializedName("type")
    lateinit var vehicleType: String

    @SerializedName("level")
    @JvmField
    var taxiLevel: Int = 0

    @SerializedName("count")
    @JvmField
    var taxiCount: Int = 0

    @SerializedName("count_english")
    lateinit var taxiCountDescription: String

    @SerializedName("people_level")
    @JvmField
    var peopleLevel: Int = 0

    @SerializedName("people_count")
    @JvmField
    var peopleCount: Int = 0

    @SerializedName("people_count_english")
    lateinit var peopleCountDescription: String

    @SerializedName("name")
    lateinit var name: String

    @SerializedName("image")
    lateinit var imageUrl: String

    @SerializedName("address")
    lateinit var address: String

    @SerializedName("stream_url")
    lateinit var streamUrl: String

    /**
     * Compares all seventeen fields, so two entries differing only in timestamp count as
     * different.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TaxiDataModel) return false

        if (markerId != other.markerId) return false
        if (color != other.color) return false
        if (latitude != other.latitude) return false
        if (longitude != other.longitude) return false
        if (status != other.status) return false
        if (timestamp != other.timestamp) return false
        if (vehicleType != other.vehicleType) return false
        if (taxiLevel != other.taxiLevel) return false
        if (taxiCount != other.taxiCount) return false
        if (taxiCountDescription != other.taxiCountDescription) return false
        if (peopleLevel != other.peopleLevel) return false
        if (peopleCount != other.peopleCount) return false
        if (peopleCountDescription != other.peopleCountDescription) return false
        if (name != other.name) return false
        if (imageUrl != other.imageUrl) return false
        if (address != other.address) return false
        if (streamUrl != other.streamUrl) return false

        return true
    }

    /**
     * Folds the fields in the same order equals checks them, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = markerId.hashCode()
        result = 31 * result + color.hashCode()
        result = 31 * result + latitude.hashCode()
        result = 31 * result + longitude.hashCode()
        result = 31 * result + status.hashCode()
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + vehicleType.hashCode()
        // Int fields are added directly: a running result of 5 and a taxiLevel of 2 give 31 * 5 +
        // 2 = 157. Overflow wraps silently.
        result = 31 * result + taxiLevel
        result = 31 * result + taxiCount
        result = 31 * result + taxiCountDescription.hashCode()
        result = 31 * result + peopleLevel
        result = 31 * result + peopleCount
        result = 31 * result + peopleCountDescription.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + imageUrl.hashCode()
        result = 31 * result + address.hashCode()
        result = 31 * result + streamUrl.hashCode()
        return result
    }

    override fun toString(): String {
        return "TaxiDataModel(markerId=$markerId, color=$color, latitude=$latitude, longitude=$longitude, " +
                "status=$status, timestamp=$timestamp, vehicleType=$vehicleType, taxiLevel=$taxiLevel, " +
                "taxiCount=$taxiCount, taxiCountDescription=$taxiCountDescription, " +
                "peopleLevel=$peopleLevel, peopleCount=$peopleCount, peopleCountDescription=$peopleCountDescription, " +
                "name=$name, imageUrl=$imageUrl, address=$address, streamUrl=$streamUrl)"
    }

    /**
     * The first three values go with color, the next two with status, and the last two with
     * vehicleType.
     */
    companion object {
        const val COLOR_RED = "red"
        const val COLOR_GREEN = "green"
        const val COLOR_YELLOW = "yellow"

        const val STATUS_ROAD_CLOSED = "road_closure"
        const val STATUS_OUT_OF_SERVICE = "out_of_service"

        const val VEHICLE_ONLY = "vehicle_only"
        const val VEHICLE_NOT_ONLY = "vehicle"
    }
}
