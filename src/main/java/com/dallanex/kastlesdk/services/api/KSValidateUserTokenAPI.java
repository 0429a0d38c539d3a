/*
 * Checks whether the stored security token is still accepted by the ValidateUserToken endpoint and
 * reports the outcome as an authorized-user response. The constructor builds a GET request with
 * headers from buildHeaders and logs only whether a token exists. validateToken sends the request
 * only when there is a non-empty token, a registered user with a PIN set, and a network
 * connection. Server replies and transport errors both end in deliverResult, which passes the
 * response to the callback.
 */
package com.dallanex.kastlesdk.services.api;

import android.text.TextUtils;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.KSServiceConstants;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSRequestProvider;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSBaseNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.response.KSAuthorizedUserResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

public class KSValidateUserTokenAPI extends KSVolleyBaseNetworkAPI {
    private static final String logTag = KSValidateUserTokenAPI.class.getName();

    private KSGsonRequest<KSBaseNetworkResponse, Void> request;
    private KSServiceCallback callback;

    public KSValidateUserTokenAPI(KSServiceCallback callback) {
        this.callback = callback;


        String token = Utils.getSecurityToken();
        // Only the presence of the token is logged, not its value.
        KSLogger.debug(KSValidateUserTokenAPI.class, logTag, TextUtils.isEmpty(token) ? "Security token missing" : "Security token present");
        KSRequestProvider<Void> requestProvider = new KSRequestProvider<>();

        requestProvider.setUrl("https://www.example-access.example/AccessSdk/api/ValidateUserToken");
        requestProvider.setHeaders(buildHeaders());
        requestProvider.setMethodType(KSServiceConstants.MethodType.GET);
        requestProvider.setResponseClass(KSBaseNetworkResponse.class);

        request = new KSGsonRequest<>(requestProvider, this, this);

    }

    @Override
    protected void onError(KSError error) {
        deliverResult(error, null);
    }

    /**
     * The order of checks matters. An empty token gives 9003 before registration is checked. A
     * registered user with a PIN but no network gives 9000. A user who is unregistered or has no
     * PIN gives 9013, even when offline.
     */
    public void validateToken() {
        if (Utils.getSecurityToken().equals("")) {
            deliverResult(Utils.buildErrorFromCode(9003), null);
        } else if(KSAppPreference.isRegisterUser()&&KSAppPreference.isPinSet()){
            if (Utils.isNetworkConnected()) {
                if (request != null) {
                    request.enqueue();
                }
            } else {
                deliverResult(Utils.buildErrorFromCode(9000), null);
            }
        }else {
            deliverResult(Utils.buildErrorFromCode(9013), null);
        }
    }

    @Override
    public void onResponse(Object response) {
        super.onResponse(response);
        KSBaseNetworkResponse baseResponse = (KSBaseNetworkResponse) response;

        // On failure the token status splits the cases. "VALID" in any letter case means the token
        // is fine but the call failed (9002); any other status, including null, gives 9009. In
        // both cases a non-empty server message replaces the default text.
        if(baseResponse.isSuccess()) {
            deliverResult(null, baseResponse.getMessage());
        } else {
            if("VALID".equalsIgnoreCase(baseResponse.getTokenStatus())) {
                if (!TextUtils.isEmpty(baseResponse.getMessage())) {
                    deliverResult(Utils.createError(9002, baseResponse.getMessage()), null);
                    KSLogger.info(KSValidateUserTokenAPI.class, logTag, baseResponse.getMessage());
                } else {
                    deliverResult(Utils.buildErrorFromCode(9002), null);
                }
            } else {
                if (!TextUtils.isEmpty(baseResponse.getMessage())) {
                    deliverResult(Utils.createError(9009, baseResponse.getMessage()), null);
                } else {
                    deliverResult(Utils.buildErrorFromCode(9009), null);
                }
            }
        }
    }

    /**
     * The success message is set directly on the response, with no data object;
     * authorized_user_success_msg is used when the server message is empty.
     */
    private void deliverResult(KSError error, String successMessage) {
        KSAuthorizedUserResponse response = new KSAuthorizedUserResponse();

        if(error == null) {
            if (TextUtils.isEmpty(successMessage)) {
                response.setSuccessMessage(DallanexManager.getInstance().getAppContext().getString(R.string.authorized_user_success_msg));
            } else {
                response.setSuccessMessage(successMessage);
            }
        } else {
            response.setError(error);
        }

        callback.onResponse(response);
    }
}
