/*
 * Fetches the app's configuration entries in a single call. It builds request headers and the
 * "config" URL, then a new client sends the request through requestString with those headers, and
 * the callback receives the result typed as a list of AppConfiguration.
 */
package com.dalteza.fusionapplication.data.repository;

import com.dalteza.fusionapplication.data.ApiRequest;
import com.dalteza.fusionapplication.data.ApiRequestClient;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.model.response.AppConfiguration;
import com.google.gson.reflect.TypeToken;

import app.format.ContextUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class AppConfigRepository extends ApiRequest {

    /**
     * Unlike the other repository calls, the target type here is the bare list rather than one
     * wrapped in ServerResponseModel.
     */
    public void getAppConfigurations(ResponseCallback<ArrayList<AppConfiguration>> callback) {

        // The empty anonymous TypeToken subclass keeps the full generic list type at runtime,
        // which erasure would otherwise lose, so the parser can build typed entries.
        Type appConfigResponseType = new TypeToken<ArrayList<AppConfiguration>>() {
        }.getType();

        Map<String, String> headerPayload = ContextUtils.buildHeaders(null);

        String url = buildRequestUrl(null, "config", callback);

        new ApiRequestClient().configureWithHeaders(0, url, headerPayload)
                .requestString("ConfigRequest", appConfigResponseType, callback);
    }
}
