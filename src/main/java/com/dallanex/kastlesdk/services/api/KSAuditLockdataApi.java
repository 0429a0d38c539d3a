/*
 * Posts a KSAuditLockDataRequest to the audit lock data endpoint and returns the server's data
 * string inside a KSCommonResponse. The constructor checks the security token. Without a token it
 * calls the callback with 9003 immediately and leaves request null. executeRequest checks
 * connectivity (9000) before enqueueing. onResponse maps a server failure to 9002, carrying the
 * server message when present.
 */
package com.dallanex.kastlesdk.services.api;

import android.text.TextUtils;

import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.KSServiceConstants;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSRequestProvider;
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSAuditLockDataRequest;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCommonNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSCommonResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;

public class KSAuditLockdataApi extends KSVolleyBaseNetworkAPI {
    private static final String logTag = KSAuditLockdataApi.class.getCanonicalName();

    private KSServiceCallback callback;
    private KSGsonRequest<KSCommonNetworkResponse, KSAuditLockDataRequest> request;

    public KSAuditLockdataApi(KSAuditLockDataRequest auditLockDataRequest, KSServiceCallback callback) {
        this.callback = callback;

        String securityToken = Utils.getSecurityToken();
        KSLogger.d(KSAuditLockdataApi.class, logTag, "Security token present: " + !TextUtils.isEmpty(securityToken));
        // The callback can fire before the constructor returns, so it must be ready to receive
        // results when the object is created.
        if(securityToken.equals("")) {
            deliverResponse(Utils.buildErrorFromCode(9003), null);
            return;
        }

        KSRequestProvider requestProvider = new KSRequestProvider<>();
        requestProvider.setUrl("https://www.sdkportal.example/MobileSdk/api/AuditLockData");
        requestProvider.setHeaders(buildHeaders());
        requestProvider.setBody(auditLockDataRequest);
        requestProvider.setMethodType(KSServiceConstants.MethodType.POST);
        requestProvider.setResponseClass(KSCommonNetworkResponse.class);
        request = new KSGsonRequest<>(requestProvider, KSAuditLockdataApi.this, KSAuditLockdataApi.this);
    }

    @Override
    protected void onError(KSError error) {
        deliverResponse(error, null);
    }

    /**
     * Connectivity is checked on each call, and enqueue only happens if the constructor built a
     * request.
     */
    public void executeRequest() {
        if(Utils.isNetworkConnected()) {
            if (request != null) {
                request.enqueue();
            }
        } else {
            KSError error = Utils.buildErrorFromCode(9000);
            deliverResponse(error, null);
        }
    }

    /**
     * On success the server's data string is passed through. On failure the error uses code 9002,
     * with the server message when it is non-empty.
     */
    @Override
    public void onResponse(Object response) {
        super.onResponse(response);
        KSCommonNetworkResponse commonNetworkResponse = (KSCommonNetworkResponse) response;
        if(commonNetworkResponse.isSuccess()) {
            deliverResponse(null, commonNetworkResponse.getData());
        } else {
            if(!TextUtils.isEmpty(commonNetworkResponse.getMessage())) {
                KSError error = Utils.createError(9002, commonNetworkResponse.getMessage());
                deliverResponse(error, null);
                KSLogger.i(KSAuditLockdataApi.class, logTag, commonNetworkResponse.getMessage());
            } else {
                KSError error = Utils.buildErrorFromCode(9002);
                deliverResponse(error, null);
            }
        }
    }

    /**
     * Data is null on every error path, so callers can rely on the error field to tell outcomes
     * apart.
     */
    private void deliverResponse(KSError error, String response) {
        KSCommonResponse commonResponse = new KSCommonResponse();
        commonResponse.setData(response);
        commonResponse.setError(error);

        callback.onResponse(commonResponse);
    }
}
