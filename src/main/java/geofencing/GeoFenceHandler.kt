/*
 * Wraps the Play services geofencing and location clients in blocking calls. Each method waits on
 * its Task with Tasks.await, so it must run off the main thread, and it turns a failure into a log
 * line plus a false result or a skipped callback. Every geofence it adds is a 200 m circle that
 * never expires and fires on entry, reported through one shared broadcast PendingIntent.
 */
package geofencing

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import co.rallaro.geofence.data.GeoFenceInfo
import co.rallaro.geofence.receiver.GeoFenceTransitionsBroadcastReceiver
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.Tasks
import javax.inject.Inject
import timber.log.Timber

/**
 * Talks to the system's geofencing: takes the device's location for a watch, and adds or removes
 * the watched geofences, whose transitions reach [GeoFenceTransitionsBroadcastReceiver].
 */
class GeoFenceHandler @Inject constructor(private val context: Context) {
    /**
     * The client is created on first use, so constructing the handler does not touch Play
     * services.
     */
    private val geofencingClient by lazy { LocationServices.getGeofencingClient(context) }

    private val pendingIntent: PendingIntent by lazy {
        val intent = Intent(context, GeoFenceTransitionsBroadcastReceiver::class.java)
            .setAction(GeoFenceTransitionsBroadcastReceiver.transitionAction)
        // Request code 0 and FLAG_UPDATE_CURRENT return the same PendingIntent for this intent on
        // every call; FLAG_MUTABLE lets the system add the transition extras to it.
        PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
    }

    /** Reads the current location and hands it to [onLocation] as the centre of watch [watchId]. */
    @SuppressLint("MissingPermission")
    fun addWatch(watchId: String, onLocation: (Double, Double) -> Unit) {
        try {
            // Blocks until a fresh location is read; the null cancellation token means the read
            // cannot be cancelled.
            val location = Tasks.await(
                LocationServices.getFusedLocationProviderClient(context).getCurrentLocation(Priority.PRIORITY_BALANCED_POWER_ACCURACY, null)
            )
            // The location is null when none is available; the callback is then skipped and only a
            // warning is logged.
            if (location != null) {
                onLocation(location.latitude, location.longitude)
            } else {
                Timber.w("No location for geofence watch %s", watchId)
            }
        } catch (e: Exception) {
            Timber.e(e, "Could not read the location for geofence watch %s", watchId)
        }
    }

    /** Returns true when the system accepted the geofences. */
    @SuppressLint("MissingPermission")
    fun startWatch(geoFences: List<GeoFenceInfo>): Boolean {
        // INITIAL_TRIGGER_ENTER fires an entry at once when the device is already inside a fence.
        val request = GeofencingRequest.Builder()
            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            .addGeofences(geoFences.map {
                // The GeoFenceInfo id becomes the request id, and removeWatch later matches fences
                // by that id.
                Geofence.Builder()
                    .setRequestId(it.id)
                    .setCircularRegion(it.lat, it.lon, RADIUS_METERS)
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                    .build()
            })
            .build()
        return try {
            Tasks.await(geofencingClient.addGeofences(request, pendingIntent))
            true
        } catch (e: Exception) {
            Timber.e(e, "Could not add geofences")
            false
        }
    }

    /** Removes the given geofences, or every one this app added when [all] is true. */
    fun removeWatch(geoFences: List<GeoFenceInfo>, all: Boolean): Boolean {
        return try {
            if (all) {
                // Removes every geofence registered with this pendingIntent and ignores the
                // geoFences list.
                Tasks.await(geofencingClient.removeGeofences(pendingIntent))
            } else {
                Tasks.await(geofencingClient.removeGeofences(geoFences.map { it.id }))
            }
            true
        } catch (e: Exception) {
            Timber.e(e, "Could not remove geofences")
            false
        }
    }

    private companion object {
        const val RADIUS_METERS = 200f
    }
}
