/*
 * Runs Allegion enrollment, rights download and payload download as a background job that reports
 * no setup state. Work starts on a new thread from onStartJob. Each step's callback starts the
 * next step through the shared offline lock manager. Any error, empty result or payload result
 * ends the job through finishJob. Enrollment is skipped when the stored enrollment flag is already
 * set.
 */
package com.dallanex.kastlesdk.allegion;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.allegion.accesssdk.enums.AlPayloadType;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

import app.access.models.Payload;
import app.access.models.AccessRight;

public class KSAllegionDataService extends JobService {
    private static final String logTag = KSAllegionDataService.class.getCanonicalName();
    /**
     * Saved by onStartJob so finishJob can tell the scheduler the work is done; finishJob does
     * nothing while it is null.
     */
    private JobParameters jobParameters = null;

    private KSOfflineLockManager offlineLockManager;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        this.jobParameters = jobParameters;

        new Thread(new Runnable() {
            @Override
            public void run() {
                runDataSync();
            }
        }).start();
        // Returning true keeps the job running after this method returns, until finishJob calls
        // jobFinished from a callback.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the scheduler not to reschedule the job when the system stops it.
        return false;
    }

    private void runDataSync() {
        // Created per run and kept in a field because the callbacks below reuse it for the next
        // step.
        offlineLockManager = new KSOfflineLockManager();

        if (!KSAppPreference.isAllegionEnrollmentFlag()) {
            KSLogger.i(null, logTag, "Request to do enrollment for Allegion Lock Support");
            offlineLockManager.doEnrollDevice(enrollmentCallback);
        } else {
            KSLogger.i(null, logTag, "Request to fetch Allegion Rights");
            offlineLockManager.pullRights(true, rightsCallback);
        }
    }

    private KSAllegionInitCallback enrollmentCallback = new KSAllegionInitCallback() {
        @Override
        public void onSuccess(boolean isSuccess) {

            KSLogger.i(null, logTag, "Enrollment - " + (isSuccess ? "Success" : "Failed"));

            if (isSuccess) {
                offlineLockManager.pullRights(true, rightsCallback);
            } else {
                finishJob();
            }
        }

        @Override
        public void onError(Throwable error) {

            KSLogger.e(null, logTag, "Error while Enrollment : " + error.getMessage());
            finishJob();
        }
    };

    private KSRightCallback rightsCallback = new KSRightCallback() {
        @Override
        public void onSuccess(AccessRight[] rights) {
            if (rights != null && rights.length > 0) {
                KSLogger.i(null, logTag, "Successfully fetched Allegion Rights");

                AccessRight allegionRight = null;
                // The break leaves only the inner loop, so the scan goes on and the last right
                // listing a BLE_Platinum payload type is the one used.
                for (AccessRight onlineRights : rights) {
                    if (onlineRights != null) {
                        AlPayloadType[] payloadTypes = onlineRights.getPayloadTypes();

                        for (AlPayloadType type : payloadTypes) {
                            if (type == AlPayloadType.BLE_Platinum) {
                                allegionRight = onlineRights;
                                break;
                            }
                        }
                    }
                }

                if (allegionRight != null) {
                    // Payload download for the chosen right is the last step; its callback ends
                    // the job whether or not payloads came back.
                    offlineLockManager.pullPayload(allegionRight, true, payloadCallback);
                } else {
                    KSLogger.e(null, logTag, "Not find in appropriate rights in response");
                    finishJob();
                }
            } else {
                KSLogger.e(null, logTag, "Error in fetching Allegion Rights");
                finishJob();
            }
        }

        @Override
        public void onError(Throwable error) {
            KSLogger.e(null, logTag, "Error in fetching Allegion Rights : " + error.getMessage());
            finishJob();
        }
    };

    private KSPayloadCallback payloadCallback = new KSPayloadCallback() {
        @Override
        public void onSuccess(Payload[] payloadLists) {

            if (payloadLists != null && payloadLists.length > 0) {
                KSLogger.i(null, logTag, "Successfully fetched Allegion Payloads");
            } else {
                KSLogger.e(null, logTag, "Error in fetching Allegion Payloads");
            }
            finishJob();
        }

        @Override
        public void onError(Throwable error) {
            KSLogger.e(null, logTag, "Error in fetching Allegion Payloads : " + error.getMessage());
            finishJob();
        }
    };

    private void finishJob() {
        if (jobParameters != null) {
            // Passing false means the scheduler does not retry the job, even after a failed step.
            jobFinished(jobParameters, false);
        }
    }
}
