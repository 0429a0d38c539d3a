/*
 * Sends one POST request to the Allegion lock tour endpoint and reports the outcome through a
 * KSServiceCallback as a KSAllegionLockTourResponse that carries either data or a KSError. The
 * constructor reads the security token and builds the Gson request only when that token is
 * non-empty; otherwise it reports an error at once. execute then checks connectivity and enqueues
 * the request, and the Volley base class calls back into onResponse or onError. Every path ends in
 * deliverResult, which wraps the error or data and invokes the callback.
 */
package com.dallanex.kastlesdk.services.api;

import android.text.TextUtils;

import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.KSServiceConstants;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSRequestProvider;
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSAllegionLockTourRequest;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSAllegionLockTourNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSAllegionLockTourResponseData;
import com.dallanex.kastlesdk.services.api.model.response.KSAllegionLockTourResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;

@Deprecated
public class KSAllegionLockTourApi extends KSVolleyBaseNetworkAPI {

    private static final String TAG = KSAllegionLockTourApi.class.getCanonicalName();
    KSServiceCallback callback;
    KSGsonRequest<KSAllegionLockTourNetworkResponse, KSAllegionLockTourRequest> request;

    public KSAllegionLockTourApi(KSAllegionLockTourRequest model, KSServiceCallback callback) {
        this.callback = callback;

        String token = Utils.getSecurityToken();
        KSLogger.debug(KSAllegionLockTourApi.class, TAG, "Token present: " + !TextUtils.isEmpty(token));

        // With an empty token no request is built, and the callback fires with error code 9004
        // from inside the constructor, before the caller holds the object; request stays null.
        if (!token.equals("")) {
            KSRequestProvider<KSAllegionLockTourRequest> requestProvider = new KSRequestProvider<>();
            requestProvider.setUrl("https://sdk.example/api/AllegionLockTour");
            requestProvider.setHeaders(buildHeaders());
            requestProvider.setBody(model);
            requestProvider.setMethodType(KSServiceConstants.MethodType.POST);
            requestProvider.setResponseClass(KSAllegionLockTourNetworkResponse.class);
            request = new KSGsonRequest<>(requestProvider, this, this);
        }
        else {
            deliverResult(Utils.buildErrorFromCode(9004), null);
        }
    }

    @Override
    protected void onError(KSError error) {
        deliverResult(error, null);
    }

    public void execute() {

        if (Utils.isNetworkConnected()) {
            // request is null only when the constructor has already reported the missing-token
            // error, so returning here avoids a second callback for the same failure.
            if (request == null) {
                return;
            }
            request.enqueue();
        }
        else {
            deliverResult(Utils.buildErrorFromCode(9000), null);
        }
    }

    @Override
    public void onResponse(Object response) {
        super.onResponse(response);
        // The cast relies on the response class set on the request provider in the constructor.
        KSAllegionLockTourNetworkResponse allegionLockTourNetworkResponse = (KSAllegionLockTourNetworkResponse)response;

        // Success needs both the success flag and non-null data, so a successful reply without
        // data is reported as error 9002.
        if (allegionLockTourNetworkResponse.isSuccess() && allegionLockTourNetworkResponse.getData() != null) {

            //Data Received
            deliverResult(null, allegionLockTourNetworkResponse.getData());
        }
        else {
            if (!TextUtils.isEmpty(allegionLockTourNetworkResponse.getMessage())) {
                //Err received
                deliverResult(Utils.createError(9002, allegionLockTourNetworkResponse.getMessage()), null);
                KSLogger.info(KSAllegionLockTourApi.class, TAG, allegionLockTourNetworkResponse.getMessage());
            }
            else {
                //Err received
                deliverResult(Utils.buildErrorFromCode(9002), null);
            }
        }
    }

    /**
     * Each caller passes null for one of the two arguments, so the response carries either data or
     * an error.
     */
    private void deliverResult(KSError error, KSAllegionLockTourResponseData data) {
        KSAllegionLockTourResponse allegionLockTourResponse = new KSAllegionLockTourResponse();
        allegionLockTourResponse.setData(data);
        allegionLockTourResponse.setError(error);
        callback.onResponse(allegionLockTourResponse);
    }
}
