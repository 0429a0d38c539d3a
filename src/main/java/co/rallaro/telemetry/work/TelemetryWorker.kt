package co.rallaro.telemetry.work

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import co.rallaro.sdk.di.DaggerSdkComponent

/**
 * Periodic work that hands the pending telemetry events to their collectors.
 */
class TelemetryWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        DaggerSdkComponent.factory().create(applicationContext).getTelemetry().collect()
        return Result.success()
    }
}
