/*
 * Runs a background job that sends locally saved user preferences to the server and clears their
 * dirty flag once the server accepts them. Two static schedulers queue the same job: one runs it
 * almost at once, the other waits for any network. onStartJob starts a worker thread that loads
 * the preferences and hands them to KSOfflineUserPreferenceManager with mUpdateCallback. That
 * callback works on another new thread, clears the dirty state only on success, and then ends the
 * job. jobParams is the state that onStartJob and finishJob share.
 */
package com.dallanex.kastlesdk.services.api;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSPreferenceSettingResponse;
import com.dallanex.kastlesdk.storage.preference.KSOfflineUserPreferenceManager;
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceModel;

public class KSOfflinePreferenceService extends JobService {

    private static final String logTag = KSOfflinePreferenceService.class.getCanonicalName();

    private JobParameters jobParams = null;

    public static void  scheduleImmediateSync() {

        Context context = DallanexManager.getInstance().getAppContext();
        if (context == null) {
            return;
        }

        // Both schedulers use job id 1007, so JobScheduler replaces a pending job from the other
        // method rather than queueing two syncs.
        int jobId = 1007;
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName jobComponent = new ComponentName(context, KSOfflinePreferenceService.class);
        if (scheduler == null) {
            return;
        }

        // A 1 ms minimum latency with a 1 ms override deadline makes the job start almost
        // immediately with no network constraint. Persisting keeps it scheduled across reboots.
        JobInfo jobInfo = new JobInfo.Builder(jobId, jobComponent)
                .setMinimumLatency(1L)
                .setOverrideDeadline(1L)
                .setPersisted(true)
                .build();
        scheduler.schedule(jobInfo);
    }

    public static void scheduleNetworkSync() {

        Context context = DallanexManager.getInstance().getAppContext();
        if (context == null) {
            return;
        }

        int jobId = 1007;
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName jobComponent = new ComponentName(context, KSOfflinePreferenceService.class);
        if (scheduler == null) {
            return;
        }

        // Unlike the immediate variant, this job has no deadline and waits until any network is
        // available.
        JobInfo jobInfo = new JobInfo.Builder(jobId, jobComponent)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .build();
        scheduler.schedule(jobInfo);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Stores params for finishJob. Returning true tells JobScheduler the work continues on the
        // new thread, and the job stays active until jobFinished is called.
        this.jobParams = params;
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncPreferences();
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // With false, a job stopped by the system is not rescheduled, and nothing here interrupts
        // the sync thread already running.
        return false;
    }

    private void finishJob() {
        // jobFinished with false ends the job without asking for a retry. The null check covers a
        // call before onStartJob has stored the parameters.
        if (this.jobParams != null) {
            jobFinished(this.jobParams, false);
        }
    }

    private KSUserPreferenceModel loadPreferences() {

        return KSOfflineUserPreferenceManager.getAppPreferences();
    }

    private void clearDirtyState() {
        KSOfflineUserPreferenceManager.clearPreferenceDirtyState();
    }

    private void syncPreferences() {
        KSLogger.i(null, logTag, "Request to update offline saved user preference data");
        KSUserPreferenceModel preferenceModel = loadPreferences();
        // With no saved preferences there is nothing to send, so the job ends here without calling
        // the server.
        if (preferenceModel != null) {
            KSOfflineUserPreferenceManager.updateAppPreferences(preferenceModel, mUpdateCallback);
        } else {
            finishJob();
        }
    }

    /**
     * Handles the server reply on a new thread, so logging, clearing the dirty state and finishJob
     * run off the thread that delivered the response.
     */
    private KSServiceCallback mUpdateCallback = new KSServiceCallback() {

        @Override
        public void onResponse(final KSServiceResponse serviceResponse) {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    // A response of any other type skips both the success and error branches but
                    // still reaches finishJob, so the job is still ended.
                    if (serviceResponse instanceof KSPreferenceSettingResponse) {
                        KSPreferenceSettingResponse settingResponse = (KSPreferenceSettingResponse) serviceResponse;
                        if ((serviceResponse != null) && (serviceResponse.getError() == null)) {
                            KSLogger.i(null, logTag, "Offline Preference Mode : " + settingResponse.getData().getSuccessMessage());
                            // The dirty state is cleared only after the server accepted the
                            // update. On an error it stays set, and only the error code and
                            // description are logged.
                            clearDirtyState();
                            KSLogger.i(null, logTag, "Offline Preference Mode :  Cleared Preference Dirty State");
                        } else {
                            KSError error = settingResponse.getError();
                            int errorCode = error.getCode();
                            KSLogger.i(null, logTag, "Error Offline Preference Mode : " + error.getDescription() + " Error Code: " + errorCode);
                            KSLogger.i(null, logTag, "Offline Preference Mode : Not cleared : Preference Dirty State");
                        }
                    }

                    finishJob();
                }
            }).start();

        }
    };


}
