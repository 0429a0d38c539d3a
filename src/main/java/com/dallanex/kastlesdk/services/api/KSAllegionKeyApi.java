/*
 * Sends a KSAllegionKeyRequest as a POST to the vendor AllegionKey endpoint and reports the
 * outcome to a callback as a KSAllegionkeyResponse. The constructor builds the request only when a
 * security token exists; otherwise it reports error 9004 at once. sendRequest then enqueues the
 * request when the network is connected, or reports error 9000. A success with data passes the
 * data through, a failed or empty server reply maps to 9002, and transport errors are forwarded
 * unchanged.
 */
package com.dallanex.kastlesdk.services.api;

import android.text.TextUtils;

import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.KSServiceConstants;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSRequestProvider;
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSAllegionKeyRequest;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSAllegionKeyNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSAllegionKeyResponseData;
import com.dallanex.kastlesdk.services.api.model.response.KSAllegionkeyResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;

public class KSAllegionKeyApi extends KSVolleyBaseNetworkAPI {

    private static final String logTag = KSAllegionKeyApi.class.getCanonicalName();
    /**
     * This is null when no token was available at construction.
     */
    KSGsonRequest<KSAllegionKeyNetworkResponse, KSAllegionKeyRequest> request;
    KSServiceCallback callback;

    public KSAllegionKeyApi(KSAllegionKeyRequest requestBody, KSServiceCallback callback) {
        this.callback = callback;

        String jwt = Utils.getSecurityToken();
        KSLogger.d(KSAllegionKeyApi.class, logTag,
                TextUtils.isEmpty(jwt) ? "Security token not available" : "Security token available");

        if (!jwt.equals("")) {
            final KSRequestProvider requestProvider = new KSRequestProvider<>();
            requestProvider.setUrl("https://www.vendor.example/VendorSdk/api/AllegionKey");
            requestProvider.setHeaders(buildHeaders());
            requestProvider.setBody(requestBody);
            requestProvider.setMethodType(KSServiceConstants.MethodType.POST);
            requestProvider.setResponseClass(KSAllegionKeyNetworkResponse.class);
            request = new KSGsonRequest<>(requestProvider, this, this);
        } else {
            // The callback fires inside the constructor, before the caller holds the object.
            deliverResult(Utils.buildErrorFromCode(9004), null);
        }
    }

    @Override
    protected void onError(KSError error) {
        deliverResult(error, null);
    }

    public void sendRequest() {
        if (Utils.isNetworkConnected()) {
            // A null request means the constructor already reported 9004, so returning here avoids
            // sending a second response.
            if (request == null) {
                return;
            }
            request.enqueue();
        } else {
            deliverResult(Utils.buildErrorFromCode(9000), null);
        }
    }

    @Override
    public void onResponse(Object response) {
        super.onResponse(response);

        KSAllegionKeyNetworkResponse data = (KSAllegionKeyNetworkResponse) response;
        // Success needs both the success flag and non-null data; a success flag with no data falls
        // through to the 9002 branch.
        if (data.isSuccess() && data.getData() != null) {
            deliverResult(null, data.getData());
        } else {
            // The server's message, when present, becomes the error description, and the default
            // 9002 error is used otherwise.
            if (!TextUtils.isEmpty(data.getMessage())) {
                deliverResult(Utils.createError(9002, data.getMessage()), null);
                KSLogger.i(KSAllegionKeyApi.class, logTag, data.getMessage());
            } else {
                deliverResult(Utils.buildErrorFromCode(9002), null);
            }
        }
    }

    /**
     * Callers pass either an error or data, so each response carries exactly one of them.
     */
    private void deliverResult(KSError error, KSAllegionKeyResponseData data) {
        KSAllegionkeyResponse kyresponse = new KSAllegionkeyResponse();
        kyresponse.setData(data);
        kyresponse.setError(error);
        callback.onResponse(kyresponse);
    }
}
