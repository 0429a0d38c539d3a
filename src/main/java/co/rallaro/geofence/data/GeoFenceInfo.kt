/*
 * Geofence id and coordinates, with a mutable underWatch flag that defaults to false.
 */
package co.rallaro.geofence.data

data class GeoFenceInfo(
    val id: String,
    val lat: Double,
    val lon: Double,
    var underWatch: Boolean = false
)
