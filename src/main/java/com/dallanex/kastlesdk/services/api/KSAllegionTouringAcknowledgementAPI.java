/*
 * Sends a POST acknowledgment of an Allegion lock tour, built from the caller's model, and reports
 * success or failure through a KSServiceCallback as a KSAllegionTourAcknowledgeResponse. The
 * request is built in the constructor; execute checks the token and connectivity before enqueueing
 * it, and the Volley base class then calls onResponse or onError. On success the response carries
 * the lock serial number from the request model; on failure it carries a KSError.
 */
package com.dallanex.kastlesdk.services.api;

import android.text.TextUtils;

import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.KSServiceConstants;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSRequestProvider;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCommonNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.request.KSAllegionTourAcknowledgementModel;
import com.dallanex.kastlesdk.services.api.model.response.KSAllegionTourAcknowledgeResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;

public class KSAllegionTouringAcknowledgementAPI extends KSVolleyBaseNetworkAPI {

    private static final String TAG = KSAllegionTouringAcknowledgementAPI.class.getCanonicalName();
    private KSServiceCallback callback;
    private KSGsonRequest<KSCommonNetworkResponse, KSAllegionTourAcknowledgementModel> request;
    /**
     * Kept so that a successful reply can be labelled with the lock serial number that was sent.
     */
    private KSAllegionTourAcknowledgementModel model;

    public KSAllegionTouringAcknowledgementAPI(KSAllegionTourAcknowledgementModel requestModel, KSServiceCallback callback) {
        this.callback = callback;
        model = requestModel;
        KSRequestProvider<KSAllegionTourAcknowledgementModel> requestProvider = new KSRequestProvider<>();
        requestProvider.setUrl("https://sdk.example/api/AllegionLockTourAcknowledgment");
        requestProvider.setHeaders(buildHeaders());
        requestProvider.setBody(requestModel);
        requestProvider.setMethodType(KSServiceConstants.MethodType.POST);
        requestProvider.setResponseClass(KSCommonNetworkResponse.class);
        request = new KSGsonRequest<>(requestProvider, this, this);
    }

    @Override
    protected void onError(KSError error) {
        deliverResponse(error);
    }

    public void execute() {
        // TextUtils.isEmpty treats a null token the same as an empty one, so both give error 9003
        // before the network check, which gives 9000.
        if (TextUtils.isEmpty(Utils.getSecurityToken())) {
            deliverResponse(Utils.buildErrorFromCode(9003));
        }
        else if (!Utils.isNetworkConnected()) {
            deliverResponse(Utils.buildErrorFromCode(9000));
        }
        else if (request != null)  {
            request.enqueue();
        }
    }

    @Override
    public void onResponse(Object response) {
        super.onResponse(response);
        KSCommonNetworkResponse allegionLockTourNetworkResponse = (KSCommonNetworkResponse)response;

        // Only the success flag is checked on this path; nothing else in the common response is
        // read.
        if (allegionLockTourNetworkResponse.isSuccess()) {
            //Data Received
            deliverResponse(null);
        }
        else {
            KSError error;
            if (!TextUtils.isEmpty(allegionLockTourNetworkResponse.getMessage())) {
                //Err received
                error = Utils.createError(9002, allegionLockTourNetworkResponse.getMessage());
                KSLogger.info(KSAllegionTouringAcknowledgementAPI.class, TAG, allegionLockTourNetworkResponse.getMessage());
            }
            else {
                //Err received
                error = Utils.buildErrorFromCode(9002);
            }
            // The server's error code is passed to Utils.applyErrorCode together with the 9002
            // error built above before delivery.
            Utils.applyErrorCode(error, allegionLockTourNetworkResponse.getErrorCode());
            deliverResponse(error);
        }
    }

    private void deliverResponse(KSError error) {
        KSAllegionTourAcknowledgeResponse response = new KSAllegionTourAcknowledgeResponse();
        if (error == null) {
            // The reader serial number in the reply is the lock serial number from the request
            // model, not a value returned by the server.
            response.setReaderSerialNumber(model.getLockSerialNumber());
            response.setSuccess(true);
        }
        else {
            response.setSuccess(false);
            response.setError(error);
        }
        callback.onResponse(response);
    }
}
