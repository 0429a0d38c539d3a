// Stand-in for the HID-Origo-style mobile keys SDK (outside code, not served by any registry): only the members the app calls.
package com.selbevia.origo.network;

import com.selbevia.origo.network.apiendpoint.LinkEndpoint;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Sends the SDK's requests to the key server. */
public final class ApiClient {
    private static final ApiClient INSTANCE = new ApiClient();

    private final OkHttpClient mClient = new OkHttpClient();

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    public void execute(LinkEndpoint endpoint, Callback callback) {
        mClient.newCall(new Request.Builder().url(endpoint.getLink()).get().build()).enqueue(callback);
    }
}
