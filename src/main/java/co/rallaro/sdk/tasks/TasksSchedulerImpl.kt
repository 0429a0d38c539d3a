package co.rallaro.sdk.tasks

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.multiprocess.RemoteWorkManager
import co.rallaro.sdk.tasks.advertiserguard.AdvertiserReStarterWorker
import timber.log.Timber
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Both jobs run AdvertiserReStarterWorker and are enqueued through RemoteWorkManager, the
 * multiprocess WorkManager API.
 */
class TasksSchedulerImpl(private val remoteWorkManager: RemoteWorkManager) : TasksScheduler {

    /**
     * The first run targets 6:00. At 22:00 the delay is 24 - 22 + 6 = 8 hours. At 03:00 it is 27
     * hours, so the first run falls a day later than the nearest 6:00. At midnight it is 30 hours.
     */
    override fun schedulePeriodicAdvertiserGuard(context: Context) {
        Timber.d("Scheduling the advertiser guard.")

        // Calculate number of hours to delay first work item for (until around 6 in the morning of the
        // next day). The work then repeats with a periodic time span of 12 hours.
        val delayHours = 24/*hours in the day*/ - Calendar.getInstance()
            .get(Calendar.HOUR_OF_DAY) + 6

        // Schedule work to guard advertiser. Apply KEEP policy, so that scheduling this won't affect
        // an already existing work item with the same name.
        val advertiserReStarterWorkRequest = PeriodicWorkRequest.Builder(
            AdvertiserReStarterWorker::class.java,
            12,
            TimeUnit.HOURS
        )
            .setInitialDelay(delayHours.toLong(), TimeUnit.HOURS)
            .build()

        remoteWorkManager.enqueueUniquePeriodicWork(
            "AdvertiserGuard",
            ExistingPeriodicWorkPolicy.KEEP,
            advertiserReStarterWorkRequest
        )
    }

    override fun scheduleSingleShotAdvertiserRestart(context: Context, delayMilliseconds: Long) {
        // Integer division truncates. For example, 90,000 ms gives 1 minute and 0 hours.
        val delayInMinute = delayMilliseconds / 1000 / 60
        val delayInHour = delayInMinute / 60

        Timber.d(
            "Scheduling the advertiser single shot re-starter to run in %s minutes (~%s hours).",
            delayInMinute,
            delayInHour
        )

        // The full millisecond delay is passed on unchanged. The rounded values above are used
        // only for the log.
        val advertiserSingleShotReStarterWorkRequest = OneTimeWorkRequest
            .Builder(AdvertiserReStarterWorker::class.java)
            .setInitialDelay(delayMilliseconds, TimeUnit.MILLISECONDS)
            .build()

        remoteWorkManager.enqueueUniqueWork(
            "AdvertiserSingleShotRestart",
            ExistingWorkPolicy.REPLACE,
            advertiserSingleShotReStarterWorkRequest
        )
    }
}
