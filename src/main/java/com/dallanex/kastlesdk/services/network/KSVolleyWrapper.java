/*
 * Keeps one process-wide Volley RequestQueue and applies the same timeout, retry and cache
 * settings to each request added through addToRequestQueue.
 */
package com.dallanex.kastlesdk.services.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.concurrent.TimeUnit;

/**
 * The type K s volley wrapper.
 */
public class KSVolleyWrapper {

    /**
     * appContext is static and is set only when the single instance is built.
     */
    private static Context appContext;
    private RequestQueue requestQueue;
    private static KSVolleyWrapper instance;

    private KSVolleyWrapper(Context context) {
        appContext = context;
        requestQueue = initRequestQueue();
    }

    /**
     * Gets instance.
     *
     * @param context the context
     * @return the instance
     */
    public static synchronized KSVolleyWrapper getInstance(Context context) {
        if (instance != null) {
            return instance;
        } else {
            synchronized (KSVolleyWrapper.class) {
                if (instance == null) {
                    // Only the first caller's context builds the queue; later calls get this
                    // instance back whatever context they pass.
                    instance = new KSVolleyWrapper(context);
                }
                return instance;
            }
        }
    }

    private RequestQueue initRequestQueue() {
        if (requestQueue == null) {
            // The queue is built from the application context rather than the given one, so it
            // does not keep a shorter-lived context such as an Activity alive.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Add to request queue.
     *
     * @param req the req
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // 60 second timeout, no retries
        req.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60),
                0,
                0.0F));
        // With a retry count of 0, the first timeout or failure goes straight to the error
        // listener; with caching off, each queued request goes to the network.
        req.setShouldCache(false);
        requestQueue.add(req);
    }

}
