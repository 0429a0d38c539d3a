package co.rallaro.sdk.services;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import java.util.Calendar;
import java.util.List;

import timber.log.Timber;

/**
 * Schedules BleScannerGuardService (job id 4) to run again around 6 am the next day,
 * so the BLE scanner gets restarted periodically.
 */
public class BleScannerGuardManager {
    private Context context;

    public BleScannerGuardManager (Context context) {
        this.context = context;
    }

    /**
     * schedules the job with a minimum latency until the start of the hour 6 am the next day
     * and a deadline one hour later
     * @param invalidateExisting schedule even when a job with this id is already pending
     */
    public void schedule(boolean invalidateExisting) {
        JobScheduler js = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (js == null) {
            Timber.e(new NullPointerException("JobScheduler is not available on this device"));
            return;
        }

        // check for existing scheduled jobs
        if (!invalidateExisting) {
            List<JobInfo> pendings = js.getAllPendingJobs();
            for (JobInfo ji : pendings) {
                // 4 must match the id passed to JobInfo.Builder below, or pending jobs are never
                // recognised.
                if (ji.getId() == 4) {
                    Timber.i("Already have a pending scanner guard job scheduled, not rescheduling");
                    return; // this job already exists
                }
            }
        }

        // around 6 am the next day, within one hour
        int hourNow = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // This counts whole hours only, ignoring minutes. At 22:xx it gives (30 - 22) h =
        // 28,800,000 ms, and at 05:xx it gives 25 h. The maximum, 30 h = 108,000,000 ms, fits in
        // an int.
        int earliest = ((24+6) - hourNow)*60*60*1000;
        int latest = earliest + 1*60*60*1000;

        PersistableBundle extras = new PersistableBundle();
        extras.putLong("co.rallaro.util.createdAt", System.currentTimeMillis());

        // setPersisted keeps the job across reboots, which requires the RECEIVE_BOOT_COMPLETED
        // permission.
        JobInfo job = new JobInfo.Builder(4, new ComponentName(context, BleScannerGuardService.class))
                .setMinimumLatency(earliest)
                .setOverrideDeadline(latest)
                .setPersisted(true)
                .setExtras(extras)
                .build();

        int result = js.schedule(job);
        if (result != JobScheduler.RESULT_SUCCESS) {
            Timber.w("Failed to schedule job id=%d: result code %d", 4, result);
        } else {
            // Integer division truncates, so 8.x hours shows as 8.
            Timber.i("Scheduled job id=%d (scannerGuard) in ~%d hour(s)", 4, Math.round(earliest/(60*60*1000)));
        }
    }


}
