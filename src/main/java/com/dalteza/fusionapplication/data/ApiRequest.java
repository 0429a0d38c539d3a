/*
 * Turns a map of request parameters into a full API URL. Gson serialises the map to a JSON tree,
 * which is URL-encoded and attached as a single payload query parameter after the base URL and the
 * action path. Subclasses call buildRequestUrl, which runs toJsonPayload and then buildUrl, and
 * replaces spaces on older Android versions.
 */
package com.dalteza.fusionapplication.data;

import android.net.Uri;
import android.os.Build;

import com.dalteza.fusionapplication.common.consts.AppConsts;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Map;

import com.dalteza.fusionapplication.data.model.ErrorResponse;

/**
 * Superclass containing helper methods for building API request URLs
 */
public class ApiRequest
{
    /**
     * One Gson instance shared by every request built through this class.
     */
    private static final Gson gson = new Gson();

    /**
     * Build the URL of the Resource/object
     */
    private String buildUrl(String extendUrl,
                            JsonElement payload)
    {
        // With no payload the result is the base URL plus the action. The map {"a":"b c"} adds
        // ?payload=%7B%22a%22%3A%22b%20c%22%7D, because Uri.encode escapes the braces, quotes,
        // colon and space.
        String apiUrl;

        if(payload == null)
        {
            apiUrl = AppConsts.apiUrl + extendUrl;
        }
        else
        {
            // The JSON text is URL-encoded before it is appended as the payload parameter.
            apiUrl = AppConsts.apiUrl + extendUrl + "?payload=" + Uri.encode(payload.toString());
        }

        return apiUrl;
    }

    /**
     * Convert request data into a Json payload
     *
     * @param  action request action
     *
     * @return Json payload
     */
    protected <T> JsonElement toJsonPayload(Map<?, ?> callData,
                                              String action,
                                              ResponseCallback<T>
                                                      callback)
    {
        JsonElement payloadJson;

        // A null or empty map leaves this null, so no payload parameter is added.
        payloadJson = null;

        try
        {
            if(callData != null && callData.size() > 0)
            {
                payloadJson = gson.toJsonTree(callData);
            }
        }
        catch(Exception e)
        {
            // A serialisation failure reports ERROR_PARSE through the callback and still returns
            // null, so the caller goes on to build a URL without a payload.
            callback.onError(new ErrorResponse(ErrorType.ERROR_PARSE.getNumVal(),
                                               "Action: " + action + " Json parse exception"));
        }

        return payloadJson;
    }

    protected <T> String buildRequestUrl(Map<String, ?> reqPayload,
                                         String action,
                                         ResponseCallback<T> callback)
    {
        String url;

        JsonElement data;
        data = toJsonPayload(reqPayload,
                                   action,
                                   callback);
        url = buildUrl(action,
                       data);

        // On API level 23 and below, any literal spaces still left in the URL, such as in the base
        // or the action, become %20; the payload part is already encoded.
        if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.M)
        {
            url = url.replaceAll(" ",
                                 "%20");
        }
        return url;
    }
}
