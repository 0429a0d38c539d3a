package app.geofence

/** Told when the device enters a watched geofence. */
fun interface GeoFenceListener {
    fun onEnter()
}
