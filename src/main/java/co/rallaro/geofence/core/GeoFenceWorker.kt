/*
 * Runs geofence work requests in the background, choosing an action from the string in its input
 * data and returning a WorkManager Result. doWork dispatches to start, stop, add-watch or destroy;
 * start hands repository entries not yet under watch to the handler and marks them watched, while
 * stop removes every entry from the handler and clears those marks. Adding a watch registers a
 * location callback that writes each reported position back to the repository, then runs start.
 * The three injected fields are read by every action, so they must be assigned before doWork runs;
 * the init block asks the holder's client to inject this worker.
 */
package co.rallaro.geofence.core

import android.Manifest.permission
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import co.rallaro.geofence.data.GeoFenceInfo
import app.geofence.GeofenceHolder
import geofencing.GeoFenceHandler
import app.geofence2.ManagerScope
import javax.inject.Inject
import kotlinx.coroutines.launch
import repository.GeoFenceRepository
import timber.log.Timber

/**
 * schedule geofence events
 * */
class GeoFenceWorker(
    private val context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    @Inject
    lateinit var geoFenceRepository: GeoFenceRepository

    @Inject
    lateinit var geoFenceHandler: GeoFenceHandler

    @Inject
    lateinit var scope: ManagerScope

    init {
        GeofenceHolder.getClient(context).injectWorker(this)
    }

    override suspend fun doWork(): Result {
        val action = inputData.getString("PARAM_GEOFENCE_ACTION")
        if (action == null) {
            Timber.e("error: no available geoFence action")
            return Result.failure()
        }
        return try {
            Timber.i("start GeoFenceWorker, type: $action")
            val worker = inputData.getString("PARAM_GEOFENCE_ACTION")
            when (worker) {
                "GEOFENCE_ACTION_START" -> startGeoFence()
                "GEOFENCE_ACTION_STOP" -> stopGeoFence()
                "GEOFENCE_ACTION_ADD_WATCH" -> {
                    // let yields the Result of addGeoFenceWatch, so the run branch only fires when
                    // the watch id extra is absent.
                    inputData.getString("PARAM_GEOFENCE_WATCH_ID")?.let {
                        addGeoFenceWatch(it)
                    } ?: run {
                        Timber.e("error: try to add GeoFence watch with empty watch id")
                        Result.failure()
                    }
                }
                "GEOFENCE_ACTION_DESTROY_SERVICE" -> destroyAndCleanUp()
                else -> {
                    Timber.e("error: invalid GeoFence action")
                    Result.failure()
                }

            }
        } catch (e: Exception) {
            Timber.e(e, "geofence exception")
            Result.failure()
        }
    }

    /**
     * The database is cleared only when removal succeeded, so a failed stop keeps the records and
     * returns the failure unchanged.
     */
    private suspend fun destroyAndCleanUp(): Result {
        val result = stopGeoFence()
        if (result is Result.Success) {
            // clear all geofence data from db
            geoFenceRepository.clear()
        }
        return result
    }

    private suspend fun addGeoFenceWatch(
        watchId: String
    ): Result {
        // Missing permission or disabled location returns success, not failure, so the request
        // ends without a watch being added and without being marked as failed.
        if (!isLocationEnabled() || !hasLocationPermission()) {
            Timber.w("try to start GeoFence but either location permission not granted or location is not enabled ")
            return Result.success()
        }

        // add new location watcher
        geoFenceHandler.addWatch(watchId) { lat, lon ->
            scope.launch {
               geoFenceRepository.update(
                   GeoFenceInfo(
                       watchId,
                       lat,
                       lon)
               )
            }
        }
        // The Result of startGeoFence is ignored here; this call always reports success.
        startGeoFence()
        return Result.success()
    }

    /**
     * check location permission, below Q still need location permission
     * */
    private fun hasLocationPermission(): Boolean {
        // From Q onward background location is required, while older versions check fine location.
        val permissionName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) permission.ACCESS_BACKGROUND_LOCATION else permission.ACCESS_FINE_LOCATION
        return context.checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * check if location is enabled
     * @return true if enabled otherwise false
     * */
    private fun isLocationEnabled(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val locationManager =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationManager.isLocationEnabled
        } else {
            // If the setting cannot be read, the default LOCATION_MODE_OFF makes this report
            // disabled.
            val mode: Int = Settings.Secure.getInt(
                context.contentResolver,
                Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF
            )
            mode != Settings.Secure.LOCATION_MODE_OFF
        }
    }

    /**
     * add geofence watchlist to system
     * */
    private suspend fun startGeoFence(): Result {
        if (!isLocationEnabled() || !hasLocationPermission()) {
            Timber.w("try to start GeoFence but either location permission not granted or location is not enabled ")
            return Result.success()
        }

        // Only entries with underWatch false are passed on, so with three stored entries of which
        // one is watched, two go to the handler.
        val all = geoFenceRepository.getAll().filter { !it.underWatch }
        if (all.isEmpty()) return Result.success()

        // When the handler refuses, flags stay false so a later start picks the same entries up
        // again.
        if (!geoFenceHandler.startWatch(all)) return Result.success()

        all.forEach {
            it.underWatch = true
            geoFenceRepository.update(it)
        }
        return Result.success()
    }

    /**
     * stop geofence watchlist tracking
     * */
    private suspend fun stopGeoFence(): Result {
        val all = geoFenceRepository.getAll()
        // Every stored entry is passed for removal, whether or not it is marked as watched.
        if (!geoFenceHandler.removeWatch(all, true)) {
            Timber.w("error removing geofences")
            return Result.failure()
        }
        // Entries are fetched again and each is saved with underWatch false, so the next start
        // registers them all anew.
        geoFenceRepository.getAll().forEach {
            it.underWatch = false
            geoFenceRepository.update(it)
        }

        return Result.success()
    }
}
