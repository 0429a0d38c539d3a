package com.dalteza.fusionapplication.data;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dalteza.fusionapplication.common.base.AppPreferences;
import com.dalteza.fusionapplication.common.base.AppContextHolder;

import java.util.ArrayList;

/**
 * One process-wide instance owning a single Volley queue, which is created lazily.
 */
public class RequestQueueManager {
    public static final String DEFAULT_TAG = "s";

    private static RequestQueueManager instance;

    /**
     * Field initializers run on the first getInstance call, so AppContextHolder must already hold a
     * context by then.
     */
    private Context appContext = AppContextHolder.getInstance().getContext();

    /**
     * The request queue.
     */
    private RequestQueue requestQueue;
    private AppPreferences settings = new AppPreferences(appContext);

    private ImageLoader imageLoader;

    private RequestQueueManager() {
    }

    public static synchronized RequestQueueManager getInstance() {
        if (instance == null) {
            instance = new RequestQueueManager();
        }

        return instance;
    }

    @Deprecated
    public static synchronized RequestQueueManager getInstanceWithContext(Context context) {
        return getInstance();
    }

    /**
     * Adds a request to the queue.
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // A null or empty tag becomes DEFAULT_TAG, so cancelAll(DEFAULT_TAG) cancels every
        // untagged request.
        request.setTag(TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag);
        getRequestQueue().add(request);
    }

    /**
     * Cancels all pending requests by the specified TAG.
     */
    public void cancelAll(Object tag) {
        // Before any request has been added there is nothing to cancel, and no queue is created.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // The image loader shares the single request queue.
            imageLoader = new ImageLoader(getRequestQueue(), new BitmapLruCache());
        }

        return imageLoader;
    }

    /**
     * Gets the queue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // HTTP inspection is attached only when monitoring is enabled in the settings
            ArrayList interceptors = new ArrayList<>();
            // The monitoring setting is read only once, when the queue is first built. Later
            // changes have no effect on this queue.
            if (settings.isHttpMonitoring()) {
                interceptors.add(new com.chuckerteam.chucker.api.ChuckerInterceptor(appContext));
            }

            // Instantiate the request queue
            requestQueue = Volley.newRequestQueue(appContext, new OkHttpStack(interceptors));
        }

        return requestQueue;
    }

}
