/*
 * Wraps a Volley JSON request so that a KSRequestProvider supplies the method, URL, string body,
 * headers and response class, and Gson turns the reply body into an instance of that class. A
 * caller builds the request and calls enqueue, which hands it to the shared KSVolleyWrapper queue.
 * Volley then reads getHeaders, parses the reply in parseNetworkResponse, and passes the parsed
 * object to deliverResponse, which forwards it to the listener.
 */
package com.dallanex.kastlesdk.services.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.model.KSRequestProvider;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * The type K s gson request.
 *
 * @param <V> the type parameter
 * @param <E> the type parameter
 */
public final class KSGsonRequest<V, E> extends JsonRequest<V> {

    /**
     * The Response class.
     */
    Class<V> responseClass;
    /**
     * The Gson.
     */
    Gson gson;

    /**
     * The Headers.
     */
    Map<String, String> headers;
    /**
     * The Listener.
     */
    KSVolleyResponseListener<V> listener;

    /**
     * The Log tag.
     */
    String logTag = "Dallanex Network";

    /**
     * The Context.
     */
    Context context;

    /**
     * Instantiates a new K s gson request.
     *
     * @param requestProvider the request provider
     * @param responseListener the response listener
     * @param errorListener the error listener
     */
    public KSGsonRequest(KSRequestProvider<E> requestProvider, KSVolleyResponseListener<V> responseListener,
                         Response.ErrorListener errorListener) {
        // The provider's body is already a String, so JsonRequest sends it as it is;
        // responseListener is also kept in the listener field for deliverResponse to use.
        super(requestProvider.getMethodType(), requestProvider.getUrl(), requestProvider.getBodyToString(),
                responseListener, errorListener);

        KSLogger.i(KSGsonRequest.class,logTag, "Request Url: "+ requestProvider.getUrl());
        KSLogger.d(KSGsonRequest.class,logTag, "body param: " + requestProvider.getBodyToString());

        // responseClass fixes the type Gson builds in parseNetworkResponse, so it must match the
        // JSON the endpoint returns; JSON fields with no matching field are skipped, and fields
        // missing from the JSON keep their defaults.
        this.responseClass = requestProvider.getResponseClass();
        this.listener = responseListener;
        this.headers = requestProvider.getHeaders();
        gson = new Gson();

        // The context comes from the DallanexManager singleton rather than from the caller, and
        // only enqueue uses it, to reach the queue singleton.
        context = DallanexManager.getInstance().getAppContext();
    }

    /**
     * Enqueue.
     */
    public void enqueue() {
        // addToRequestQueue sets a 60-second timeout with no retries and turns caching off before
        // queueing this request.
        KSVolleyWrapper.getInstance(context).addToRequestQueue(this);
    }

    @Override
    protected void deliverResponse(V response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() {
        // The provider's header map is reused when present, so the two fixed entries below are
        // written into it and replace any values it held under the same keys; a null map is
        // replaced with an empty one first.
        if(headers == null) {
            headers = new HashMap<>();
        }

        headers.put("RequestToken", "YOUR_REQUEST_TOKEN");
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    protected Response<V> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type header and falls back to
            // PROTOCOL_CHARSET when none is named; an unknown charset name lands in the catch and
            // becomes a ParseError.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            KSLogger.i(KSGsonRequest.class,logTag, "Success");
            KSLogger.d(KSGsonRequest.class,logTag, "Response: " + jsonString);
            // parseCacheHeaders still builds a cache entry from the response headers, although the
            // wrapper switches caching off for each request it queues.
            return Response.success(gson.fromJson(jsonString, responseClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            KSLogger.exception(KSGsonRequest.class,logTag, e);
            return Response.error(new ParseError(e));
        }
    }
}
