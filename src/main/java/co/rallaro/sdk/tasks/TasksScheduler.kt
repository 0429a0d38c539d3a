/*
 * Contract for scheduling a recurring advertiser guard and a delayed one-off advertiser restart.
 */
package co.rallaro.sdk.tasks

import android.content.Context

interface TasksScheduler {
    fun schedulePeriodicAdvertiserGuard(context: Context)
    fun scheduleSingleShotAdvertiserRestart(context: Context, delayMilliseconds: Long)
}
