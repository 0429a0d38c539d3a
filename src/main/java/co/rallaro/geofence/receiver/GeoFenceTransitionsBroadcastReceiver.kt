/*
 * Receives broadcasts and first passes itself to the client from GeofenceHolder. It then forwards
 * to the injected GeoFenceBroadcastHandler only those intents whose action equals
 * transitionAction.
 */
package co.rallaro.geofence.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.geofence.GeofenceHolder
import geofencebroadcast.GeoFenceBroadcastHandler
import timber.log.Timber

class GeoFenceTransitionsBroadcastReceiver : BroadcastReceiver() {
    /**
     * Must be assigned before a matching broadcast arrives, or onReceive throws
     * UninitializedPropertyAccessException.
     */
    lateinit var geoFenceBroadcastHandler: GeoFenceBroadcastHandler

    override fun onReceive(context: Context, intent: Intent?) {
        unregister(context)
        // A null intent or null action is ignored.
        intent?.action?.also {
            if (it == transitionAction) {
                Timber.i("Received geoFence transition")
                geoFenceBroadcastHandler.handleIntent(intent)
            }
        }
    }

    private fun unregister(context: Context) {
        GeofenceHolder.getClient(context).injectReceiver(this)
    }

    companion object {
        var transitionAction = "co.rallaro.sdk.services.GEO_FENCE_TRANSITION"
            private set
    }
}
