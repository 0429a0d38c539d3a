/*
 * Fetches the app menu with a parameterless GET and passes the AppMenuResponse decoded from the
 * wrapped reply to the caller's callback.
 */
package com.dalteza.fusionapplication.data.repository;

import com.dalteza.fusionapplication.data.ApiRequest;
import com.dalteza.fusionapplication.data.ApiRequestClient;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.ServerResponseModel;
import com.dalteza.fusionapplication.data.model.response.AppMenuResponse;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class AppMenuRepository extends ApiRequest {

    public void getAppMenu(final ResponseCallback<AppMenuResponse> callback) {
        String url = buildRequestUrl(null, "getAppMenu", callback);

        // The generic argument is captured here so the reply's data is decoded as AppMenuResponse
        // and not as a plain map.
        Type type = new TypeToken<ServerResponseModel<AppMenuResponse>>() {
        }.getType();

        new ApiRequestClient()
                .configure(0, url)
                .get("getAppMenu", type, callback);
    }
}
