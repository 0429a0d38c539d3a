package app.geofence2

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.multiprocess.RemoteWorkManager
import app.geofence.GeoFenceListener
import repository.GeoFenceRepository
import co.rallaro.geofence.GeoFencesManager
import co.rallaro.geofence.core.GeoFenceWorker
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Implements [GeoFencesManager] interface and it is responsible for delegating calls to the geofence worker.
 * All communication with the worker is done via predefined [Data] objects passed to it.
 */
class GeoFencesManagerImpl(
    private val scope: ManagerScope,
    private val repository: GeoFenceRepository,
    private val workManager: RemoteWorkManager
) : GeoFencesManager {

    /**
     * Kept only in memory; null until setListener is called, and getListener returns it as is.
     */
    private var geoFenceListener: GeoFenceListener? = null
    /**
     * Gates scheduleAddWatch. Set by scheduleStartWatch, cleared by release and scheduleStopWatch,
     * and not persisted, so every new instance starts false.
     */
    @Volatile
    private var watchStarted = false

    /**
     * Reset all saved entities to "not in transition".
     */
    init {
        // reset transition state of all stored entities
        resetGeoFenceWatch()
    }

    /**
     * Runs later in scope, not during construction. Each stored geofence is written back with
     * inTransition false, so scheduleAddWatch will not skip it as already watched. An empty
     * repository means no writes.
     */
    private fun resetGeoFenceWatch() {
        scope.launch {
            val entities = repository.getAll()
            entities.forEach {
                it.underWatch = false
                repository.update(it)
            }
        }
    }

    /**
     * Wraps the data into a one-time [GeoFenceWorker] request with the given tag and enqueues it
     */
    private fun enqueueWork(data: Data, tag: String) {
        val constraints = Constraints
            .Builder()
            .setRequiresBatteryNotLow(true)
            .build()

        // Every request targets GeoFenceWorker. The action string in data selects what the worker
        // does, and the tag lets later calls cancel it by group.
        val oneTimeWorkRequest = OneTimeWorkRequest
            .Builder(GeoFenceWorker::class.java)
            .setInputData(data)
            .setConstraints(constraints)
            .addTag(tag)
            .build()

        workManager.enqueue(oneTimeWorkRequest)
    }

    /**
     * Allows workManager to cancel workers with specified tag
     */
    private fun cancelWork(tag: String) {
        workManager.cancelAllWorkByTag(tag)
    }

    /**
     *  Register the GeoFence listener.
     */
    override fun setListener(geoFenceListener: GeoFenceListener) {
        this.geoFenceListener = geoFenceListener
    }

    /**
     * Listener getter
     */
    override fun getListener(): GeoFenceListener? {
        return geoFenceListener
    }

    /**
     * This call will terminate geofence service
     */
    override fun release() {
        // first cancel workers if some are on a pipe.
        cancelWork(TAG_START_WATCH)
        // Start and add requests are dropped before the destroy request is queued, so none of them
        // is left pending behind the teardown.
        cancelWork(TAG_ADD_WATCH)

        // schedule a termination of service
        val data: Data = Data.Builder()
            .putString(PARAM_GEOFENCE_ACTION, GEOFENCE_ACTION_DESTROY_SERVICE)
            .build()

        enqueueWork(data, TAG_STOP_WATCH)
        Timber.i("GeoFence scheduleTerminateAndCleanUpService scheduled")

        // set watch flag to false
        watchStarted = false
    }

    /**
     * To add a geofence watch in the background, use this method.
     * Creates a background worker which adds a watch for the geofence of [presenceId].
     * In case called before [scheduleStartWatch], or when the geofence is already under watch, it does nothing.
     */
    override fun scheduleAddWatch(presenceId: String) {
        // The flag is checked synchronously, before any repository read.
        if (!watchStarted) {
            Timber.i("GeoFenceManager start service not scheduled, cannot add watch")
            return
        }

        // at this point be sure no stop watch work is pending.
        cancelWork(TAG_STOP_WATCH)

        // The lookup and the enqueue happen later in scope, so the add request may be queued after
        // this method has returned.
        scope.launch {
            val geoFence = repository.getById(presenceId)
            // do not add geofence again when under watch
            val underWatch = (geoFence?.underWatch ?: false)
            if (underWatch) {
                Timber.i("GeoFence of presence ID $presenceId is under watch now, schedule add watch skipped")
            } else if (watchStarted) {
                val data: Data = Data.Builder()
                    .putString(PARAM_GEOFENCE_ACTION, GEOFENCE_ACTION_ADD_WATCH)
                    .putString(PARAM_GEOFENCE_WATCH_ID, presenceId)
                    .build()

                enqueueWork(data, TAG_ADD_WATCH)
                Timber.i("GeoFence add watch with id: $presenceId scheduled")
            }
        }
    }

    /**
     * Must be called before [scheduleAddWatch]. Schedules the start of the geofence watch.
     */
    override fun scheduleStartWatch() {

        // at this point be sure no stop watch work is pending.
        cancelWork(TAG_STOP_WATCH)

        // schedule geofence work
        val data: Data = Data.Builder()
            .putString(PARAM_GEOFENCE_ACTION, GEOFENCE_ACTION_START)
            .build()

        // The flag is set as soon as the request is queued, not when the worker runs, so
        // scheduleAddWatch is accepted right away.
        enqueueWork(data, TAG_START_WATCH)
        // set watch flag to true
        watchStarted = true
        Timber.i("GeoFence start scheduled")
    }

    /**
     * Schedules stopping the geofence watch.
     */
    override fun scheduleStopWatch() {

        // first cancel all works that could be potentially enqueued
        cancelWork(TAG_START_WATCH)
        // This queues the stop action rather than destroy-service. Both share TAG_STOP_WATCH, so
        // start and add calls cancel either one.
        cancelWork(TAG_ADD_WATCH)

        // schedule geofence work
        val data: Data = Data.Builder()
            .putString(PARAM_GEOFENCE_ACTION, GEOFENCE_ACTION_STOP)
            .build()

        enqueueWork(data, TAG_STOP_WATCH)
        // set watch flag to false
        watchStarted = false
        Timber.i("GeoFence stop scheduled")
    }


    /**
     * Tags group requests for cancellation. The PARAM keys and action values are what
     * GeoFenceWorker receives in its input data.
     */
    companion object {
        private const val TAG_START_WATCH = "TAG_START_WATCH"
        private const val TAG_ADD_WATCH = "TAG_ADD_WATCH"
        private const val TAG_STOP_WATCH = "TAG_STOP_WATCH"
        private const val PARAM_GEOFENCE_ACTION = "PARAM_GEOFENCE_ACTION"
        private const val PARAM_GEOFENCE_WATCH_ID = "PARAM_GEOFENCE_WATCH_ID"
        private const val GEOFENCE_ACTION_START = "GEOFENCE_ACTION_START"
        private const val GEOFENCE_ACTION_STOP = "GEOFENCE_ACTION_STOP"
        private const val GEOFENCE_ACTION_ADD_WATCH = "GEOFENCE_ACTION_ADD_WATCH"
        private const val GEOFENCE_ACTION_DESTROY_SERVICE = "GEOFENCE_ACTION_DESTROY_SERVICE"
    }
}
