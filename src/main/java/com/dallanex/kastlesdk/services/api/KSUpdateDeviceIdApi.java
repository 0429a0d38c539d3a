/*
 * Sends the device's push token, taken from app preferences as the device id, to the server in a
 * POST request. The constructor builds the request once when a security token exists, and
 * otherwise reports 9003 to the callback before it returns. resend enqueues that request after a
 * network check. Server replies and network errors both end in sendResponse, which calls the
 * callback directly.
 */
package com.dallanex.kastlesdk.services.api;

import android.text.TextUtils;

import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.KSServiceConstants;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSRequestProvider;
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSUpdateDeviceIdRequest;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCommonNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSCommonResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

/**
 * The type Ks update device id api.
 */
public class KSUpdateDeviceIdApi extends KSVolleyBaseNetworkAPI {

    private static final String logTag = KSUpdateDeviceIdApi.class.getName();

    private KSServiceCallback callback;
    private KSGsonRequest<KSCommonNetworkResponse, KSUpdateDeviceIdRequest> request;

    /**
     * Instantiates a new Ks update device id api.
     *
     * @param callback the callback
     */
    public KSUpdateDeviceIdApi(KSServiceCallback callback) {
        // Set first, because the constructor's no-token branch calls it at once.
        this.callback = callback;

        String aToken = Utils.getSecurityToken();
        KSLogger.debug(KSUpdateDeviceIdApi.class, logTag,
                TextUtils.isEmpty(aToken) ? "Security token missing" : "Security token present");

        if (!aToken.equals("")) {
            KSRequestProvider requestProvider = new KSRequestProvider<>();
            requestProvider.setUrl("https://www.access-service.example/Sdk/api/UpdateDeviceId");
            requestProvider.setHeaders(buildHeaders());
            requestProvider.setBody(buildRequest());
            requestProvider.setMethodType(KSServiceConstants.MethodType.POST);
            requestProvider.setResponseClass(KSCommonNetworkResponse.class);

            this.request = new KSGsonRequest<>(requestProvider, this, this);
        } else {
            // Leaves request null, so a later resend with the network up does nothing and gives no
            // callback, while one without network still reports 9000.
            sendResponse(Utils.buildErrorFromCode(9003), null);
        }


    }


    private KSUpdateDeviceIdRequest buildRequest() {
        KSUpdateDeviceIdRequest request = new KSUpdateDeviceIdRequest();
        // Read once here; resend sends this same body, so a push token that changes later is not
        // picked up by this instance.
        request.setDeviceId(KSAppPreference.getFCMToken());
        return request;
    }


    @Override
    protected void onError(KSError error) {
        sendResponse(error, null);
    }

    /**
     * Sends the device id update request.
     */
    public void resend() {
        // The network check comes before the request check, so 9000 is reported even when no
        // request exists.
        if (!Utils.isNetworkConnected()) {
            sendResponse(Utils.buildErrorFromCode(9000), null);
        } else if (request != null) {
            request.enqueue();
        }
    }


    @Override
    public void onResponse(Object object) {
        super.onResponse(object);
        KSCommonNetworkResponse response = (KSCommonNetworkResponse) object;
        // Success passes the reply's data string as the response data; failure gives 9002 with the
        // server message, or the default text when the message is empty.
        if (response.isSuccess()) {
            sendResponse(null, response.getData());
        } else {
            if (!TextUtils.isEmpty(response.getMessage())) {
                sendResponse(Utils.createError(9002, response.getMessage()), null);
                KSLogger.info(KSUpdateDeviceIdApi.class, logTag, response.getMessage());
            } else {
                sendResponse(Utils.buildErrorFromCode(9002), null);
            }
        }
    }

    /**
     * Sends response to the callback.
     *
     * @param error   the error
     * @param message the message
     */
    private void sendResponse(KSError error, String message) {
        // On success data holds the server's data and error is null; on failure data is null and
        // error is set.
        KSCommonResponse response = new KSCommonResponse();
        response.setData(message);
        response.setError(error);
        callback.onResponse(response);
    }

}
