package co.rallaro.sdk.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.api.ExpirableManager;
import co.rallaro.sdk.api.Presence;
import co.rallaro.sdk.api.PresenceManager;

import com.vincentbrison.openlibraries.android.dualcache.DualCache;

import java.util.Map;

import timber.log.Timber;

/**
 * Background job checking periodically if something need to be updated.
 * - Tokens
 * - Presence
 * - Grant
 */
public class ExpirableService extends JobService {

    /**
     * handler and handlerThread are replaced on every onStartJob. Each thread quits once its job has
     * run; onDestroy quits the most recent one.
     */
    private Handler handler;
    // The HandlerThread where we run the job
    private HandlerThread handlerThread;

    /**
     * The SDK is initialised before any job runs because onStartJob and the runnable read their
     * collaborators from ProxySDK.getComponent().
     */
    @Override
    public void onCreate() {
        Timber.i("ExpirableService created");

        super.onCreate();

        // Check that SDK is init
        ProxySDK.init(this);
    }

    /**
     * Quitting the looper ends the job thread. Posted work that has not started yet is dropped.
     */
    @Override
    public void onDestroy() {
        Timber.i("ExpirableService destroyed");

        if (handlerThread != null) {
            handlerThread.quit();
        }

        super.onDestroy();

    }

    /**
     * Work runs off the main thread on a fresh HandlerThread. Returning true keeps the job active
     * until jobFinished is called from the runnable. If setup throws, jobFinished is called first,
     * with no retry.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        Timber.i("Starting job (id=%s, deadlineExpired=%b)",
                params.getJobId(),
                params.isOverrideDeadlineExpired());

        try {
            handlerThread = new HandlerThread("ExpirableServiceHandlerThread");
            handlerThread.start();
            Looper looper = handlerThread.getLooper();
            handler = new Handler(looper);

            // Run the job on the HandlerThread
            handler.post(
                    new ExecuteJobRunnable(
                            params,
                            ProxySDK.getComponent().expirablesCache(),
                            ProxySDK.getComponent().presenceCache(),
                            ProxySDK.getComponent().presenceManager(),
                            ProxySDK.getComponent().expirableManager())
            );
            // End the thread once the posted job has run
            looper.quitSafely();

            // Return true as there's more work to be done with this job.
            return true;
        } catch (Exception e) {
            Timber.e(new Exception(e), "Exception while starting job: %s", e.toString());
            if (handlerThread != null) {
                handlerThread.quitSafely();
            }
            jobFinished(params, false);
            return true;
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means JobScheduler does not retry a stopped job. The next run comes only
        // from expirableManager.reschedule in the runnable.
        return false;
    }

    /**
     * Scans every cached expirable: it refreshes the self presence, expiring grants or low tokens,
     * then reschedules at the soonest expiry found.
     */
    private class ExecuteJobRunnable implements Runnable {

        // Arguments passed to the job
        private JobParameters params;

        // Get the app DualCache instances
        private DualCache<Map<String, Presence>> expirablesCache;
        private DualCache<Presence> presenceCache;

        // Expirables and job managers
        private PresenceManager presenceManager;
        private ExpirableManager expirableManager;

        ExecuteJobRunnable(JobParameters params,
                           DualCache<Map<String,Presence>> expirablesCache,
                           DualCache<Presence> presenceCache,
                           PresenceManager presenceManager,
                           ExpirableManager expirableManager) {
            this.params = params;
            this.expirablesCache = expirablesCache;
            this.presenceCache = presenceCache;
            this.expirableManager = expirableManager;
            this.presenceManager = presenceManager;
        }

        @Override
        public void run() {
            // If no manager was available at construction, this job is ended and the manager is
            // fetched once more to retry in 60 s. If it is still null, nothing schedules another
            // run.
            if (expirableManager == null) {
                Timber.e(new NullPointerException("expirableManager is null in ExecuteJobRunnable.run(), re-scheduling job"));
                jobFinished(params, false);
                expirableManager = ProxySDK.getComponent().expirableManager();
                if (expirableManager != null)
                    expirableManager.reschedule(60_000, true);
                return;
            }
            // Time to schedule the next job in ms
            // Update presences in cache and schedule refresh if needed (ex: before expiration)
            long smallerExpireIn = 0;
            // Now trigger refresh jobs if needed
            Map<String, Presence> expirables;
            // The read holds the manager's monitor, so it is serialised with any other code
            // synchronising on the same manager instance. A failed read is treated like an empty
            // set.
            synchronized (expirableManager) {
                try {
                    expirables = expirablesCache.get(
                            "expirables");
                } catch (Exception e) {
                    Timber.e(new Exception(e), "Failed: %s", e.getMessage());
                    expirables = null;
                }
            }

            if (expirables != null && expirables.size() != 0) {
                Timber.i("%d expirables in cache", expirables.size());
                for (Map.Entry<String, Presence> presenceLine : expirables.entrySet()) {
                    // Get the expirable from its cache key
                    Presence expirable = null;
                    // A null entry value or a failed lookup leaves expirable null, so the entry is
                    // logged as not in cache and skipped.
                    try {
                        Presence expirableId = presenceLine.getValue();
                        expirable = presenceCache.get(expirableId.cacheKey);
                    } catch (Exception e) {
                        Timber.e(new Exception(e), "Failed: %s", e.getMessage());
                    }

                    if (expirable != null) {
                        long expiresIn = expirable.expiresIn();
                        // expiresIn / 60_000 is long division before the float cast, so minutes
                        // are truncated: 119_999 ms logs as 1.
                        Timber.i("Expirable (id=%s, cachekey=%s, expiresAt=%s ms (~%s min), expired=%b)",
                                expirable.getId(), expirable.cacheKey, expirable.expiresAt(), Math.round((float) (expiresIn / 60_000)), expirable.isExpired());
                        // smallerExpireIn keeps the minimum expiresIn, with 0 meaning unset. For
                        // entries of 600_000 and 120_000 ms it ends at 120_000. A later entry
                        // overwrites a stored 0. An expired entry (0) is left out.
                        if (expiresIn > 0 && (smallerExpireIn == 0 || smallerExpireIn > expiresIn))
                            smallerExpireIn = expiresIn;

                        // SELF
                        if ("self".equals(expirable.cacheKey)) {
                            // Refresh self presence if expired
                            if (expirable.isExpired()) {
                                Timber.i("Expiring, refreshing self presence (id=%s, expiresIn=%s ms (~%s min), expired=%b)",
                                        expirable.getId(), expiresIn, Math.round((float) (expiresIn / 60_000)), expirable.isExpired());
                                presenceManager.requestSelf();
                            }
                            // The "self" entry skips the grant and token checks, but its expiresIn
                            // has already been counted for the reschedule time.
                            continue;
                        }

                        // PROXY
                        // Check associated grant, refresh if expired or will expire
                        if (expirable.getCurrentGrant() != null) {
                            // Allows for some drift between phone time and Proxy server time, to
                            // compensate, we extend the grant's useful life: now() + X minutes
                            if (expirable.getCurrentGrant().exp.getTime() - 18_000_000 <= System.currentTimeMillis()) {
                                // 18_000_000 ms is 5 hours. A grant with 4 h left is refreshed,
                                // and one with 6 h left is not.
                                Timber.d("Grant expires in less than %d ms, refreshing presence (id=%s, expired=%b)",
                                        expirable.getCurrentGrant().expireTimeRemaining(), expirable.getCurrentGrant().id, expirable.getCurrentGrant().isExpired()
                                );

                                presenceManager.refreshGrants(expirable);
                            }
                        }
                        // Replenish tokens if period before expiration is less than PresenceManager.MIN_TOKEN_THRESHOLD
                        else if (expiresIn < PresenceManager.MIN_TOKEN_THRESHOLD) {
                            // This else-branch means tokens are only replenished for entries with
                            // no current grant, whatever their expiresIn.
                            Timber.i("Expires in less %d min, replenishing tokens (id=%s, expiresIn=%s ms (~%s min), expired=%b)",
                                    Math.round(PresenceManager.MIN_TOKEN_THRESHOLD / 60_000),
                                    expirable.getId(), expiresIn, Math.round((float) (expiresIn / 60_000)), expirable.isExpired()
                            );
                            presenceManager.getTokens(expirable);
                        }
                    } else {
                        Timber.w("Presence not in cache!");
                    }
                }
            } else {
                Timber.w("Expirables set is empty!");
            }

            // Notify the JobManager that the job is complete.
            // 'true' indicates that you want to reschedule the job.
            jobFinished(params, false);

            // Reschedule the job
            if (smallerExpireIn > 0) {
                // The soonest expiry among entries not yet expired reschedules. An empty or
                // unreadable cache, or one with only expired entries, leaves no next run.
                // jobFinished(params, false) asks for no retry either.
                expirableManager.reschedule(smallerExpireIn, true);
            }
        }
    }
}
