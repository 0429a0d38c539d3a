/*
 * Asks the SDK service to generate a temporary PIN by POSTing the stored email, mobile number,
 * country code and app name, and reports the outcome as a KSValidateUserResponse. The constructor
 * builds the request only when a security token is stored. Otherwise it reports error 9003 at once
 * and leaves request null. execute checks connectivity before enqueuing. onResponse or onError
 * then leads into deliverResult, which either fills in a success message or attaches the error.
 */
package com.dallanex.kastlesdk.services.api;

import android.text.TextUtils;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.ble.util.KSBLEUtil;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.KSServiceConstants;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSRequestProvider;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSValidateUserNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.request.KSValidateUser;
import com.dallanex.kastlesdk.services.api.model.response.KSValidateUserData;
import com.dallanex.kastlesdk.services.api.model.response.KSValidateUserResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

public class KSGenerateTempPinApi extends KSVolleyBaseNetworkAPI {

    private static final String logTag = KSGenerateTempPinApi.class.getName();

    //Volley Request
    private KSGsonRequest<KSValidateUserNetworkResponse, KSValidateUser> request;
    private KSServiceCallback callback;

    public KSGenerateTempPinApi(KSServiceCallback callback) {
        super(false);
        this.callback = callback;
        String securityToken = Utils.getSecurityToken();
        // The token itself is a secret, so only its presence is logged
        KSLogger.debug(KSGenerateTempPinApi.class,logTag, securityToken.isEmpty() ? "Security token missing" : "Security token present");
        if (!securityToken.equals("")) {
            KSRequestProvider requestProvider = new KSRequestProvider();
            requestProvider.setUrl("https://sdk.vendor.example/Sdk/api/GenerateTempPin");
            requestProvider.setHeaders(buildHeaders());
            // The body is read from preferences at construction, so values changed afterwards are
            // not sent by this instance.
            requestProvider.setBody(buildUserRequest());
            requestProvider.setMethodType(KSServiceConstants.MethodType.POST);
            requestProvider.setResponseClass(KSValidateUserNetworkResponse.class);
            request = new KSGsonRequest(requestProvider,this,this);
        } else {
            // The callback is already assigned, so this error reaches the caller during
            // construction, before execute is ever called.
            deliverResult(Utils.buildErrorFromCode(9003), null);
        }
    }

    private KSValidateUser buildUserRequest() {
        KSValidateUser request = new KSValidateUser();
        request.setEmailId(KSAppPreference.getEmailId());
        request.setMobileNumber(KSAppPreference.getMobileNumber());
        request.setCountryCode(KSAppPreference.getCountryCode());
        request.setApplicationName(KSBLEUtil.getAppName(DallanexManager.getInstance().getAppContext()));
        return request;
    }

    @Override
    protected void onError(KSError error) {
        deliverResult(error, null);
    }

    /**
     * This method executes the request calling sdk APIs
     */
    public void execute() {
        if (Utils.isNetworkConnected()) {

            // request is null only after a missing token, whose error was already delivered by the
            // constructor, so an online execute then returns without a callback; an offline
            // execute still delivers a second error, 9000.
            if (request == null) {
                return;
            }
            request.enqueue();
        } else {
            deliverResult(Utils.buildErrorFromCode(9000), null);
        }
    }

    /**
     * This is the Callback answer of Customize Volley request
     * @param response
     */
    @Override
    public void onResponse(Object response) {
        super.onResponse(response);
        KSValidateUserNetworkResponse networkResponse = (KSValidateUserNetworkResponse) response;
        if (networkResponse.isSuccess() && networkResponse.getData() != null) {
            // Only the server's message is passed on; the data object only has to be non-null. An
            // empty message is replaced by the default success string in deliverResult.
            deliverResult(null, networkResponse.getMessage());
        } else {
            KSError error ;
            if (!TextUtils.isEmpty(networkResponse.getMessage())) {
                error = Utils.createError(9002, networkResponse.getMessage());
                KSLogger.info(KSGenerateTempPinApi.class,logTag, (networkResponse.getMessage()));
            }else{
                error = Utils.buildErrorFromCode(9002);
            }
            // The server's own error code is merged in through Utils.applyErrorCode after the
            // description has been chosen.
            Utils.applyErrorCode(error,networkResponse.getErrorCode());
            deliverResult(error, null);
        }
    }

    /**
     * The error is set on the response in both branches, so a success response carries a null
     * error and a failure response carries null data. For example, a success with an empty message
     * yields the validate_user_success_msg resource text.
     */
    private void deliverResult(KSError error, String message) {
        KSValidateUserResponse responseObject = new KSValidateUserResponse();
		if (error == null) {
            KSValidateUserData responseData = new KSValidateUserData();
            if(TextUtils.isEmpty(message)){
                responseData.setSuccessMessage(DallanexManager.getInstance().getAppContext().getString(R.string.validate_user_success_msg));
            }else{
                responseData.setSuccessMessage(message);
            }
            responseObject.setData(responseData);
        } else {
            responseObject.setData(null);
        }
        responseObject.setError(error);
        callback.onResponse(responseObject);
    }
}
