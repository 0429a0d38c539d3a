/*
 * Fetches the list of non-BLE readers from the SDK service with a GET request and passes the
 * result to a KSServiceCallback as a KSNonBleReadersResponse. The constructor builds the request
 * only when a security token is stored. Otherwise it reports error 9003 at once and leaves request
 * null. execute checks connectivity and then enqueues. The reply returns through onResponse or
 * onError, and both end in deliverResult, which copies data and error onto the response unchanged.
 */
package com.dallanex.kastlesdk.services.api;

import android.text.TextUtils;

import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.KSServiceConstants;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSRequestProvider;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSNonBleReadersNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSNonBleReadersNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSNonBleReadersResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;

public class KSNonBleReadersApi extends KSVolleyBaseNetworkAPI {

    private static final String logTag = KSNonBleReadersApi.class.getName();

    //Volley Request
    private KSGsonRequest<KSNonBleReadersNetworkResponse, Object> request;
    private KSServiceCallback callback;

    public KSNonBleReadersApi(KSServiceCallback callback) {

        this.callback = callback;
        String securityToken = Utils.getSecurityToken();
        // The token itself is a secret, so only its presence is logged
        KSLogger.debug(KSNonBleReadersApi.class,logTag, securityToken.isEmpty() ? "Security token missing" : "Security token present");
        if (!securityToken.equals("")) {
            KSRequestProvider requestProvider = new KSRequestProvider();
            requestProvider.setUrl("https://sdk.vendor.example/Sdk/api/NonBleReaders");
            // No body is set for this GET, and the headers are fixed when the object is
            // constructed.
            requestProvider.setHeaders(buildHeaders());
            requestProvider.setMethodType(KSServiceConstants.MethodType.GET);
            requestProvider.setResponseClass(KSNonBleReadersNetworkResponse.class);
            request = new KSGsonRequest(requestProvider,this,this);
        } else {
            deliverResult(Utils.buildErrorFromCode(9003), null);
        }
    }

    @Override
    protected void onError(KSError error) {
        deliverResult(error, null);
    }

    /**
     * This method executes the request calling sdk APIs
     */
    public void execute() {
        if (Utils.isNetworkConnected()) {

            // request is null only after a missing token, whose error was already delivered by the
            // constructor, so an online execute then reports nothing more.
            if (request == null) {
                return;
            }
            request.enqueue();
        } else {
            deliverResult(Utils.buildErrorFromCode(9000), null);
        }
    }

    /**
     * This is the Callback answer of Customize Volley request
     * @param response
     */
    @Override
    public void onResponse(Object response) {
        super.onResponse(response);
        KSNonBleReadersNetworkResponse networkResponse = (KSNonBleReadersNetworkResponse) response;
        // A success flag without data counts as a failure and falls through to the message-based
        // or default 9002 error.
        if (networkResponse.isSuccess() && networkResponse.getData() != null) {
            deliverResult(null, networkResponse.getData());
        } else if (!TextUtils.isEmpty(networkResponse.getMessage())) {
            // The server's message becomes the error description, and it is logged only after the
            // callback has run.
            deliverResult(Utils.createError(9002, networkResponse.getMessage()), null);
            KSLogger.info(KSNonBleReadersApi.class,logTag, (networkResponse.getMessage()));
        } else {
            deliverResult(Utils.buildErrorFromCode(9002), null);
        }
    }

    /**
     * Data and error are copied as given; every caller passes null for one of them, so a response
     * carries either data or an error.
     */
    private void deliverResult(KSError error, KSNonBleReadersNetworkData data) {
        KSNonBleReadersResponse responseObject = new KSNonBleReadersResponse();
        responseObject.setData(data);
        responseObject.setError(error);
        callback.onResponse(responseObject);
    }
}
