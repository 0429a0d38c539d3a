/*
 * Posts a health attestation questionnaire model to the portal and reports the outcome to the
 * callback as a KSAttestHealthStatusResponse. The constructor builds the Volley request only when
 * a security token exists. submit checks the token and then connectivity before enqueueing. The
 * network result arrives in onResponse or onError, and every path ends in deliverResult. On
 * success, deliverResult also stores a timestamped JSON copy of the model in preferences.
 */
package com.dallanex.kastlesdk.services.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.KSServiceConstants;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSRequestProvider;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCommonNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.request.KSAttestHealthModel;
import com.dallanex.kastlesdk.services.api.model.response.KSAttestHealthStatusResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

import java.util.Date;

public class KSAttestHealthStatusAPI extends KSVolleyBaseNetworkAPI {
    private static final String logTag = KSAttestHealthStatusAPI.class.getCanonicalName();
    /**
     * Kept so deliverResult can save it after a successful submission.
     */
    private KSAttestHealthModel model;
    private KSServiceCallback callback;
    /**
     * Stays null when the constructor finds no token; submit then reports 9003 before it would be
     * used.
     */
    private KSGsonRequest<KSCommonNetworkResponse, KSAttestHealthModel> request;

    public KSAttestHealthStatusAPI(KSAttestHealthModel model, KSServiceCallback callback) {
        this.callback = callback;
        this.model = model;

        String securityToken = Utils.getSecurityToken();
        KSLogger.d(KSAttestHealthStatusAPI.class, logTag, "Security token present: " + !TextUtils.isEmpty(securityToken));
        if(!securityToken.equals("")) {
            KSRequestProvider requestProvider = new KSRequestProvider<>();
            requestProvider.setUrl("https://www.sdkportal.example/MobileSdk/api/SetQuestionnaireResponse");
            requestProvider.setHeaders(buildHeaders());
            requestProvider.setBody(model);
            requestProvider.setMethodType(KSServiceConstants.MethodType.POST);
            requestProvider.setResponseClass(KSCommonNetworkResponse.class);
            request = new KSGsonRequest<>(requestProvider, KSAttestHealthStatusAPI.this, KSAttestHealthStatusAPI.this);
        }
    }

    @Override
    protected void onError(KSError error) {
        deliverResult(error);
    }

    /**
     * Checks run in order: missing token gives 9003, then no network gives 9000, and only
     * otherwise is the request enqueued. The token is read again here rather than taken from
     * construction time.
     */
    public void submit() {
        if(TextUtils.isEmpty(Utils.getSecurityToken())) {
            KSError error = Utils.buildErrorFromCode(9003);
            deliverResult(error);
        } else if(Utils.isNetworkConnected()) {
            executeRequest();
        } else {
            KSError error = Utils.buildErrorFromCode(9000);
            deliverResult(error);
        }
    }

    private void executeRequest() {
        if(request != null)
            request.enqueue();
    }

    /**
     * The base class handles the response first. A failed response becomes 9002, using the server
     * message when it has one, and the server's own error code is then applied onto that error.
     */
    @Override
    public void onResponse(Object response) {
        super.onResponse(response);
        KSCommonNetworkResponse commonNetworkResponse = (KSCommonNetworkResponse) response;
        if(commonNetworkResponse.isSuccess()) {
            deliverResult(null);
        } else {
            KSError error;
            if(!TextUtils.isEmpty(commonNetworkResponse.getMessage())) {
                error = Utils.createError(9002, commonNetworkResponse.getMessage());
                KSLogger.i(KSAttestHealthStatusAPI.class, logTag, commonNetworkResponse.getMessage());
            } else {
                error = Utils.buildErrorFromCode(9002);
            }
            Utils.applyErrorCode(error, commonNetworkResponse.getErrorCode());
            deliverResult(error);
        }
    }

    /**
     * Single exit for every outcome, so the callback is invoked once per result. The success
     * message comes from string resources and needs the app context.
     */
    private void deliverResult(KSError error) {
        KSAttestHealthStatusResponse response = new KSAttestHealthStatusResponse();
        if(error == null) {
            response.setSuccess(true);
            response.setSuccessMessage(DallanexManager.getInstance().getAppContext().getString(R.string.attest_health_status_success_msg));
            saveStatus(model);
        } else {
            response.setSuccess(false);
        }
        response.setError(error);

        callback.onResponse(response);
    }

    /**
     * Stores the local Date.toString text, " - ", then the Gson JSON of the model, replacing any
     * earlier stored status.
     */
    private void saveStatus(KSAttestHealthModel model) {
        Gson gson = new Gson();
        String modelJson = gson.toJson(model);

        String statusStr = new Date().toString() + " - " + modelJson;
        KSAppPreference.setAttestHealthStatusCurrentStatus(statusStr);
    }
}
