package repository

import co.rallaro.geofence.data.GeoFenceInfo
import dao.GeoFenceDao
import javax.inject.Inject

/** The stored geofences: one per watched presence, with whether the system watches it now. */
class GeoFenceRepository @Inject constructor(private val dao: GeoFenceDao) {
    suspend fun getAll(): List<GeoFenceInfo> = dao.getAll()

    suspend fun getById(id: String): GeoFenceInfo? = dao.getById(id)

    /** Inserts the geofence or replaces the one with the same id. */
    suspend fun update(geoFence: GeoFenceInfo) = dao.insert(geoFence)

    suspend fun clear() = dao.deleteAll()
}
