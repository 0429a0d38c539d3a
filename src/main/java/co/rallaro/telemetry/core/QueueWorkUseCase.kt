/*
 * Enqueues a unique periodic work request named "Telemetry" that runs TelemetryWorker every 15
 * minutes through the remote work manager; with the KEEP policy, calling again leaves already
 * scheduled work in place.
 */
package co.rallaro.telemetry.core

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.multiprocess.RemoteWorkManager
import co.rallaro.telemetry.work.TelemetryWorker
import java.util.concurrent.TimeUnit

class QueueWorkUseCase(private val remoteWorkManager: RemoteWorkManager) {
  fun scheduleWork() {
    remoteWorkManager.enqueueUniquePeriodicWork(
      /* uniqueWorkName = */
      "Telemetry",
      /* existingWorkPolicy = */
      ExistingPeriodicWorkPolicy.KEEP,
      /* work = */
      PeriodicWorkRequest
        .Builder(TelemetryWorker::class.java, 15, TimeUnit.MINUTES)
        .build()
    )
  }
}
