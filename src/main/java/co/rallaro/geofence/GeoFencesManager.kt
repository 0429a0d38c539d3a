package co.rallaro.geofence

import app.geofence.GeoFenceListener

/**
 * getListener declares a non-null GeoFenceListener, so setListener is expected to be called before
 * it is read.
 */
interface GeoFencesManager {

    /**
     * register a listener
     * */
    fun setListener(listener: GeoFenceListener)

    /**
     * get geofence listener if had been registered
     * */
    fun getListener(): GeoFenceListener?

    /**
     * stop and destroy the GeoFenceService
     * */
    fun release()

    /**
     * add a geofence based on watch id
     * @param watchId
     * */
    fun scheduleAddWatch(watchId: String)

    /**
     * start a GeoFence service no matter it's running or not
     * */
    fun scheduleStartWatch()

    /**
     * stop the running GeoFence task
     * */
    fun scheduleStopWatch()
}
