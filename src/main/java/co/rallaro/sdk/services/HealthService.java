/*
 * Runs as a scheduled job that reads cached presences, posts each one's unsent health report
 * through the health manager, and records the server's reply on the presence. onCreate initializes
 * ProxySDK first, because onStartJob pulls the cache and the three managers from its component.
 * The work is posted to the main looper as an ExecuteJobRunnable, and onStartJob returns true so
 * the job stays active until the runnable calls jobFinished. Both normal exits of the runnable
 * call jobFinished(params, false), so the system does not reschedule a finished run; the
 * missing-manager path asks the health manager to schedule again instead.
 */
package co.rallaro.sdk.services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import co.rallaro.sdk.ProxySDK;
import co.rallaro.sdk.api.ExpirableManager;
import co.rallaro.sdk.api.HealthManager;
import co.rallaro.sdk.api.HealthRequest;
import co.rallaro.sdk.api.HealthResponse;
import co.rallaro.sdk.api.NotFound;
import co.rallaro.sdk.api.Presence;
import co.rallaro.sdk.api.PresenceHealth;
import co.rallaro.sdk.api.PresenceManager;
import co.rallaro.sdk.api.http.ApiCallback;

import com.vincentbrison.openlibraries.android.dualcache.DualCache;

import java.util.Date;
import java.util.Map;

import timber.log.Timber;

public class HealthService extends JobService
{   
    
    @Override
    public void onCreate()
    {
        Timber.i("HealthService created");
        super.onCreate();

        // ProxySDK.getComponent() in onStartJob depends on this init having run in the service
        // process.
        ProxySDK.init(this);
    }

    @Override
    public void onDestroy()
    {
        Timber.i("HealthService destroyed");
        super.onDestroy();
    }
    
    @Override
    public boolean onStartJob(final JobParameters params)
    {
        Timber.i("Starting job (id=%s, deadlineExpired=%b)",
                        params.getJobId(), params.isOverrideDeadlineExpired());

        try
        {
            // The dependencies are fetched here, on the calling thread, and handed to the
            // runnable; if getting the component throws, the catch below handles it.
            new Handler(Looper.getMainLooper()).post(new ExecuteJobRunnable(params,
            			ProxySDK.getComponent().expirablesCache(),
            			ProxySDK.getComponent().healthManager(),
            			ProxySDK.getComponent().expirableManager(),
            			ProxySDK.getComponent().presenceManager()));

            // True tells the scheduler the work continues asynchronously; the runnable signals the
            // end with jobFinished.
            return true;
        }

        catch(Exception e)
        {
            Timber.e(new Exception(e), "Exception while starting job: %s", e.toString());

            // The job is ended here without asking for a reschedule, even though the method still
            // returns true.
            jobFinished(params, false);

            return true;
        }
    }

    @Override
    public boolean onStopJob(final JobParameters params)
    {
        // False means a job the system stops before jobFinished is not rescheduled.
        return false;
    }
    
    /**
     * Carries one job's parameters and dependencies onto the main thread; params is kept so the
     * run can call jobFinished when it ends.
     */
    private class ExecuteJobRunnable implements Runnable
    {
        private JobParameters 						params;
        private DualCache<Map<String, Presence>> 	expirablesCache;
        private HealthManager 						healthManager;
        private final ExpirableManager				expirableManager;
        private PresenceManager						presenceManager;

        ExecuteJobRunnable(final JobParameters params, 
        					 final DualCache<Map<String, Presence>> expirablesCache, 
        					 final HealthManager healthManager, 
        					 final ExpirableManager expirableManager, 
        					 final PresenceManager presenceManager)
        {
            this.params = params;
            this.expirablesCache = expirablesCache;
            this.healthManager = healthManager;
            this.expirableManager = expirableManager;
            this.presenceManager = presenceManager;
        }

        @Override
        public void run()
        {
            // A null health manager ends this run at once: the job is finished, the manager is
            // fetched again from the component and, if one is available, asked to schedule a new
            // job with schedule(true).
            if(healthManager == null)
            {
                Timber.e(new NullPointerException("HealthManager is null in ExecuteJobRunnable.run(), re-scheduling job"));

                HealthService.this.jobFinished(params, false);

                healthManager = ProxySDK.getComponent().healthManager();

                if(healthManager != null)
                {
                    healthManager.schedule(true);
                }

                return;
            }

            Map<String, Presence> expirables = null;
            // The cache read is synchronized on expirableManager, so it does not interleave with
            // other code that locks the same object; a read failure is only logged and leaves
            // expirables null.
            synchronized(expirableManager)
            {
                try
                {
                    expirables = expirablesCache.get("expirables");
                }

                catch(Exception e)
                {
                    Timber.e(new Exception(e));
                }
            }

            // Null and empty maps are treated alike: nothing is posted, but the job is still
            // finished below.
            if(expirables == null ||
                    expirables.size() == 0)
            {
                Timber.w("Expirables set is empty!");
            }
            else
            {
                Timber.i("%d expirables in cache", expirables.size());

                for(Map.Entry<String,Presence> entry: expirables.entrySet())
                {
                    String id = "";
                    String cacheKey = "";

                    try
                    {
                        cacheKey = entry.getValue().cacheKey;
                    }

                    catch(ArrayIndexOutOfBoundsException e)
                    {
                        Timber.e(new Exception(e));
                    }


                    // The cached entry supplies only its cacheKey; the presence is looked up fresh
                    // from the presence manager, and that object is the one that is checked and
                    // posted.
                    final Presence presence = presenceManager.getImmediate(cacheKey);
                    		
        			// Entries are skipped, in this order, when the presence is missing or is the
        			// "self" entry, has no health report, was already posted, or lacks a model or
        			// a health string; each skip only logs and moves on to the next entry.
        			if(presence == null || "self".equals(presence.cacheKey)) 
        			{
        				Timber.w("Presence null, not processing health report");
        				continue;
        			}
        			
        			id = presence.id;
        			final 
        				PresenceHealth health = presence.health;
        			
        			if(health == null)
        			{
        				Timber.w("No health report to send for presence id=%s, name=%s", id, presence.name());
        				continue;
        			}
        			
        			if(health.posted) 
        			{
        				Timber.w("Health already posted for presence id=%s, name=%s", id, presence.name());
        				continue;
        			}
        			
        			if(TextUtils.isEmpty(health.model))
        			{
        				Timber.e(new Exception(), "Not posting health, missing model for presence id=%s, name=%s", id, presence.name());
        				continue;
        			}
        			
        			if(TextUtils.isEmpty(presence.health.health))
        			{
        				Timber.e(new Exception(), "Not posting health, missing health for presence id=%s, name=%s", id, presence.name());
        				continue;
        			}
        			
        			Timber.i("Posting health for presence id=%s, name=%s", id, presence.name());
        			
        			// The request takes its fields from the presence's health report, passes null
        			// for one argument and stamps the current time.
        			final 
        				HealthRequest healthRequest = new HealthRequest(health.bleName, 
        						health.model, health.health, health.fw, health.hw, health.sw, 
        						null, new Date());
					
        			final
        				ApiCallback<HealthResponse> healthResponseCallback = new ApiCallback<HealthResponse>()
					{

						// Every failure is logged, but only NotFound is recorded on the presence,
						// with a null response; other errors leave the presence untouched here.
						@Override
						public void onFailure(Throwable t) 
						{
							Timber.e(new Exception(t));

							if(t instanceof NotFound)
							{
								presenceManager.registerHealthResponse(presence, null);
							}
						}

						@Override
						public void onSuccess(HealthResponse t) 
						{
							presenceManager.registerHealthResponse(presence, t);
						}
						
					};
					
        			// Each qualifying presence gets its own post and callback, keyed by the
        			// presence id.
        			healthManager.postHealth(id, healthRequest, healthResponseCallback);
				}
            }

            // jobFinished runs once the loop has issued its posts; nothing here waits for the
            // callbacks.
            HealthService.this.jobFinished(params, false);
        }
    }
}
