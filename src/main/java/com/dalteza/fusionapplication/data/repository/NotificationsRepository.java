/*
 * Registers the device's push token with the server by posting it in a JSON body and passing the
 * server's reply, typed as a String, to the callback.
 */
package com.dalteza.fusionapplication.data.repository;

import com.dalteza.fusionapplication.data.ApiRequest;
import com.dalteza.fusionapplication.data.ApiRequestClient;
import com.dalteza.fusionapplication.data.ResponseCallback;
import com.dalteza.fusionapplication.data.ServerResponseModel;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class NotificationsRepository extends ApiRequest {

    /**
     * The URL gets no parameters; the token travels only in the payload built by toJsonPayload.
     */
    public void setNotificationsKey(String firebaseToken, ResponseCallback<String> callback) {
        Type setNotificationTokenResponseType = new TypeToken<ServerResponseModel<String>>() {}.getType();

        Map<String, Object> params = new HashMap<>();
        // The key "firebase_token" must match what the server reads; a null token is still put
        // into the map under that key.
        params.put("firebase_token", firebaseToken);

        String url = buildRequestUrl(null, "setNotificationsKey", callback);
        JsonElement payload = toJsonPayload(params, "setNotificationsKey", callback);

        new ApiRequestClient().configure(1, url)
                .postJson("setNotificationsKey", setNotificationTokenResponseType, payload, callback);
    }
}
