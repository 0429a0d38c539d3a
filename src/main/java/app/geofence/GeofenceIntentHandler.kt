/*
 * Turns geofence broadcast intents into listener calls. Each intent is parsed into a
 * GeofencingEvent, errors and transitions are logged, and only an enter transition reaches the
 * listener held by the injected GeoFencesManager; exit and dwell are logged and dropped.
 */
package app.geofence

import android.content.Intent
import co.rallaro.geofence.GeoFencesManager
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent
import geofencebroadcast.GeoFenceBroadcastHandler
import timber.log.Timber

/**
 * [GeoFenceBroadcastHandler] that handles GeoFence related intents.
 *
 * It translates a [GeofencingEvent] into a call to the listener of the [GeoFencesManager]
 * when a GeoFence is entered.
 */
internal class GeofenceIntentHandler(private val geoFenceManager: GeoFencesManager) : GeoFenceBroadcastHandler {

    override fun handleIntent(intent: Intent) {
        // Intents without geofencing data yield null and are ignored without logging.
        val geofencingEvent = GeofencingEvent.fromIntent(intent) ?: return

        // An error event carries no usable transition, so handling stops after logging the decoded
        // code.
        if (geofencingEvent.hasError()) {
            Timber.e("GeoFence error: ${describeError(geofencingEvent.errorCode)}")
            return
        }

        val transition = geofencingEvent.geofenceTransition

        Timber.d("GeoFence Transition: ${transitionName(transition)}")

        // Only enter triggers work; exit, dwell and unknown values fall through to the else
        // branch.
        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            Timber.d(
                "Enter range of a GeoFence watch : lat : " +
                    "${geofencingEvent.triggeringLocation?.latitude} lon: $ ${geofencingEvent.triggeringLocation?.longitude}",
            )

            onEnterDetected()
        } else {
            Timber.e("GeoFence status: $transition not handling since it's not GEOFENCE_TRANSITION_ENTER")
        }
    }

    private fun onEnterDetected() {
        // With no listener registered the enter event is silently lost.
        geoFenceManager.getListener()?.onEnter()
    }

    private fun transitionName(transition: Int): String {
        return when (transition) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> "Entered"
            Geofence.GEOFENCE_TRANSITION_EXIT -> "Exited"
            Geofence.GEOFENCE_TRANSITION_DWELL -> "Dwell"
            else -> "Unknown Transition"
        }
    }

    /**
     * Codes outside the three named cases keep their numeric value in the message so they stay
     * identifiable in logs.
     */
    private fun describeError(errorCode: Int): String = when (errorCode) {
        GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE -> "GEOFENCE_NOT_AVAILABLE"
        GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES -> "GEOFENCE_TOO_MANY_GEOFENCES"
        GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS -> "GEOFENCE_TOO_MANY_PENDING_INTENTS"
        else -> "GEOFENCE_ERROR_GENERAL error code: $errorCode"
    }
}
