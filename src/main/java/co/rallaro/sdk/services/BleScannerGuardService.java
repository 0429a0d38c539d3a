/*
 * Handles the scanner guard job. ProxySDK is initialized when the service is created, and each
 * onStartJob posts ExecuteJobRunnable to the main looper. When the signal setting is on and the
 * BLE client is READY, the runnable restarts the scanner if background location is granted. It
 * then finishes the job and schedules it again with invalidation, so the guard repeats. If posting
 * throws, the job is finished at once and nothing is scheduled again.
 */
package co.rallaro.sdk.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;

import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.settings.Setting;
import co.rallaro.sdk.util.RuntimeUtil;

import com.polidea.rxandroidble2.RxBleClient;

import timber.log.Timber;

public class BleScannerGuardService extends JobService {

    /**
     * restart scanner through ProxySDK when background location is granted
     */
    private void restartScanner() {
        Timber.i("Sending intent to restart scanner");
        if (RuntimeUtil.isBackgroundLocationGranted(getApplicationContext())) {
            ProxySDK.startBleScannerService(getApplicationContext(), false, true, null);
        }
    }

    @Override
    public void onCreate() {
        Timber.i("BleScannerGuardService created");
        super.onCreate();
        // Runs before onStartJob, which needs ProxySDK.getComponent() to supply the manager and
        // the setting.
        ProxySDK.init(this);
    }

    @Override
    public void onDestroy() {
        Timber.i("BleScannerGuardService destroyed");
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Timber.i("Starting job (id=%s, deadlineExpired=%b)", params.getJobId(), params.isOverrideDeadlineExpired());
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new ExecuteJobRunnable(params, ProxySDK.getComponent().scannerGuardManager(), ProxySDK.getComponent().signalEnabledSetting()));
            // Returning true keeps the job running until the runnable calls jobFinished.
            return true; // true == the work continues on the main looper
        } catch (Exception e) {
            Timber.e(new Exception(e), "Exception while starting job: %s", e.toString());
            jobFinished(params, false);
            // jobFinished has already ended this job, so no work is left running.
            return true;
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means the system does not reschedule a stopped job; only the runnable's
        // own schedule call sets up the next run.
        return false; // 'true' to reschedule if needed
    }


    private class ExecuteJobRunnable implements Runnable {
        private JobParameters params;
        private BleScannerGuardManager scannerGuardManager;
        private Setting<Boolean> signalEnabled;

        ExecuteJobRunnable(JobParameters params, BleScannerGuardManager scannerGuardManager, Setting<Boolean> signalEnabled) {
            this.scannerGuardManager = scannerGuardManager;
            this.signalEnabled = signalEnabled;
            this.params = params;
        }

        @Override
        public void run() {
            if (scannerGuardManager == null) {
                Timber.e(new NullPointerException("scannerGuardManager is null in ExecuteJobRunnable.run(), re-scheduling job"));
                // The job is finished first, then a manager is fetched again so the next run can
                // still be scheduled; if that is also null, nothing is scheduled.
                jobFinished(params, false);
                // try to reschedule with a freshly fetched manager
                scannerGuardManager = ProxySDK.getComponent().scannerGuardManager();
                if (scannerGuardManager != null) {
                    scannerGuardManager.schedule(true); // true == invalidate existing job
                }
                return;
            }

            if (signalEnabled.get()) {
                RxBleClient bleClient = ProxySDK.getComponent().rxBleClient();
                if (bleClient.getState().equals(RxBleClient.State.READY)) {
                    // BLE is ready, restart the scanner
                    restartScanner();
                }
            }

            // always re-schedule ourselves
            jobFinished(params, false);
            // Passing true skips the pending-job check, so the next run is scheduled even if
            // another job with id 4 is still pending.
            scannerGuardManager.schedule(true); // always reschedule, force invalidate existing job
        }

    }



}
