/*
 * Runs the log-file upload that FileLoggingManager schedules as job 3. onStartJob hands the work
 * to a new thread and returns true, so the job stays open until that thread calls jobFinished. The
 * thread checks whether the user may upload and passes the cache directory to LogFilesUploader.
 * From the uploader's completion callback it ends the job and books the next run. onStopJob stops
 * the uploader and returns false, asking the system not to retry this run.
 */
package co.rallaro.sdk.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.logging.uploads.LogFilesUploader;
import co.rallaro.sdk.util.FileUtil;
import co.rallaro.sdk.util.SharedPreferencesUtil;

import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class FileLoggingService extends JobService {

    @Override
    public void onCreate() {
        Timber.i("FileLoggingService created");
        super.onCreate();

        // Check that SDK is init
        ProxySDK.init(this);
    }

    @Override
    public void onDestroy() {
        Timber.i("FileLoggingService destroyed");
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Timber.i("Starting job (id=%s, deadlineExpired=%b)",
                params.getJobId(),
                params.isOverrideDeadlineExpired());

        // A failure while building the runnable, such as a missing component, ends the job at once
        // with no retry, and no next run is booked from here.
        try {
            Thread executeJobThread = new Thread(
                    new ExecuteJobRunnable(params, ProxySDK.getComponent().fileLoggingManager()));
            executeJobThread.start();

            // Return true as there's more work to be done with this job.
            return true;
        } catch (Exception e) {
            Timber.e(new Exception(e), "Exception while starting job: %s", e.toString());
            jobFinished(params, false);
            return true;
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Cancel file uploading if not already done
        LogFilesUploader.stop();
        return false;
    }

    private class ExecuteJobRunnable implements Runnable {

        // Arguments passed to the job
        private JobParameters params;

        // Job manager
        private FileLoggingManager fileLoggingManager;

        ExecuteJobRunnable(JobParameters params, FileLoggingManager fileLoggingManager) {
            this.params = params;
            this.fileLoggingManager = fileLoggingManager;
        }

        /**
         * Upload is allowed if auto-log reporting is on, else if the org whitelist setting is on,
         * else if the stored email domain is in the domain list or the stored email is in the user
         * list. A missing preference or list counts as no match.
         */
        private boolean isUserWhiteListed(Context context) {
            Map<String, ?> prefs =
                    SharedPreferencesUtil.getAppSharedPreferences(context);

            final String userEmail = (String) prefs.get("co.rallaro.sdk.PREFERENCE_USER_INFO_EMAIL");
            String domain = (String) prefs.get("co.rallaro.sdk.PREFERENCE_USER_EMAIL_DOMAIN");

            // Auto-log uploading is enabled
            boolean isAutoLoggingEnabled = ProxySDK.getAutoLogReportingSetting().get();
            if (isAutoLoggingEnabled)
                return true;

            // FileUploadingOrgWhiteListed is whitelisted
            Boolean isOrgWhiteListed = ProxySDK.getComponent().fileUploadingOrgWhiteListedSetting().get();
            if (isOrgWhiteListed)
                return true;
            
            List<String> logUploadingDomains = ProxySDK.getComponent().fileLogUploadingDomainsSetting();
            List<String> logUploadingUsers = ProxySDK.getComponent().fileLogUploadingUsersSetting();

            return  // Whitelisted domain
                    (domain != null && logUploadingDomains != null && logUploadingDomains.contains(domain)) ||
                    // Whitelisted user email
                    (userEmail != null && logUploadingUsers != null && logUploadingUsers.contains(userEmail));

        }

        @Override
        public void run() {
            // With no manager the job ends without an upload, and a fresh lookup gets one more
            // chance to book the next run; if that is still null, no run follows.
            if (fileLoggingManager == null) {
                Timber.e(new NullPointerException("fileLoggingManager is null in ExecuteJobRunnable.run(), re-scheduling job"));
                jobFinished(params, false);
                fileLoggingManager = ProxySDK.getComponent().fileLoggingManager();
                if (fileLoggingManager != null)
                    fileLoggingManager.schedule(true);
                return;
            }

            // isUserWhiteListed is evaluated once, on this worker thread, before the upload
            // starts. The completion callback ends the job first and then calls schedule(true), so
            // the next run is booked even if job 3 is already pending.
            String dirPath = FileUtil.getCacheDirPath(FileLoggingService.this);

            // Upload files
            LogFilesUploader.uploadPendingFiles(
                    dirPath,
                    isUserWhiteListed(FileLoggingService.this),
                    ProxySDK.getComponent().connectivityManager(),
                    ProxySDK.getComponent().logsApi(),
                    ProxySDK.getComponent().apiErrorConverter(),
                    () -> {
                        // Notify the JobManager that the job is complete.
                        // 'true' indicates that you want to reschedule the job.
                        jobFinished(params, false);

                        // Reschedule the job
                        fileLoggingManager.schedule(true);
                    });

        }
    }

}
