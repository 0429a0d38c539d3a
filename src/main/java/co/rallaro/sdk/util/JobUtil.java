/*
 * Inspects the pending jobs in JobScheduler. logJobsSummary logs each job's id, a name picked from
 * that id, how long ago it was created and how long until its minimum latency passes.
 * verifyJobsScheduling looks for ids 1, 3, 4 and 5 and asks the matching SDK managers to schedule
 * any that are missing. Both methods return early if the scheduler service is unavailable.
 */
package co.rallaro.sdk.util;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import co.rallaro.sdk.ProxySDK;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class JobUtil {

    /**
     * This is the extras key holding the creation time in milliseconds; jobs without it log
     * "Unknown" for both times.
     */
    public final static String JOB_EXTRA_CREATED_AT = "co.rallaro.util.createdAt";

    /**
     * Log all pending jobs
     *
     * @param context application context
     */
    public static void logJobsSummary(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            Timber.e(new NullPointerException("JobScheduler is not available on this device"));
            return;
        }
        Timber.i("******************** Jobs Summary: ********************");
        List<JobInfo> jobInfoList = jobScheduler.getAllPendingJobs();
        // A null or empty list logs only the header and footer lines.
        if (jobInfoList != null && jobInfoList.size() > 0) {
            for (JobInfo info : jobInfoList) {
                logJobInfo(info);
            }
        }
        Timber.i("******************** End of Jobs Summary: ********************");
    }

    private static void logJobInfo(JobInfo jobInfo) {
        // print job summary
        if (jobInfo != null) {

            // created
            long createdAt = jobInfo.getExtras().getLong(JOB_EXTRA_CREATED_AT, 0);
            String createdMinutes = "Unknown";
            String executedMinutes = "Unknown";
            if (createdAt != 0) {
                // Integer division truncates before Math.round, so the result is whole minutes
                // rounded toward zero; e.g. created 5,400,000 ms ago gives "90 min ago".
                createdMinutes = String.format(Locale.US, "%d min ago", Math.round((System.currentTimeMillis() - createdAt) / 1000 / 60));
                // Remaining time is createdAt plus the minimum latency minus now, and goes
                // negative once overdue; e.g. a 7,200,000 ms latency created 90 min ago gives "in
                // 30 min".
                executedMinutes = String.format(Locale.US, "in %d min", Math.round((createdAt + jobInfo.getMinLatencyMillis() - System.currentTimeMillis()) / 1000 / 60));
            }

            String jobName = "unknown";
            // Ids not listed keep the name "unknown".
            switch (jobInfo.getId()) {
                case 3:
                    jobName = "file-guard";
                    break;
                case 1:
                    jobName = "expirables";
                    break;
                case 4:
                    jobName = "scan-guard";
                    break;
                case 5:
                    jobName = "health";
                    break;
                case 6:
                    jobName = "geo-fence";
                    break;
            }


            Timber.i(" - job: [%d - %s], created: [%s], remaining: [%s]", jobInfo.getId(), jobName, createdMinutes, executedMinutes);
        }
    }

    public static void verifyJobsScheduling(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            Timber.e(new NullPointerException("JobScheduler is not available on this device"));
            return;
        }
        List<JobInfo> jobInfoList = jobScheduler.getAllPendingJobs();
        if (jobInfoList == null) {
            Timber.e(new NullPointerException("JobScheduler getAllPendingJobs returned null"));
            return;
        }

        JobInfo expirableJob = null;
        JobInfo fileLoggingJob = null;
        JobInfo scannerGuardJob = null;
        JobInfo healthJob = null;

        for (JobInfo info : jobInfoList) {
            // geofence jobs are not checked here
            if (info.getExtras() != null) {
                // A job with null extras never reaches this switch, so its id counts as missing
                // below and its manager is asked to schedule again.
                switch (info.getId()) {
                    case 3:
                        fileLoggingJob = info;
                        break;
                    case 1:
                        expirableJob = info;
                        break;
                    case 4:
                        scannerGuardJob = info;
                        break;
                    case 5:
                        healthJob = info;
                        break;
                }
            }
        }
        // Each missing id triggers only its own manager; jobs that were found are left untouched.
        if (expirableJob == null) {
            Timber.i("Expirable job not scheduled, re-scheduling");
            ProxySDK.getComponent().expirableManager().reschedule(7200000L, false);
        }
        if (fileLoggingJob == null) {
            Timber.i("File logging job not scheduled, re-scheduling");
            ProxySDK.getComponent().fileLoggingManager().schedule(false);
        }
        if (scannerGuardJob == null) {
            Timber.i("Scanner guard job not scheduled, re-scheduling");
            ProxySDK.getComponent().scannerGuardManager().schedule(false);
        }
        if (healthJob == null) {
            Timber.i("Health job not scheduled, re-scheduling");
            ProxySDK.getComponent().healthManager().schedule(false);
        }
    }
}
