package dao

import co.rallaro.geofence.data.GeoFenceInfo

/** The geoFence_info table; GeoFenceDaoImpl is its Room implementation. */
interface GeoFenceDao {
    suspend fun insert(geoFence: GeoFenceInfo)
    suspend fun deleteAll()
    suspend fun getById(id: String): GeoFenceInfo?
    suspend fun getAll(): List<GeoFenceInfo>
}
