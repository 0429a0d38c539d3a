/*
 * Drives Allegion credential setup as a one-off scheduled job: enrollment, then fetching access
 * rights, then fetching payloads for the chosen right. Each stage runs on a new thread, and its
 * callback starts the next stage. Each finished stage stores a flag and pushes progress or final
 * states to the setup implementor through notifySetupState. One retryCount is shared by all stages
 * and reset to zero whenever a stage succeeds, so each stage gets one retry. The sync-in-progress
 * flag is set in runSync and cleared before every final state, which lets the implementor drop its
 * callback after that state.
 */
package com.dallanex.kastlesdk.allegion;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.allegion.accesssdk.enums.AlPayloadType;
import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;
import com.dallanex.kastlesdk.DallanexConstants.KSAllegionCMSetupState;

import app.access.models.Payload;
import app.access.models.AccessRight;

public class KSAllegionInitService extends JobService implements KSAllegionInitCallback {
    private static final String logTag = KSAllegionInitService.class.getCanonicalName();
    private JobParameters jobParameters = null;
    private KSOfflineLockManager offlineLockManager;
    /**
     * Read from the job extras; when true, the stored stage flags are reset and enrollment runs
     * even if it already succeeded.
     */
    private boolean enrollmentRequired;
    /**
     * Retries already used in the current stage: 0 on the first attempt, 1 after its single retry.
     * Progress states are announced only while it is 0, so a retry does not repeat them.
     */
    private int retryCount;
    /**
     * Right chosen by the rights callback, read later by the payload thread.
     */
    private AccessRight allegionRight;

    /**
     * Called by the unlock processor with true after certain unlock errors. Nothing is scheduled
     * when the app context or the job scheduler is unavailable.
     */
    public static void scheduleSync(boolean isEnrollmentRequired) {
        DallanexManager dallanexManager = DallanexManager.getInstance();
        Context context = dallanexManager.getAppContext();
        if (context != null) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);

            PersistableBundle persistableBundle = new PersistableBundle();
            persistableBundle.putBoolean("KEY_IS_ENROLLMENT_REQUIRED", isEnrollmentRequired);

            if (jobScheduler != null) {
                // Job id 1006 is fixed, so scheduling again replaces a job already scheduled with
                // that id; a latency and deadline of 1 millisecond make it run almost at once.
                jobScheduler.schedule(new JobInfo.Builder(1006, new ComponentName(context,
                        KSAllegionInitService.class))
                        .setMinimumLatency(1)
                        .setOverrideDeadline(1)
                        .setExtras(persistableBundle)
                        .build());
            }
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        KSLogger.i(null, logTag, "Allegion Syncing Job Started...");
        this.jobParameters = jobParameters;
        // Each job run starts with a fresh retry budget.
        retryCount = 0;

        PersistableBundle persistableBundle = jobParameters.getExtras();
        if (persistableBundle != null) {
            // A missing key reads as false.
            enrollmentRequired = persistableBundle.getBoolean("KEY_IS_ENROLLMENT_REQUIRED", false);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                runSync();
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

    /**
     * Also the retry path for enrollment through startEnrollment, so a retry resets the stage
     * flags and sets the in-progress flag again. The progress state is announced only on the first
     * attempt. Without a forced enrollment and with the enrollment flag set, it goes straight to
     * fetching rights.
     */
    private void runSync() {
        KSLogger.i(null, logTag, "Request to do enrollment for Allegion Lock Support.");
        KSBLEServiceDataModel.getInstance().setAllegionCMSSyncingInProgress(true);
        offlineLockManager = new KSOfflineLockManager();

        if (enrollmentRequired) {
            // Clearing all three stage flags means that, if the sync ends early, the implementor
            // reports enrollment as the failed stage.
            KSAppPreference.setAllegionEnrollmentFlag(false);
            KSAppPreference.setAllegionRightsFetched(false);
            KSAppPreference.setAllegionPayloadFetched(false);

            if (retryCount < 1) {
                notifySetupState(KSAllegionCMSetupState.ALLEGION_ENROLLING, KSBLEUtil.getStringResource(R.string.allegion_cms_allegion_enrollment_in_progress));
            }

            offlineLockManager.enrollDevice(KSAllegionInitService.this);
        } else {
            if (!KSAppPreference.isAllegionEnrollmentFlag()) {
                KSAppPreference.setAllegionEnrollmentFlag(false);
                KSAppPreference.setAllegionRightsFetched(false);
                KSAppPreference.setAllegionPayloadFetched(false);

                if (retryCount < 1) {
                    notifySetupState(KSAllegionCMSetupState.ALLEGION_ENROLLING, KSBLEUtil.getStringResource(R.string.allegion_cms_allegion_enrollment_in_progress));
                }

                offlineLockManager.enrollDevice(KSAllegionInitService.this);
            } else {
                startRightsFetch();
            }
        }
    }

    /**
     * Enrollment result from the lock manager. Example: a first false result sets retryCount to 1
     * and reruns runSync; a second false result clears the in-progress flag, sends the enrollment
     * failure and finishes the job.
     */
    @Override
    public void onSuccess(boolean isSuccess) {
        KSLogger.i(null, logTag, "Enrollment - " + (isSuccess ? "Success" : "Failed"));
        boolean shouldFinishJob = true;

        if (isSuccess) {
            // Resetting retryCount gives the rights stage its own retry.
            KSAppPreference.setAllegionEnrollmentFlag(true);
            retryCount = 0;
            shouldFinishJob = false;
            startRightsFetch();
        } else {
            KSAppPreference.setAllegionEnrollmentFlag(false);
            KSAppPreference.setAllegionRightsFetched(false);
            KSAppPreference.setAllegionPayloadFetched(false);

            if (retryCount >= 1) {
                KSBLEServiceDataModel.getInstance().setAllegionCMSSyncingInProgress(false);
                notifySetupState(KSAllegionCMSetupState.ALLEGION_ENROLLMENT_FAILED, KSBLEUtil.getStringResource(R.string.allegion_cms_allegion_enrollment_in_progress_failed));
            } else {
                retryCount++;
                shouldFinishJob = false;
                startEnrollment();
            }
        }

        if (shouldFinishJob) {
            finishJob();
        }
    }

    /**
     * Uses the same single retry as a false result, but the failure message also carries the error
     * text.
     */
    @Override
    public void onError(Throwable error) {
        KSLogger.e(null, logTag, "Error in doing Enrollment : " + error.getMessage());

        // One retry before reporting the failure
        if (retryCount < 1) {
            retryCount++;
            startEnrollment();
        } else {
            KSBLEServiceDataModel.getInstance().setAllegionCMSSyncingInProgress(false);
            notifySetupState(KSAllegionCMSetupState.ALLEGION_ENROLLMENT_FAILED, KSBLEUtil.getStringResource(R.string.allegion_cms_allegion_enrollment_in_progress_failed) + " " + error.getMessage());
            finishJob();
        }
    }

    /**
     * Picks a right offering a BLE_Platinum payload. An empty answer, or an answer with no such
     * right, is retried once before the rights failure is sent.
     */
    private KSRightCallback rightsCallback = new KSRightCallback() {
        @Override
        public void onSuccess(AccessRight[] rights) {
            if (rights != null && rights.length > 0) {
                KSLogger.i(null, logTag, "Successfully fetched Allegion Rights");
                AccessRight foundRight = null;

                for (AccessRight onlineRights : rights) {
                    if (onlineRights != null) {
                        AlPayloadType[] payloadTypes = onlineRights.getPayloadTypes();

                        // The break exits only the inner loop, so with several matching rights the
                        // last one wins.
                        for (AlPayloadType type : payloadTypes) {
                            if (type == AlPayloadType.BLE_Platinum) {
                                foundRight = onlineRights;
                                break;
                            }
                        }
                    }
                }

                if (foundRight != null) {
                    // Stored in the field before the payload thread starts, since that thread
                    // reads it from there.
                    allegionRight = foundRight;
                    KSAppPreference.setAllegionRightsFetched(true);
                    // Reset so the payload stage gets its own retry.
                    retryCount = 0;
                    startPayloadFetch();
                } else {

                    if (retryCount < 1) {
                        retryCount++;
                        startRightsFetch();
                    } else {
                        KSLogger.e(null, logTag, "Not find in appropriate rights in response");
                        KSBLEServiceDataModel.getInstance().setAllegionCMSSyncingInProgress(false);
                        notifySetupState(KSAllegionCMSetupState.ALLEGION_RIGHTS_FAILED, KSBLEUtil.getStringResource(R.string.allegion_cms_allegion_rights_not_available));
                        finishJob();
                    }
                }
            } else {

                if (retryCount < 1) {
                    retryCount++;
                    startRightsFetch();
                } else {
                    KSLogger.e(null, logTag, "Error in fetching Allegion Rights");
                    KSBLEServiceDataModel.getInstance().setAllegionCMSSyncingInProgress(false);
                    notifySetupState(KSAllegionCMSetupState.ALLEGION_RIGHTS_FAILED, KSBLEUtil.getStringResource(R.string.allegion_cms_allegion_rights_not_available));
                    finishJob();
                }
            }
        }

        @Override
        public void onError(Throwable error) {
            KSLogger.e(null, logTag, "Error in fetching Allegion Rights : " + error.getMessage());

            if (retryCount < 1) {
                retryCount++;
                startRightsFetch();
            } else {
                KSBLEServiceDataModel.getInstance().setAllegionCMSSyncingInProgress(false);
                notifySetupState(KSAllegionCMSetupState.ALLEGION_RIGHTS_FAILED, KSBLEUtil.getStringResource(R.string.allegion_cms_allegion_rights_failed) + " " + error.getMessage());
                finishJob();
            }
        }
    };

    /**
     * Any non-empty payload array completes setup: the payload flag is stored, syncing is marked
     * over and the completed state is sent before the job finishes. An empty answer or an error is
     * retried once.
     */
    private KSPayloadCallback payloadCallback = new KSPayloadCallback() {
        @Override
        public void onSuccess(Payload[] payloadLists) {
            boolean shouldFinishJob = false;

            if (payloadLists != null && payloadLists.length > 0) {
                KSAppPreference.setAllegionPayloadFetched(true);
                // Cleared before notifying, so updateSetupState sees syncing over and drops the
                // caller's callback after this final state.
                KSBLEServiceDataModel.getInstance().setAllegionCMSSyncingInProgress(false);
                notifySetupState(KSAllegionCMSetupState.ALLEGION_SETUP_COMPLETED, KSBLEUtil.getStringResource(R.string.allegion_cms_setup_state_completed));
                shouldFinishJob = true;
                KSLogger.i(null, logTag, "Successfully fetched Allegion Payloads");
            } else {
                KSLogger.e(null, logTag, "Error in fetching Allegion Payloads");

                if (retryCount < 1) {
                    retryCount++;
                    startPayloadFetch();
                } else {
                    KSBLEServiceDataModel.getInstance().setAllegionCMSSyncingInProgress(false);
                    notifySetupState(KSAllegionCMSetupState.ALLEGIION_PAYLOAD_FAILED, KSBLEUtil.getStringResource(R.string.allegion_cms_allegion_payload_not_available));
                    shouldFinishJob = true;
                }
            }

            if (shouldFinishJob) {
                finishJob();
            }
        }

        @Override
        public void onError(Throwable error) {
            KSLogger.e(null, logTag, "Error in fetching Allegion Payloads : " + error.getMessage());
            boolean shouldFinishJob = false;

            if (retryCount < 1) {
                retryCount++;
                startPayloadFetch();
            } else {
                KSBLEServiceDataModel.getInstance().setAllegionCMSSyncingInProgress(false);
                notifySetupState(KSAllegionCMSetupState.ALLEGIION_PAYLOAD_FAILED, KSBLEUtil.getStringResource(R.string.allegion_cms_allegion_payload_failed) + " " + error.getMessage());
                shouldFinishJob = true;
            }

            if (shouldFinishJob) {
                finishJob();
            }
        }
    };

    private void startPayloadFetch() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchPayloads(allegionRight);
            }
        }).start();
    }

    /**
     * Clears the rights and payload flags before the request, so a fetch that fails leaves them
     * showing an incomplete setup.
     */
    private void fetchRights() {
        KSLogger.i(null, logTag, "Request to fetch rights for Allegion Lock Support.");
        KSAppPreference.setAllegionRightsFetched(false);
        KSAppPreference.setAllegionPayloadFetched(false);
        KSLogger.i(null, logTag, "Request to fetch Allegion Rights");

        if (retryCount < 1) {
            notifySetupState(KSAllegionCMSetupState.ALLEGION_FETCHING_RIGHTS, KSBLEUtil.getStringResource(R.string.allegion_cms_allegion_fetching_rights_in_progress));
        }
        offlineLockManager.pullRights(true, rightsCallback);
    }

    private void startRightsFetch() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetchRights();
            }
        }).start();
    }

    private void finishJob() {
        if (jobParameters != null) {
            jobFinished(jobParameters, false);
        }
    }

    private void startEnrollment() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runSync();
            }
        }).start();
    }

    private void fetchPayloads(AccessRight onlineRights) {
        KSAppPreference.setAllegionPayloadFetched(false);
        if (retryCount < 1) {
            notifySetupState(KSAllegionCMSetupState.ALLEGION_FETCHING_PAYLOADS, KSBLEUtil.getStringResource(R.string.allegion_cms_allegion_fetching_payloads_in_progress));
        }
        offlineLockManager.pullPayload(onlineRights, true, payloadCallback);
    }

    @Override
    public void onDestroy() {
        KSLogger.i(null, logTag, "Allegion Syncing Job Destroyed...");
        super.onDestroy();
    }

    /**
     * Progress reaches the app only when the manager's interactor is the implementor class; any
     * other interactor gets nothing.
     */
    private void notifySetupState(int status, String message) {
        DallanexManager dallanexManager = DallanexManager.getInstance();

        KSAllegionCMSSetupInteractor interactor = dallanexManager.fetchAllegionCMSSetupInteractor();
        if (interactor instanceof KSAllegionCMSetupImplementor) {
            KSAllegionCMSetupImplementor implementor = (KSAllegionCMSetupImplementor) interactor;
            implementor.updateSetupState(status, message);
        }
    }
}
