/*
 * Lazily builds one geofence component from the application context and caches it, then caches the
 * manager taken from that component, so later calls with any context reuse both.
 */
package app.geofence

import android.content.Context
import co.rallaro.geofence.GeoFencesManager
import geofence.GeoFenceComponent
import geofence.GeofenceClientFactory

/**
 * Entry point for GeoFence related singletons.
 */
object GeofenceHolder {

  private var client: GeoFenceComponent? = null

  private var geoFencesManager: GeoFencesManager? = null

  fun getClient(context: Context): GeoFenceComponent {
    return this.client ?: GeofenceClientFactory.factory().create(context.applicationContext).also { this.client = it }
  }

  fun getGeoFencesManager(context: Context): GeoFencesManager {
    // Going through getClient means asking for the manager first also creates and caches the
    // client.
    return this.geoFencesManager ?: getClient(context).getManager().also {
      this.geoFencesManager = it
    }
  }
}
