/*
 * Runs as a JobScheduler job that fetches Allegion touring credentials in the background and
 * stores them in the local database. Two static methods schedule the same job id: one runs almost
 * at once and the other waits for any network. onStartJob hands the work to a new thread. The
 * fetch goes through KSAllegionTouringUtil, whose callback saves the credentials on another
 * thread, reconciles the set of toured reader ids against the new data, records the sync time and
 * finally calls jobFinished. The jobParameters field carries the parameters from onStartJob to
 * finishJob.
 */
package com.dallanex.kastlesdk.services.api;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.ble.touring.KSAllegionTouringUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.services.api.model.request.KSAllegionLockTourModel;
import com.dallanex.kastlesdk.services.api.model.response.KSAllegionTourCredentialResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSAllegionTourCredentialsData;
import com.dallanex.kastlesdk.storage.database.KSAppDatabase;
import com.dallanex.kastlesdk.storage.database.KSDatabaseUtil;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionCredentialData;
import com.dallanex.kastlesdk.storage.database.model.KSAllegionLockTourData;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class KSAllegionTourDataService extends JobService {

    private static final String TAG = KSAllegionTourDataService.class.getCanonicalName();
    private JobParameters jobParameters = null;

    public static void scheduleImmediateSync() {
        Context context = DallanexManager.getInstance().getAppContext();

        if (context != null) {
            // Both schedule methods use job id 1009, and JobScheduler replaces a pending job that
            // has the same id, so only the most recently scheduled variant is kept.
            int jobId = 1009;
            ComponentName component = new ComponentName(context, KSAllegionTourDataService.class);
            final JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            if (jobScheduler != null) {
                // A minimum latency and an override deadline of 1 ms make the job eligible at once
                // with no constraints; setPersisted keeps it scheduled across a device reboot.
                JobInfo jobInfo = new JobInfo.Builder(jobId,component)
                        .setMinimumLatency(1)
                        .setOverrideDeadline(1)
                        .setPersisted(true)
                        .build();

                jobScheduler.schedule(jobInfo);
            }
        }
    }

    public static void scheduleNetworkSync() {
        Context context = DallanexManager.getInstance().getAppContext();

        if (context != null) {
            int jobId = 1009;
            ComponentName component = new ComponentName(context, KSAllegionTourDataService.class);
            final JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            if (jobScheduler != null) {
                // This variant waits only for some network connection and has no deadline.
                JobInfo jobInfo = new JobInfo.Builder(jobId,component)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setPersisted(true)
                        .build();

                jobScheduler.schedule(jobInfo);
            }
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        jobParameters = params;

        Thread serviceInvokerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                fetchTouringData();
            }
        });
        serviceInvokerThread.start();

        // Returning true tells the system the job is still running on the worker thread, so the
        // job stays open until finishJob calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to reschedule the job if it is stopped early.
        return false;
    }

    private void fetchTouringData() {

        KSLogger.info(null, TAG, "Request to fetch touring data from background service");

        KSAllegionLockTourModel requestModel = new KSAllegionLockTourModel();
        // Only the device unique id is set, taken from the stored virtual card; reader id and lock
        // serial number are left at their defaults.
        requestModel.setDeviceUniqueId(KSAppPreference.getVirtualCard());

        KSAllegionTouringUtil.fetchTouringData(requestModel, callback);
    }

    /**
     * The database work runs on its own thread rather than on the thread that delivers the
     * response. Errors, empty data and responses of another type all reach finishJob, so the job
     * is closed on each of these paths.
     */
    private KSServiceCallback callback = new KSServiceCallback() {
        @Override
        public void onResponse(KSServiceResponse response) {
            Thread saveTouringDataThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (response instanceof KSAllegionTourCredentialResponse) {
                        KSAllegionTourCredentialResponse allegionTouringResponse = (KSAllegionTourCredentialResponse)response;
                        if (response.getError() == null) {
                            //No Error
                            //1. Get Data and store into database
                            KSAllegionTourCredentialsData data = allegionTouringResponse.getData();
                            // When the list is null or empty, both the save and the sync time are
                            // skipped, so an empty reply leaves stored data and toured flags
                            // unchanged.
                            if (data != null && data.getCredentialData() != null && data.getCredentialData().size() > 0) {
                                //Data is available
                                saveCredentials(allegionTouringResponse.getData());
                                KSAppPreference.saveLastTouringSyncingTime(System.currentTimeMillis());

                                KSLogger.info(null, TAG, "saved touring data in database: ");
                            } else {
                                //data is null
                                KSLogger.info(null, TAG, "Data Unavailable");
                            }
                        } else {
                            //Error received
                            KSError error = allegionTouringResponse.getError();
                            int errorCode = error.getCode();
                            KSLogger.info(null, TAG, "Error fetching touring data from service: " + error.getDescription() + " Error Code: " + errorCode);
                        }
                    }
                    finishJob();
                }
            });
            saveTouringDataThread.start();
        }
    };

    private void saveCredentials(KSAllegionTourCredentialsData data) {
        if (data != null && data.getCredentialData().size() > 0) {
            KSAppDatabase db = KSDatabaseUtil.getDatabaseInstance(DallanexManager.getInstance().getAppContext());
            // Reconciliation runs before the insert, so it compares the new data against the
            // records stored by the previous sync, not the ones about to be written.
            syncTouringRecords(db, data.getCredentialData());
            KSDatabaseUtil.insertTouringCredentials(db, data.getCredentialData());
            KSDatabaseUtil.closeDatabase(db);
        }
    }

    private void syncTouringRecords(final KSAppDatabase db, List<KSAllegionCredentialData> credentialDataList) {
        // Collects only reader ids that are both in the toured set and in this sync;
        // removeStaleReaders uses it to clear toured flags for readers missing from the sync.
        List<Integer> readerIds = new ArrayList<>();
        if (credentialDataList != null && credentialDataList.size() > 0) {
            for (KSAllegionCredentialData credentialData : credentialDataList) {
                int readerId = credentialData.getReaderId();

                //Check if reader has been toured in the past
                Set<String> touredReaderIds = KSAllegionTouringUtil.getTouredReaderIds();
                // Readers not in the toured set are skipped entirely: their flag is not written
                // and they are not added to readerIds.
                if (touredReaderIds.contains("" + readerId)) {
                    //If it has been toured, compare the synced data with the existing credential data
                    //If data is same, it stays marked as toured, otherwise it is marked as not toured

                    KSAllegionCredentialData existsKsAllegionCredentialData = KSDatabaseUtil.getAllegionTouringDataByReaderId(db, readerId);
                    Date existingStartDate = null;
                    Date existingEndDate = null;
                    if (existsKsAllegionCredentialData != null) {
                        List<KSAllegionLockTourData> tourDataList = existsKsAllegionCredentialData.getTouringCommand();
                        if (tourDataList != null && tourDataList.size() > 0) {
                            // Only the first touring command of each record is compared, both here
                            // and for the synced data below.
                            KSAllegionLockTourData tourData = tourDataList.get(0);
                            existingStartDate = parseDate(tourData.getActiveDtTM());
                            existingEndDate = parseDate(tourData.getExpiryDtTM());
                            KSLogger.info(null, TAG, "ReaderId : " + readerId + " Exist Start Time - " + tourData.getActiveDtTM());
                            KSLogger.info(null, TAG, "ReaderId : " + readerId + " Exist End Time - " + tourData.getExpiryDtTM());
                        }
                    }
                    // The reader stays toured only when all four dates parse and both the start
                    // and end times are equal. A missing record, an empty command list or an
                    // unparseable date clears the flag. For example, stored and synced windows
                    // with the same start but expiries one minute apart mark the reader not
                    // toured.
                    boolean timeMatches = false;
                    Date syncStartDate = null;
                    Date syncEndDate = null;
                    List<KSAllegionLockTourData> tourDataList = credentialData.getTouringCommand();
                    if (tourDataList != null && tourDataList.size() > 0) {
                        KSAllegionLockTourData tourData = tourDataList.get(0);
                        syncStartDate = parseDate(tourData.getActiveDtTM());
                        syncEndDate = parseDate(tourData.getExpiryDtTM());
                        KSLogger.info(null, TAG, "ReaderId : " + readerId + " Start Time - " + tourData.getActiveDtTM());
                        KSLogger.info(null, TAG, "ReaderId : " + readerId + " End Time - " + tourData.getExpiryDtTM());
                    }

                    if (existingStartDate != null && existingEndDate != null && syncStartDate != null && syncEndDate != null) {
                        if (existingStartDate.equals(syncStartDate) && existingEndDate.equals(syncEndDate)) {
                            KSLogger.info(null, TAG, "ReaderId : " + readerId + "And Time Matches");
                            timeMatches = true;
                        }
                    }

                    boolean isToured;
                    if (timeMatches) {
                        isToured = true;
                    }
                    else {
                        //Set Untoured
                        KSLogger.info(null, TAG, "ReaderId : " + readerId + "And Time Not Matches");
                        isToured = false;
                    }
                    saveTouringStatus(readerId, isToured);

                    readerIds.add(readerId);
                }
            }
        }

        // Runs even when the list is null or empty; readerIds is then empty, and every numeric id
        // in the toured set is cleared.
        removeStaleReaders(readerIds);
    }

    /**
     * Example: a toured set of "5" and "7" and a sync holding readers 5 and 9 give totalReaders
     * [5]. Reader 7 has its toured flag cleared, and reader 9, never toured, is not touched here.
     */
    private void removeStaleReaders(List<Integer> totalReaders) {
        Set<String> storedReaders = KSAllegionTouringUtil.getTouredReaderIds();
        List<String> readersToRemove = new ArrayList<>();
        for (String readerId : storedReaders) {
            try {
                // An id that is not a number is logged and left in the set as it is.
                if (!totalReaders.contains(Integer.parseInt(readerId))) {
                    readersToRemove.add(readerId);
                }
            }
            catch (NumberFormatException e) {
                KSLogger.exception(null, TAG, e);
            }
        }

        // Flags are cleared only after the loop, once iteration over storedReaders has ended.
        if (readersToRemove.size() > 0) {
            for (String readerId : readersToRemove) {
                KSAllegionTouringUtil.updateTouredReaderId(readerId, false);
            }
        }
    }

    private void saveTouringStatus(int readerId, boolean isToured) {
        KSAllegionTouringUtil.updateTouredReaderId("" + readerId, isToured);
        KSLogger.info(null, TAG, "ReaderId : " + readerId + "Save - Touring Completed : " + isToured);
    }

    /**
     * Returns null for null input or for text that does not match the pattern, which makes the
     * time-match check fail.
     */
    private Date parseDate(String dateTime) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        Date date = null;
        if (dateTime != null) {
            try {
                date = sdf.parse(dateTime);
            } catch (ParseException e) {
                KSLogger.error(null, TAG, "Error in parsing date instance");
            }
        }

        return date;
    }

    private void finishJob() {
        // jobParameters is null only if onStartJob never ran; passing false to jobFinished asks
        // the system not to reschedule.
        if (jobParameters != null) {
            jobFinished(jobParameters, false);
        }
        KSLogger.info(null, TAG, "Allegion tour data service job finished");
    }
}
