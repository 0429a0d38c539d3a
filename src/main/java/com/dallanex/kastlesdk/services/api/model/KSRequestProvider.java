package com.dallanex.kastlesdk.services.api.model;

import com.android.volley.Request;
import com.dallanex.kastlesdk.config.KSConfigurationManager;
import com.dallanex.kastlesdk.services.api.common.KSServiceConstants;
import com.google.gson.Gson;

import java.util.HashMap;

/**
 * What a KSGsonRequest is built from: URL, headers, method, body (of type E, sent as JSON) and the
 * class the JSON answer is read into.
 */
public class KSRequestProvider<E> {
    private String url;
    private HashMap<String, String> headers;
    private KSServiceConstants.MethodType methodType = KSServiceConstants.MethodType.GET;
    private E body;
    private Class<?> responseClass;

    /**
     * The URL with its scheme and host replaced by the configured server base URL, when one is set.
     */
    public String getUrl() {
        return KSConfigurationManager.resolveUrl(url);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    /**
     * The method as Volley's Request.Method value.
     */
    public int getMethodType() {
        switch (methodType) {
            case POST:
                return Request.Method.POST;
            case PUT:
                return Request.Method.PUT;
            case DELETE:
                return Request.Method.DELETE;
            default:
                return Request.Method.GET;
        }
    }

    public void setMethodType(KSServiceConstants.MethodType methodType) {
        this.methodType = methodType;
    }

    public E getBody() {
        return body;
    }

    public void setBody(E body) {
        this.body = body;
    }

    /**
     * The body as JSON, or null when the request has none.
     */
    public String getBodyToString() {
        return body == null ? null : new Gson().toJson(body);
    }

    @SuppressWarnings("rawtypes")
    public Class getResponseClass() {
        return responseClass;
    }

    public void setResponseClass(Class<?> responseClass) {
        this.responseClass = responseClass;
    }
}
