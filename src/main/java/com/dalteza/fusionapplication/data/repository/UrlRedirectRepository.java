/*
 * Resolves a redirect for a location string: the location goes into the map passed to
 * buildRequestUrl for the "urlRedirect" endpoint, and a new client sends it with get, with
 * configure given 0. The callback receives UrlRedirectResponse wrapped in ServerResponseModel.
 */
package com.dalteza.fusionapplication.data.repository;

import com.dalteza.fusionapplication.data.ApiRequest;
import com.dalteza.fusionapplication.data.ApiRequestClient;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.ServerResponseModel;
import com.dalteza.fusionapplication.data.model.response.urlredirect.UrlRedirectResponse;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class UrlRedirectRepository extends ApiRequest {

    /**
     * There is no body; the only input is the location, sent under the "location" key.
     */
    public void getUrlRedirect(String urlLocation, ResponseCallback<UrlRedirectResponse> callback) {
        Type urlRedirectResponseType = new TypeToken<ServerResponseModel<UrlRedirectResponse>>() {}.getType();

        Map<String, Object> params = new HashMap<>();
        // A null location is still put into the map under "location"; any handling of null is left
        // to buildRequestUrl.
        params.put("location", urlLocation);

        String url = buildRequestUrl(params, "urlRedirect", callback);

        new ApiRequestClient().configure(0, url)
                .get("urlRedirect", urlRedirectResponseType, callback);
    }
}
