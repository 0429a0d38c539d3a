package co.rallaro.sdk.api;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import co.rallaro.sdk.services.ExpirableService;

import com.vincentbrison.openlibraries.android.dualcache.DualCache;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Utility class for storing and scheduling jobs for expirables
 */
public class ExpirableManager {

    /**
     * Slack added to the requested delay to get the job deadline, e.g. a check asked for in 10 min
     * must run within 25 min.
     */
    private static final int deadlineToAdd = 15 * 60000; // 15 minutes

    private Context context;
    private DualCache<Map<String, Presence>> expirablesCache;


    public ExpirableManager(Context context, DualCache<Map<String, Presence>> expirablesCache) {
        this.context = context;
        this.expirablesCache = expirablesCache;
    }


    /**
     * Method used to add or edit an expirable entry in the cache
     *
     * @param expirable the expirable to store
     * @param mapKey    "self" to store it under the "self" key, otherwise its ID is used
     * @return the time in ms until the expirable expires, 0 if it never does
     */
    public synchronized long add(Presence expirable, String mapKey) {

        //get current expirables
        Map<String, Presence> expirables;
        try {
            expirables = expirablesCache.get("expirables");
        } catch (Exception e) {
            Timber.e(new Exception(e), "Failed: %s", e.getMessage());
            // A failed read counts as an empty map, so the next put replaces whatever was stored
            // with this entry alone.
            expirables = null;
        }

        //no previous expirables, maybe the cache has been destroyed, we have to create the map
        if (expirables == null) {
            expirables = new HashMap<>();
        }

        //key to use in the map
        if ("self".equals(mapKey)) {
            mapKey = "self";
        } else {
            mapKey = expirable.id;
        }

        //remove the previous entry, if any
        Presence existing = expirables.remove(mapKey);

        //insert the new expirable for our current map key
        expirables.put(mapKey, expirable);

        // Long.MAX_VALUE from expiresIn() means no expiry and is returned as 0. E.g. 90000 ms is
        // returned as is and logged as ~1 min.
        long remainingMillis = 0L;
        if (expirable.expiresIn() < Long.MAX_VALUE) {
            remainingMillis = expirable.expiresIn();
        }

        if (existing == null) {
            Timber.d("Added expirable (id=%s, mapKey=%s, expiresAt=%s ms (~%s min), expired=%b)", expirable.getId(), mapKey, expirable.expiresAt(), Math.round(remainingMillis / 60000), expirable.isExpired());
        } else {
            Timber.d("Updated expirable (id=%s, mapKey=%s, expiresAt=%s ms (~%s min), expired=%b)", expirable.getId(), mapKey, expirable.expiresAt(), Math.round(remainingMillis / 60000), expirable.isExpired());
        }


        try {
            expirablesCache.put("expirables", expirables);
        } catch (IllegalArgumentException e) {
            Timber.e(new Exception(e), "Failed: %s", e.getMessage());
        } catch (Exception e) {
            Timber.e(new Exception(e));
        }

        return remainingMillis;
    }


    /**
     * Method used to remove an expirable entry from the cache
     *
     * @param mapKey the entry key: "self" or the expirable ID
     */
    public synchronized void remove(String mapKey) {

        //get current expirables
        Map<String, Presence> expirables;
        try {
            expirables = expirablesCache.get("expirables");
        } catch (Exception e) {
            Timber.e(new Exception(e), "Failed: %s", e.getMessage());
            expirables = null;
        }

        try {
            if (expirables != null) {
                Presence expirable = expirables.remove(mapKey);
                if (expirable != null) {
                    //put back the updated state if something changed
                    expirablesCache.put("expirables", expirables);
                }
            }
        } catch (Exception e) {
            Timber.e(new Exception(e));
        }
    }


    /**
     * @param toAdd         delay in ms before the check runs, 0L for immediate
     * @param forceOverride true to schedule even if a job is already pending
     */
    public void reschedule(long toAdd, boolean forceOverride) {

        JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (jobScheduler == null) {
            Timber.e(new NullPointerException("JobScheduler is not available on this device"));
            return;
        }

        //extras to be passed to the service
        PersistableBundle extras = new PersistableBundle();
        // JobInfo keeps no creation time, so it travels in the extras to work out later how long a
        // pending job still waits.
        extras.putLong("co.rallaro.util.createdAt", System.currentTimeMillis());

        //define when to trigger the expiration check (job id 1)
        JobInfo jobInfo = new JobInfo.Builder(1, new ComponentName(context, ExpirableService.class))
                .setMinimumLatency(toAdd)
                .setOverrideDeadline(toAdd + deadlineToAdd)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setExtras(extras)
                .build();

        // Unless forced, a pending job that still lies in the future wins over an immediate or
        // later request. Only an earlier request replaces it.
        if (!forceOverride) {

            //check whether an expiration job is already pending
            for (JobInfo ji : jobScheduler.getAllPendingJobs()) {

                if (ji.getId() == 1) {

                    long minLatency = ji.getMinLatencyMillis();
                    long createdAt = ji.getExtras().getLong("co.rallaro.util.createdAt", 0L);
                    // E.g. latency 600000 ms, created 4 min ago: triggerIn = 360000 (6 min).
                    // Without the extra, createdAt is 0, triggerIn goes negative and the job is
                    // replaced.
                    long triggerIn = minLatency + createdAt - System.currentTimeMillis();

                    if (toAdd == 0 && triggerIn > 0) {
                        Timber.i("Job already scheduled in ~%d min, no need to reschedule this one, id=%d", Math.round(triggerIn / 60000), 1);
                        return;
                    }

                    if (toAdd > triggerIn && triggerIn > 0) {
                        Timber.i("Earlier job scheduled in ~%d min, no need to reschedule this one, id=%d", Math.round(triggerIn / 60000), 1);
                        return;
                    }
                }
            }
        }

        int result = jobScheduler.schedule(jobInfo);
        if (result == JobScheduler.RESULT_SUCCESS) {
            Timber.i("Scheduled job id=%d (expirables) in ~%d min", 1, Math.round(toAdd / 60000));
        } else {
            Timber.w("Failed to schedule job id=%d: result code %d", 1, result);
        }
    }

}
