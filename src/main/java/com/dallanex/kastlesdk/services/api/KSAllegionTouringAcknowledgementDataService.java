/*
 * Runs as an Android JobService that replays stored touring acknowledgement requests once any
 * network is available. scheduleJob registers a persisted job. onStartJob starts a worker thread
 * that parses the JSON strings kept in app preferences into pendingRequests and sends the first
 * one through the touring utility. Each response is handled on a new thread: a success deletes the
 * matching stored string, then the handler sends the next request or finishes the job. Requests go
 * out one at a time, because the next is only sent after the previous response arrives.
 * pendingRequests and requestIndex are shared by the worker thread and these handler threads.
 */
package com.dallanex.kastlesdk.services.api;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.ble.touring.KSAllegionTouringUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.services.api.model.request.KSAllegionTourAcknowledgementModel;
import com.dallanex.kastlesdk.services.api.model.response.KSAllegionTourAcknowledgeResponse;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class KSAllegionTouringAcknowledgementDataService extends JobService {
    private static final String logTag = KSAllegionTouringAcknowledgementDataService.class.getCanonicalName();

    /**
     * Rebuilt on every job start by loadRequestParams; requestIndex points at the next unsent
     * entry and only moves forward.
     */
    private List<KSAllegionTourAcknowledgementModel> pendingRequests;
    /**
     * Kept so finishJob can call jobFinished; while it is null, finishJob only logs.
     */
    private JobParameters jobParameters = null;
    private int requestIndex = 0;

    /**
     * One callback serves every request of a run. Responses of any other type are ignored, so
     * neither the next send nor finishJob follows them.
     */
    private KSServiceCallback responseCallback = new KSServiceCallback() {
        @Override
        public void onResponse(KSServiceResponse serviceResponse) {
            if (serviceResponse instanceof KSAllegionTourAcknowledgeResponse) {

                // Handling moves off the thread that delivered the response, and the next request
                // is sent from this new thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean stopProcessing = false;

                        KSAllegionTourAcknowledgeResponse response = (KSAllegionTourAcknowledgeResponse) serviceResponse;

                        KSError error = response.getError();

                        // Success needs both a null error and the success flag. Removal touches
                        // only the stored preference set, not pendingRequests, so requestIndex is
                        // unaffected.
                        if (error == null && response.isSuccess()) {
                            //Remove the acknowledgement config from SP
                            removeRequestParam(response.getReaderSerialNumber());

                            KSLogger.d(null, logTag, "Acknowledgement Request Params deleted successfully.");
                        } else {
                            // These error codes end the job; other failures move on to the next request
                            stopProcessing = error.getCode() == 9000
                                    || error.getCode() == 9001
                                    || error.getCode() == 9003;
                        }

                        // requestIndex is already past the last sent entry here. With 3 pending,
                        // the third response sees requestIndex 3 and finishes the job directly,
                        // without another sendNextRequest call.
                        if (stopProcessing || requestIndex >= pendingRequests.size()) {
                            finishJob();
                        } else {
                            sendNextRequest();
                        }
                    }
                }).start();
            }
        }
    };

    /**
     * Returns without scheduling if there is no app context or no JobScheduler.
     * JobScheduler.schedule replaces any pending job with the same id, so repeated calls leave one
     * job. setPersisted keeps the job across device reboots.
     */
    public static void scheduleJob() {
        DallanexManager dallanexManager = DallanexManager.getInstance();
        Context context = dallanexManager.getAppContext();

        if (context == null)
            return;

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (jobScheduler == null)
            return;

        JobInfo job = new JobInfo.Builder(1010,
                new ComponentName(context, KSAllegionTouringAcknowledgementDataService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .build();

        jobScheduler.schedule(job);
    }

    /**
     * Returning true tells the system that work continues on the worker thread, and the job stays
     * active until jobFinished is called.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        jobParameters = params;
        Thread workerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runAcknowledgements();
            }
        });
        workerThread.start();
        return true;
    }

    private void runAcknowledgements() {
        KSLogger.i(null, logTag, "start Touring Acknowledgement API from service");
        loadRequestParams();
        sendNextRequest();
    }

    /**
     * Returning false asks the system not to reschedule a job stopped early; entries not yet
     * acknowledged stay in preferences for the next scheduled run.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    /**
     * false means no retry is requested, so stored entries whose requests failed stay saved until
     * the job is scheduled again.
     */
    private void finishJob() {
        if (jobParameters != null)
            jobFinished(jobParameters, false);

        KSLogger.i(null, logTag, "Allegion acknowledgement data service job finished");
    }

    /**
     * Each stored string is parsed with Gson into one model, in the Set's iteration order. An
     * empty set gives an empty list, and sendNextRequest then finishes the job at once.
     */
    private void loadRequestParams() {
        Set<String> touringAcknowledgementRequestParams = KSAppPreference.getTouringAcknowledgementRequestParams();
        Gson gson = new Gson();
        Type type = new TypeToken<KSAllegionTourAcknowledgementModel>(){}.getType();
        pendingRequests = new ArrayList<>();
        requestIndex = 0;
        for (String param : touringAcknowledgementRequestParams) {
            KSAllegionTourAcknowledgementModel model = gson.fromJson(param, type);
            pendingRequests.add(model);
        }
    }

    /**
     * The post-increment sends the current entry and advances the index. With 2 pending and index
     * 0, the first entry goes out and index becomes 1.
     */
    private void sendNextRequest() {
        if (requestIndex >= pendingRequests.size()) {
            finishJob();
            return;
        }
        KSAllegionTouringUtil.sendTouringAcknowledgement(pendingRequests.get(requestIndex++), responseCallback);
    }

    /**
     * Matches by substring of the stored JSON, removes only the first string containing the serial
     * number, then writes the whole set back.
     */
    private void removeRequestParam(String readerSerialNumber) {
        Set<String> requests = KSAppPreference.getTouringAcknowledgementRequestParams();
        Iterator<String> iterator = requests.iterator();
        while (iterator.hasNext()) {
            String request = iterator.next();
            if (request.contains(readerSerialNumber)) {
                iterator.remove();
                break;
            }
        }
        KSAppPreference.setTouringAcknowledgementRequestParams(requests);
    }
}
