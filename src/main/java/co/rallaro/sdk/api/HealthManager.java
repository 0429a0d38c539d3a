/*
 * Posts health records through Retrofit and schedules a persisted JobScheduler job, id 5, that
 * starts HealthService. postHealth runs asynchronously and reports each outcome to the
 * ApiCallback. Success passes the response body. Failure passes a NotFound for HTTP 404, an
 * Exception carrying the server's error text, or the exception from the transport or error
 * conversion. schedule stores its creation time in the job extras. A later call reads that time
 * back from a pending job, works out how long until it fires, and leaves it alone if it is still
 * waiting.
 */
package co.rallaro.sdk.api;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import co.rallaro.sdk.api.http.ApiCallback;
import co.rallaro.sdk.services.HealthService;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Handles health posting and its scheduling
 */
public class HealthManager {

    private Context context;
    private Api api;
    /**
     * Turns an unsuccessful response's error body into the API Error model.
     */
    private Converter<ResponseBody, Error> apiErrorConverter;


    public HealthManager(Context context,
                         Api api,
                         Converter<ResponseBody, Error> apiErrorConverter) {
        this.context = context;
        this.api = api;
        this.apiErrorConverter = apiErrorConverter;
    }


    /**
     * Posts a health record for a presence
     *
     * @param type the presence id
     * @param healthRequest
     * @param callback
     */
    public void postHealth(final String type, final HealthRequest healthRequest, final ApiCallback<HealthResponse> callback) {

        // The type argument goes straight to Api.postHealth. enqueue returns at once, and the
        // callback runs later.
        Call<HealthResponse> call = api.postHealth(type, healthRequest);

        call.enqueue(new Callback<HealthResponse>() {

            @Override
            public void onFailure(Call<HealthResponse> call, Throwable t) {
                // Network or transport failures arrive here, with no HTTP response.
                Timber.e(new Exception(t), "Failed: %s", t.getMessage());
                callback.onFailure(t);
            }


            @Override
            public void onResponse(Call<HealthResponse> call, Response<HealthResponse> response) {

                if(!response.isSuccessful()) {
                    try
                    {
                        // Any exception raised from here to the end of the try block is caught
                        // below. That includes failed conversion or reading the error text of a
                        // null result. The exception then goes to the callback unchanged.
                        Error errorResponse = apiErrorConverter.convert(response.errorBody());
                        Timber.w("Failed to post health: %s, code=%d", errorResponse, response.code());

                        // A 404 gets its own NotFound type, so callers can tell a missing resource
                        // apart from other server errors.
                        if (response.code() == 404) {
                            //resource not found
                            callback.onFailure(new NotFound());
                        } else {
                            //server returns a message
                            callback.onFailure(new Exception(errorResponse.error));
                        }

                    } catch (Exception e) {
                        Timber.e(new Exception(e), "Failed to post health: message=%s, code=%d", response.message(), response.code());
                        callback.onFailure(e);
                    }
                } else {

                    Timber.i("Health posted successfully for presence id=%s", type);

                    // The body is passed on as returned and is not checked for null.
                    HealthResponse healthResponse = response.body();
                    callback.onSuccess(healthResponse);
                }
            }
        });
    }


    /**
     * Schedules health posting if necessary
     *
     * @param forceReschedule True to override the current scheduled job
     */
    public void schedule(boolean forceReschedule) {

        // The application context is used, so the service lookup does not depend on the lifetime
        // of the caller's context.
        JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (jobScheduler == null) {
            Timber.e(new NullPointerException("JobScheduler is not available on this device"));
            return;
        }

        // Without forcing, a health job that is still waiting is kept rather than pushed back
        // another four hours.
        if (!forceReschedule) {
            //check whether a health job (id 5) is already pending
            List<JobInfo> pendingJobs = jobScheduler.getAllPendingJobs();
            if (pendingJobs != null && pendingJobs.size() > 0) {

                for (JobInfo ji : pendingJobs) {

                    if (ji.getId() == 5) {

                        long minLatency = ji.getMinLatencyMillis();
                        long createdAt = ji.getExtras().getLong("co.rallaro.util.createdAt", 0L);
                        // Example: created at T with a 4 h minimum latency (14,400,000 ms) and
                        // checked at T+1 h gives 14,400,000 + T − (T + 3,600,000) = 10,800,000 ms,
                        // about 180 min. A job without the extra reads createdAt as 0, which makes
                        // triggerIn deeply negative.
                        long triggerIn = minLatency + createdAt - System.currentTimeMillis();

                        // A job already past its earliest run time does not block. Scheduling with
                        // the same id then replaces it.
                        if (triggerIn > 0) {
                            Timber.i("Job already scheduled in ~%d min, no need to reschedule this one, id=%d", Math.round(triggerIn / 60000), 5);
                            return;
                        }
                    }
                }
            }
        }

        //extras to be passed to the service
        PersistableBundle extras = new PersistableBundle();
        // This is the same key the pending-job check above reads back to compute triggerIn.
        extras.putLong("co.rallaro.util.createdAt", System.currentTimeMillis());

        //define when to trigger the check
        JobInfo jobInfo = new JobInfo.Builder(5, new ComponentName(context, HealthService.class))
                .setMinimumLatency(4 * 60 * 60000) // in 4 hours
                .setOverrideDeadline(5 * 60 * 60000) // at most 5 hours
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                .setPersisted(true)
                .setExtras(extras)
                .build();

        int result = jobScheduler.schedule(jobInfo);
        if (result == JobScheduler.RESULT_SUCCESS) {
            // Logs the fixed minimum latency, 240 minutes, rather than reading it from the job.
            Timber.i("Scheduled job id=%d (health) in ~%d min", 5, Math.round(4 * 60));
        } else {
            Timber.w("Failed to schedule job id=%d: result code %d", 5, result);
        }
    }

}
