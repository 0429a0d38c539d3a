/*
 * Sends a remote unlock request for one reader. The body combines the reader id and designator
 * from KSRemoteUnlock with user identity fields read from preferences. Unlike the other API
 * classes here, the constructor always builds the request, and submit is the public entry point
 * that checks the token and network. Success reports null data, so callers detect it only by a
 * null error. Server failures become 9002.
 */
package com.dallanex.kastlesdk.services.api;

import android.text.TextUtils;

import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.KSServiceConstants;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSRequestProvider;
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSRemoteUnlockNetworkRequest;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSRemoteUnlockNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.request.KSRemoteUnlock;
import com.dallanex.kastlesdk.services.api.model.response.KSRemoteUnlockResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

public class KSBLEReliableRemoteUnlockAPI extends KSVolleyBaseNetworkAPI {

    private static final String logTag = KSBLEReliableRemoteUnlockAPI.class.getCanonicalName();

    private final KSServiceCallback callback;
    /**
     * Always assigned in the constructor, whatever the token state, and never replaced.
     */
    private final KSGsonRequest<KSRemoteUnlockNetworkResponse, KSRemoteUnlockNetworkRequest> request;

    public KSBLEReliableRemoteUnlockAPI(KSRemoteUnlock model, KSServiceCallback callback) {
        this.callback = callback;

        String securityToken = Utils.getSecurityToken();
        KSLogger.d(KSBLEReliableRemoteUnlockAPI.class, logTag, "Security token present: " + !TextUtils.isEmpty(securityToken));

        // The request is built even without a token; submit decides later whether it is sent.
        KSRequestProvider requestProvider = new KSRequestProvider<>();
        requestProvider.setUrl("https://www.sdkportal.example/MobileSdk/api/RemoteUnlock");
        requestProvider.setHeaders(buildHeaders());
        requestProvider.setBody(buildRequest(model));
        requestProvider.setMethodType(KSServiceConstants.MethodType.POST);
        requestProvider.setResponseClass(KSRemoteUnlockNetworkResponse.class);
        request = new KSGsonRequest<>(requestProvider, KSBLEReliableRemoteUnlockAPI.this, KSBLEReliableRemoteUnlockAPI.this);
    }

    private void executeRequest() {
        if(request != null)
            request.enqueue();
    }

    @Override
    protected void onError(KSError error) {
        deliverResponse(error, null);
    }

    /**
     * Checks run in order: no token gives 9003, then no network gives 9000, otherwise the request
     * is enqueued. The token is read again here, so a token that appears after construction still
     * allows sending.
     */
    public void submit() {
        String securityToken = Utils.getSecurityToken();
        KSLogger.d(KSBLEReliableRemoteUnlockAPI.class, logTag, "Security token present: " + !TextUtils.isEmpty(securityToken));

        if(securityToken.equals("")) {
            //There is no security token
            deliverResponse(Utils.buildErrorFromCode(9003), null);
        } else if(Utils.isNetworkConnected()) {
            executeRequest();
        } else {
            deliverResponse(Utils.buildErrorFromCode(9000), null);
        }
    }

    /**
     * Success carries no payload, so the callback receives null data with a null error.
     */
    @Override
    public void onResponse(Object response) {
        super.onResponse(response);

        KSRemoteUnlockNetworkResponse unlockResponse = (KSRemoteUnlockNetworkResponse) response;
        if (unlockResponse.isSuccess()) {
            deliverResponse(null, null);
        } else {
            if (!TextUtils.isEmpty(unlockResponse.getMessage())) {
                KSError error = Utils.createError(9002, unlockResponse.getMessage());
                deliverResponse(error, null);
                KSLogger.i(KSBLEReliableRemoteUnlockAPI.class, logTag, unlockResponse.getMessage());
            } else {
                KSError error = Utils.buildErrorFromCode(9002);
                deliverResponse(error, null);
            }
        }
    }

    /**
     * Every outcome ends here, so the callback gets exactly one KSRemoteUnlockResponse per result.
     */
    private void deliverResponse(KSError error, Object response) {
        KSRemoteUnlockResponse firmwareResponse = new KSRemoteUnlockResponse();
        firmwareResponse.setData(response);
        firmwareResponse.setError(error);
        callback.onResponse(firmwareResponse);
    }

    /**
     * Name, external number and card id are read from preferences when the object is constructed;
     * later changes to them are not reflected in this request.
     */
    private KSRemoteUnlockNetworkRequest buildRequest(KSRemoteUnlock unlock) {
        KSRemoteUnlockNetworkRequest request = new KSRemoteUnlockNetworkRequest();
        request.setReaderId(unlock.getReaderId());
        request.setReaderDesignator(unlock.getReaderDesignator());
        request.setFirstName(KSAppPreference.getFirstName());
        request.setLastName(KSAppPreference.getLastName());
        request.setExternalNumber(KSAppPreference.getExternalNumber());
        request.setCardId(KSAppPreference.getCardId());
        return request;
    }
}
