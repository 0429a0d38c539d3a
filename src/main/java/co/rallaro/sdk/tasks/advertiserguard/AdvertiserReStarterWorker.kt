/*
 * Runs as a WorkManager job that restarts the advertiser, building a new Dagger component on every
 * run to get the restarter from the proxy dependency provider.
 */
package co.rallaro.sdk.tasks.advertiserguard

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import co.rallaro.sdk.tasks.di.DaggerSdkScheduledTasksWorkComponent
import di.ProxyDataDiProvider

class AdvertiserReStarterWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val advertiserReStarter = DaggerSdkScheduledTasksWorkComponent.builder()
            .sdkScheduledTasksDependenciesModule(ProxyDataDiProvider.getInstance())
            .build()
            .advertiserReStarter()
        advertiserReStarter.restart(applicationContext)
        // Success is returned whenever restart returns normally, so WorkManager does not retry
        // this run.
        return Result.success()
    }
}
