package geofencebroadcast

import android.content.Intent

/** Handles the geofence transition broadcasts that the system sends. */
interface GeoFenceBroadcastHandler {
    fun handleIntent(intent: Intent)
}
