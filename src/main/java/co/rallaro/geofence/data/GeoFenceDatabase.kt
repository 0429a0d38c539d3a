/*
 * Abstract Room database that exposes a GeoFenceDao for geofence persistence.
 */
package co.rallaro.geofence.data

import androidx.room.RoomDatabase
import dao.GeoFenceDao

abstract class GeoFenceDatabase : RoomDatabase() {
    abstract val geoFenceDao: GeoFenceDao

    companion object
}
