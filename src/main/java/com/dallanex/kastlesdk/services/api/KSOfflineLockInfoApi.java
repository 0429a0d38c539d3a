/*
 * Fetches offline lock details with an authenticated POST and passes each outcome to one
 * KSServiceCallback, wrapped in a KSOfflineLockDetailResponse. The constructor builds the
 * KSGsonRequest with this object in both listener positions, and request() enqueues it. onResponse
 * and onError then route success or failure through deliverResult. A missing token or no network
 * is reported through the same callback without any network call.
 */
package com.dallanex.kastlesdk.services.api;

import android.text.TextUtils;

import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.KSServiceConstants;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSRequestProvider;
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSOfflineLockNetworkRequest;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSOfflineLockNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSOfflineLockNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSOfflineLockDetailResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;

public class KSOfflineLockInfoApi extends KSVolleyBaseNetworkAPI {
    private static final String logTag = KSOfflineLockInfoApi.class.getCanonicalName();
    /**
     * Stays null when the constructor found no security token, and request() then returns without
     * enqueuing anything.
     */
    KSGsonRequest<KSOfflineLockNetworkResponse, KSOfflineLockNetworkRequest> networkRequest;

    /**
     * Assigned before anything else in the constructor, because deliverResult may already run
     * there when the token is missing.
     */
    KSServiceCallback callback;

    public KSOfflineLockInfoApi(KSOfflineLockNetworkRequest offlineLockNetworkRequest, KSServiceCallback callback) {
        this.callback = callback;
        String token = Utils.getSecurityToken();
        KSLogger.d(KSOfflineLockInfoApi.class, logTag, "Security token retrieved");
        // With an empty token no request is built, and code 9004 is delivered from inside the
        // constructor.
        if (!token.equals("")) {
            KSRequestProvider<KSOfflineLockNetworkRequest> ksVerifyPinRequestProvider = new KSRequestProvider<KSOfflineLockNetworkRequest>();
            ksVerifyPinRequestProvider.setUrl("https://www.sdk-host.example/SdkApi/api/OfflineLockInfo");
            ksVerifyPinRequestProvider.setHeaders(buildHeaders());
            ksVerifyPinRequestProvider.setBody(offlineLockNetworkRequest);
            ksVerifyPinRequestProvider.setMethodType(KSServiceConstants.MethodType.POST);
            // This class is what KSGsonRequest is told to produce from the reply, and it is also
            // the type onResponse casts to.
            ksVerifyPinRequestProvider.setResponseClass(KSOfflineLockNetworkResponse.class);
            // Passing this twice gives the request this object as both listeners, which is how
            // onResponse and onError get called.
            this.networkRequest = new KSGsonRequest<KSOfflineLockNetworkResponse, KSOfflineLockNetworkRequest>(ksVerifyPinRequestProvider, this, this);
        } else {
            deliverResult(Utils.buildErrorFromCode(9004), null);
        }
    }

    @Override
    protected void onError(KSError error) {
        deliverResult(error, null);
    }


    public void request() {
        // Connectivity is checked before the null test, so with no network the caller gets code
        // 9000 even when the constructor already reported 9004.
        if (Utils.isNetworkConnected()) {
            if (this.networkRequest == null) {
                return;
            }
            this.networkRequest.enqueue();
        } else {
            deliverResult(Utils.buildErrorFromCode(9000), null);
        }
    }

    @Override
    public void onResponse(Object response) {
        super.onResponse(response);
        KSOfflineLockNetworkResponse ksNetworkResponse = (KSOfflineLockNetworkResponse) response;
        // A success flag without data still counts as a failure. A server message, when present,
        // becomes the error text under code 9002; otherwise the stock 9002 error is used.
        if (ksNetworkResponse.isSuccess() && ksNetworkResponse.getData() != null) {
            deliverResult(null, ksNetworkResponse.getData());
        } else {
            if (!TextUtils.isEmpty(ksNetworkResponse.getMessage())) {
                KSError error = Utils.createError(9002, ksNetworkResponse.getMessage());
                deliverResult(error, null);
                KSLogger.i(KSOfflineLockInfoApi.class, KSOfflineLockInfoApi.logTag, ksNetworkResponse.getMessage());
            } else {
                deliverResult(Utils.buildErrorFromCode(9002), null);
            }
        }

    }

    /**
     * Builds a fresh response holding exactly one of error or data, with the other null, and calls
     * the callback on whatever thread this runs on.
     */
    private void deliverResult(KSError error, KSOfflineLockNetworkData data) {
        KSOfflineLockDetailResponse ksPinAuthResponse = new KSOfflineLockDetailResponse();
        ksPinAuthResponse.setData(data);
        ksPinAuthResponse.setError(error);
        this.callback.onResponse(ksPinAuthResponse);

    }

}
