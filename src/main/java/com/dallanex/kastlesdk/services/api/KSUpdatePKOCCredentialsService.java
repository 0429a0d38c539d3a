/*
 * Runs as a scheduled Android job that makes sure a PKOC key pair exists on the device and uploads
 * its credentials to the server. scheduleJob queues the job only when the key pair is missing or a
 * sync is flagged as pending. onStartJob passes the work to a background thread, where
 * requestUpdate creates the key if needed, reads the credentials and starts the update request.
 * The shared callback then runs on another thread, clears the pending flag on success and ends the
 * job. onStartJob sets context and jobParams, and the callback and finishJob read them later.
 */
package com.dallanex.kastlesdk.services.api;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.ble.pkoc.KSPKOCCredentialsManager;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSUpdatePKOCCredentialsRequest;
import com.dallanex.kastlesdk.services.api.model.response.KSUpdatePKOCCredentialsResponse;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class KSUpdatePKOCCredentialsService extends JobService {
    private static final String logTag = KSUpdatePKOCCredentialsService.class.getCanonicalName();

    private Context context = null;
    private JobParameters jobParams = null;

    /**
     * Runs its work on a new thread so the thread that delivered the response is not blocked. A
     * failed update leaves the pending flag set, so a later scheduleJob call still sees that a
     * sync is needed. finishJob runs for every response, including one of an unexpected type.
     */
    private KSServiceCallback callback = new KSServiceCallback() {
        @Override
        public void onResponse(KSServiceResponse response) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (response instanceof KSUpdatePKOCCredentialsResponse) {
                        KSUpdatePKOCCredentialsResponse apiResponse = (KSUpdatePKOCCredentialsResponse) response;
                        if (apiResponse.isSuccess()) {
                            KSLogger.info(null, logTag, "PKOC Credentials Updated Successfully");
                            KSAppPreference.setPKOCKeySyncingPending(false);
                            KSBLEUtil.forceReadersRefresh(context);
                        } else {
                            KSError error = apiResponse.getError();

                            int errorCode = error.getCode();

                            KSLogger.info(null, logTag, "PKOC Credentials Updated Request : " + error.getDescription() + " Error Code: " + errorCode);
                        }
                    }
                    finishJob();
                }
            }).start();
        }
    };

    /**
     * Returns the encoded credentials, or null when a keystore, certificate, algorithm or IO error
     * occurs. A key pair created here marks the sync as pending and resets the reader refresh
     * time, so the upload is still owed even if this run fails.
     */
    private String generateCredentials() {
        String pkocCredentials = null;
        try {
            boolean hasKey = KSPKOCCredentialsManager.getInstance().hasKeyPair();
            if (!hasKey) {
                boolean isGenerated = Utils.createPkocKeyIfAbsent();
                if (isGenerated) {
                    KSAppPreference.setPKOCKeySyncingPending(true);
                    KSAppPreference.resetReaderRefreshTime();
                }
                KSLogger.info(null, logTag, "Generated PKOC Key Pair : " + isGenerated);
            }
            pkocCredentials = Utils.getPkocCredentials();
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException exception) {
            KSLogger.error(null, logTag, exception.getMessage());
            KSLogger.exception(null, logTag, exception);
        }
        return pkocCredentials;
    }

    /**
     * Immediately schedules the JobService when the PKOC credentials still need to be synced
     */
    public static void scheduleJob() {
        // Any exception while checking the key store leaves this false, so no job is scheduled.
        boolean needPkocSync = false;
        try {
            needPkocSync = KSAppPreference.isPKOCKeySyncingPending() || !KSPKOCCredentialsManager.getInstance().hasKeyPair();
        } catch (Exception exception) {
            KSLogger.exception(null, logTag, exception);
        }
        if (needPkocSync) {
            Context context = DallanexManager.getInstance().getAppContext();
            if(context!=null)
            {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if(jobScheduler!=null)
                {
                    ComponentName componentName = new ComponentName(context, KSUpdatePKOCCredentialsService.class);
                    // Uses the fixed job id 1008, so scheduling again with the same id replaces
                    // the pending job instead of adding a second one. The 1 ms minimum latency and
                    // the 1 ms deadline make the job run almost at once, and setPersisted keeps it
                    // across reboots.
                    JobInfo info = new JobInfo.Builder(1008, componentName)
                            .setMinimumLatency(1)
                            .setOverrideDeadline(1)
                            .setPersisted(true)
                            .build();
                    jobScheduler.schedule(info);
                }
            }

        }
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Stored so the callback, which runs later on another thread, can end this job. Returning
        // true keeps the job alive until finishJob calls jobFinished.
        jobParams = params;
        context = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestUpdate();
            }
        }).start();

        return true; // Answers the question: "Is there still work going on?"
    }

    private void requestUpdate() {
        KSLogger.info(null, logTag, "Request to update PKOC Credentials");

        KSUpdatePKOCCredentialsRequest apiRequest = new KSUpdatePKOCCredentialsRequest();
        String pkocCredentialsInBase64 = generateCredentials();
        // Without credentials there is nothing to send, so the job ends at once and no callback
        // follows.
        if(pkocCredentialsInBase64==null)
        {
            finishJob();
            return;
        }
        apiRequest.setPKOCCredentials(pkocCredentialsInBase64);

        KSUpdatePKOCCredentialsAPI api = new KSUpdatePKOCCredentialsAPI(apiRequest, callback);
        api.execute();
    }

    private void finishJob() {
        // Guards against ending a job that onStartJob never started.
        if(jobParams == null)
            return;
        jobFinished(jobParams, false); // false means the job does not need to be rescheduled
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // A job stopped by the system is not retried here. A later scheduleJob call, which still
        // sees the pending flag or the missing key, queues it again.
        return false;
    } // Answers the question: "Should this job be retried?"
}
