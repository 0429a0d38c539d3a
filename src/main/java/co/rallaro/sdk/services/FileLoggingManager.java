/*
 * Schedules the periodic log-file upload by handing the system JobScheduler a job with id 3 that
 * runs FileLoggingService. FileLoggingService calls schedule(true) after each upload, so each run
 * books the next one. Other callers can pass false to keep a job that is already pending.
 */
package co.rallaro.sdk.services;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import java.util.List;

import timber.log.Timber;

public class FileLoggingManager {

    private Context context;

    public FileLoggingManager(Context context) {
        this.context = context;
    }

    public void schedule(boolean reschedule) {
        JobScheduler jobScheduler =
                (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // getSystemService can return null; the method then logs and schedules nothing.
        if (jobScheduler == null) {
            Timber.e(new NullPointerException("JobScheduler is not available on this device"));
            return;
        }

        // Only the id is compared, so any pending job 3 blocks a new one whatever its settings.
        // With reschedule=true a new job is submitted and replaces a pending one of the same id.
        if (!reschedule) {
            List<JobInfo> pendingJobs = jobScheduler.getAllPendingJobs();
            for (JobInfo job : pendingJobs) {
                if (job.getId() == 3) {
                    Timber.i("Already have a pending file logging job scheduled, not rescheduling");
                    return;
                }
            }
        }

        // Get period
        long period = 900_000;

        // Job custom data
        PersistableBundle persistableBundle = new PersistableBundle();
        // The job carries its creation time in epoch ms. It may run from 900_000 ms (15 min) to
        // 2_700_000 ms (45 min) after scheduling, needs an unmetered network, and persists across
        // reboots.
        persistableBundle.putLong("co.rallaro.util.createdAt",
                System.currentTimeMillis());

        // Job builder
        JobInfo.Builder builder =
                new JobInfo.Builder(3, new ComponentName(context, FileLoggingService.class))
                        .setMinimumLatency(900_000)   // minimum delay in ms
                        .setOverrideDeadline(2_700_000) // maximum period
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                        .setPersisted(true)
                        .setExtras(persistableBundle)
                ;

        JobInfo jobInfo = builder.build();
        int resultCode = jobScheduler.schedule(jobInfo);
        if (resultCode == JobScheduler.RESULT_SUCCESS) {
            // period / 60_000f is 900_000 / 60_000 = 15, so the log reports ~15 min, the earliest
            // run time.
            Timber.i("Scheduled job id=%d (file) in ~%d min",
                    3,
                    Math.round(period / 60_000f));

        } else {
            Timber.w("Failed to schedule job id=%d: result code %d",
                    3, resultCode);
        }
    }

}
