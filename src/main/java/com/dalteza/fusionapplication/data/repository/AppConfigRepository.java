package com.dalteza.fusionapplication.data.repository;

import com.dalteza.fusionapplication.common.consts.AppSettings;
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

    public void getAppConfigurations(ResponseCallback<ArrayList<AppConfiguration>> callback) {

        // The response is parsed as a bare list, not wrapped in ServerResponseModel like the other
        // repositories' responses.
        Type appConfigResponseType = new TypeToken<ArrayList<AppConfiguration>>() {
        }.getType();

        Map<String, String> headerPayload = ContextUtils.buildHeaders(null);

        // This call uses the session token and context headers rather than a URL from
        // buildRequestUrl.
        new ApiRequestClient().configureWithHeaders(0, AppSettings.sessionToken, headerPayload)
                .requestString("ConfigRequest", appConfigResponseType, callback);
    }
}
