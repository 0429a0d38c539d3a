/*
 * Sends the caller's PKOC credentials request to the server as a PUT and reports the outcome
 * through one callback. The constructor builds the Volley request only when a security token is
 * stored. execute checks the token and the network again before enqueueing. The base class routes
 * server replies to onResponse and failures to onError, and both end in deliverResponse, which
 * treats a null error as success. On success the returned card detail is saved before the callback
 * runs.
 */
package com.dallanex.kastlesdk.services.api;

import android.text.TextUtils;

import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.KSServiceConstants;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSRequestProvider;
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSUpdatePKOCCredentialsRequest;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSUpdatePKOCCredentialsNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSUpdatePKOCCredentialsResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;

public class KSUpdatePKOCCredentialsAPI extends KSVolleyBaseNetworkAPI {
    private static final String logTag = KSUpdatePKOCCredentialsAPI.class.getCanonicalName();

    /**
     * Stays null when no security token existed at construction time, and in that case sendRequest
     * does nothing.
     */
    private KSGsonRequest<KSUpdatePKOCCredentialsNetworkResponse, KSUpdatePKOCCredentialsRequest> request = null;
    private KSServiceCallback callback = null;

    public KSUpdatePKOCCredentialsAPI(KSUpdatePKOCCredentialsRequest apiRequest, KSServiceCallback callback) {
        this.callback = callback;

        String securityToken = Utils.getSecurityToken();

        // The token itself is not logged, only whether one is available
        KSLogger.debug(KSUpdatePKOCCredentialsAPI.class, logTag, "Security token present: " + !securityToken.equals(""));
        if (!securityToken.equals("")) {
            KSRequestProvider<KSUpdatePKOCCredentialsRequest> requestProvider = new KSRequestProvider<>();
            requestProvider.setUrl("https://www.service.example/Sdk/api/UpdatePKOC");
            requestProvider.setHeaders(buildHeaders());
            requestProvider.setBody(apiRequest);
            requestProvider.setMethodType(KSServiceConstants.MethodType.PUT);
            requestProvider.setResponseClass(KSUpdatePKOCCredentialsNetworkResponse.class);

            request = new KSGsonRequest<>(requestProvider, this, this);
        }
    }

    /**
     * Success depends only on the error: null means success and anything else means failure. The
     * same error object is passed through so the caller can inspect it.
     */
    private void deliverResponse(KSError error) {
        KSUpdatePKOCCredentialsResponse apiResponse = new KSUpdatePKOCCredentialsResponse();
        if (error == null) apiResponse.setSuccess(true);
        else apiResponse.setSuccess(false);
        apiResponse.setError(error);

        callback.onResponse(apiResponse);
    }

    private void sendRequest() {
        if (request != null) {
            request.enqueue();
        }
    }

    @Override
    protected void onError(KSError error) {
        deliverResponse(error);
    }

    /**
     * The checks run in a fixed order, so the callback gets the first failing reason: a missing
     * token gives code 9003 before connectivity is tested, and no network gives 9000. In either
     * case no request is sent.
     */
    public void execute() {
        String securityToken = Utils.getSecurityToken();
        if (TextUtils.isEmpty(securityToken)) {
            deliverResponse(Utils.buildErrorFromCode(9003));
            return;
        }

        boolean isNetworkConnected = Utils.isNetworkConnected();
        if (!isNetworkConnected) {
            deliverResponse(Utils.buildErrorFromCode(9000));
            return;
        }

        sendRequest();
    }

    @Override
    public void onResponse(Object providerResponse) {
        super.onResponse(providerResponse);

        KSUpdatePKOCCredentialsNetworkResponse apiResponse = (KSUpdatePKOCCredentialsNetworkResponse) providerResponse;
        // A successful reply must carry data with a card detail, which is stored before the
        // callback so the caller sees the saved value.
        if (apiResponse.isSuccess()) {
            Utils.saveCardDetail(apiResponse.getData().getCardDetail());
            deliverResponse(null);
        } else if (!TextUtils.isEmpty(apiResponse.getMessage())) {
            deliverResponse(Utils.createError(9002, apiResponse.getMessage()));
            KSLogger.info(KSUpdatePKOCCredentialsAPI.class, logTag, apiResponse.getMessage());
        } else {
            deliverResponse(Utils.buildErrorFromCode(9002));
        }
    }
}
