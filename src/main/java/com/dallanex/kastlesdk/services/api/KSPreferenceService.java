/*
 * Runs a one-shot job that reads the user's app preferences and may switch the stored BLE mode of
 * operation from 1 to 2. The switch happens only for non-residential enterprises on devices that
 * pass the KSBLEUtil device check. Control chains through onStartJob, requestPreferenceUpdate,
 * preferenceCallback and, when switching, saveAdvanceSettings and defaultModeCallback. Each
 * callback continues on its own new thread. Every path ends by queuing a reader-data refresh and
 * calling finishJob, and a notification is shown only when the mode save succeeds.
 */
package com.dallanex.kastlesdk.services.api;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSGetAppPreferenceResponse;
import com.dallanex.kastlesdk.storage.preference.KSAdvanceSettingModel;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceModel;
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceUtil;
import com.dallanex.kastlesdk.ble.util.constant.KSBLEConstants;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class KSPreferenceService extends JobService {

    private static final String logTag = KSPreferenceService.class.getCanonicalName();

    private JobParameters jobParams = null;

    static void scheduleJob() {

        Context context = DallanexManager.getInstance().getAppContext();
        if (context == null) {
            return;
        }

        // Uses job id 1004 with a 1 ms latency and a 1 ms deadline, so it runs almost at once.
        // Unlike the offline preference job, it is not persisted across reboots.
        int jobId = 1004;
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        ComponentName jobComponent = new ComponentName(context, KSPreferenceService.class);
        if (scheduler == null) {
            return;
        }

        JobInfo jobInfo = new JobInfo.Builder(jobId, jobComponent)
            .setMinimumLatency(1L)
            .setOverrideDeadline(1L)
            .build();
        scheduler.schedule(jobInfo);
    }

    private void showUpgradeNotification() {
        // Shows the mode-change message from resources, and is skipped when no application context
        // is available.
        Context context = getApplicationContext();
        if (context != null) {
            String msg = context.getString(R.string.notification_msg_upgrade_ble_mode_lpm);
            KSBLEUtil.showBleNotification(context,msg, KSBLEConstants.NOTIFICATION_ID_UPDATE_BLE_MODE_ACTION);
        }
    }

    private void refreshReaders() {
        // Queues the FETCH_READERS_DATA action through KSUpdateReadersDataService.enqueue using
        // the SDK's app context; this is the last work step on every path of the job.
        Intent readerIntent = new Intent("FETCH_READERS_DATA");
        KSUpdateReadersDataService.enqueue(DallanexManager.getInstance().getAppContext(), readerIntent);
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Same JobService contract as the offline sync: returning true keeps the job active until
        // finishJob calls jobFinished.
        this.jobParams = params;
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestPreferenceUpdate();
            }
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a job stopped by the system is not rescheduled.
        return false;
    }

    private void finishJob() {
        if (this.jobParams != null) {
            jobFinished(this.jobParams, false);
        }
    }

    /**
     * Asks KSUserPreferenceUtil for the current preferences; the answer arrives in
     * preferenceCallback, not as a return value.
     */
    void requestPreferenceUpdate() {
        KSLogger.i(null, logTag, "Request to update default BLE Service Model");
        KSUserPreferenceUtil.getAppPreferences(this.preferenceCallback);
    }

    private KSServiceCallback preferenceCallback = new KSServiceCallback() {

        @Override
        public void onResponse(final KSServiceResponse serviceResponse) {

            new Thread(new Runnable() {
                @Override
                public void run() {

                    // processed marks that the mode switch has taken over, which leaves the reader
                    // refresh and finishJob to defaultModeCallback so they run once.
                    boolean processed = false;
                    if ((serviceResponse != null) && (serviceResponse.getError() == null)) {

                        // The cast assumes that a response without error here is a
                        // KSGetAppPreferenceResponse.
                        KSGetAppPreferenceResponse prefResponse = (KSGetAppPreferenceResponse) serviceResponse;
                        KSUserPreferenceModel prefModel = prefResponse.getData();
                        if (!KSAppPreference.isEnterpriseTypeResidential()) {
                            // Mode 1 on these devices is switched to mode 2; reader refresh then follows the save
                            if (prefModel != null && KSBLEUtil.isSamsungAndroid7() && (prefModel.getModeOfOperation() == 1)) {
                                KSLogger.i(null, logTag, "Request to update Default BLE Service Mode - LPM for Samsung Nougat Device");
                                processed = true;
                                saveAdvanceSettings(prefModel);
                            }
                        }
                    }

                    // A failed fetch, a residential enterprise, a device that fails the check, or
                    // a mode other than 1 all end here. For example, mode 1 on a residential
                    // enterprise refreshes readers and finishes the job without saving anything.
                    if (!processed) {
                        refreshReaders();
                        finishJob();
                    }
                }
            }).start();
        }
    };

    /**
     * Copies the office start time, end time and working days from the fetched preferences, so the
     * only field that changes in the saved advance settings is the mode, set to 2.
     */
    private void saveAdvanceSettings(KSUserPreferenceModel prefModel) {
        KSAdvanceSettingModel advanceSettingModel = new KSAdvanceSettingModel();
        advanceSettingModel.setOfficeStartTime(prefModel.getOfficeStartTime());
        advanceSettingModel.setOfficeEndTime(prefModel.getOfficeEndTime());
        advanceSettingModel.setWorkingDays(prefModel.getWorkingDays());
        advanceSettingModel.setModeOfOperation(2);

        // The save result comes back in defaultModeCallback, which then finishes this job.
        DallanexManager.getInstance().fetchServiceManagerInteractor().saveAdvanceSetting(advanceSettingModel, this.defaultModeCallback);
    }

    private KSServiceCallback defaultModeCallback = new KSServiceCallback() {

        @Override
        public void onResponse(final KSServiceResponse serviceResponse) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The notification depends on a successful save, but the reader refresh and
                    // finishJob also run when the save failed.
                    if ((serviceResponse != null) && (serviceResponse.getError() == null)) {
                        KSLogger.i(null, logTag, "Default BLE Service Mode updated successfully");
                        showUpgradeNotification();
                    }
                    refreshReaders();
                    finishJob();
                }
            }).start();
        }
    };
}
