/*
 * Registers a user with the ValidateUser endpoint and, on success, replaces the stored session
 * with the returned token and the user's details. The constructor fills gaps in the payload
 * (placeholder phone, country code, app name), keeps it as user, and builds a POST request whose
 * response and error callbacks come back to this object. execute must be called next; it checks
 * connectivity, email and phone locally before enqueuing. Local failures and server errors go
 * straight to the callback. A success first clears old data and saves the session on a worker
 * thread, then reports on the main thread.
 */
package com.dallanex.kastlesdk.services.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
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
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSValidateUserNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSValidateUserNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.request.KSValidateUser;
import com.dallanex.kastlesdk.services.api.model.response.KSValidateUserData;
import com.dallanex.kastlesdk.services.api.model.response.KSValidateUserResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

import java.util.HashMap;

public class KSValidateUserApi extends KSVolleyBaseNetworkAPI {
    private static final String logTag = KSValidateUserApi.class.getName();
    /**
     * Built once in the constructor and only enqueued by execute, so the body is fixed when the
     * object is created.
     */
    KSGsonRequest<KSValidateUserNetworkResponse, KSValidateUser> request;
    /**
     * The same object that is sent as the body, after defaults are filled in; execute validates it
     * and saveUserSession copies its contact fields.
     */
    KSValidateUser user;
    KSServiceCallback callback;

    public KSValidateUserApi(KSValidateUser requestPayload, KSServiceCallback callback) {
        super(false);

        this.callback = callback;

        KSRequestProvider<KSValidateUser> requestProvider = new KSRequestProvider<>();

        requestProvider.setUrl("https://www.example-access.example/AccessSdk/api/ValidateUser");
        String enterpriseValue = KSBLEUtil.getEnterpriseTypeString();
        // setHeaders is only called when an enterprise value exists; with null the provider gets
        // no headers here.
        if (enterpriseValue!=null) {
            HashMap<String, String> header = new HashMap<>();
            header.put("EnterpriseType", enterpriseValue);
            requestProvider.setHeaders(header);
        }

        // Defaults are applied before the payload becomes the body and is stored, so the sent
        // request and later validation both see the filled values.
        fillDefaultContact(requestPayload);
        applyApplicationName(requestPayload);

        user = requestPayload;

        requestProvider.setBody(requestPayload);
        requestProvider.setMethodType(KSServiceConstants.MethodType.POST);
        requestProvider.setResponseClass(KSValidateUserNetworkResponse.class);

        request = new KSGsonRequest<>(requestProvider, this, this);


    }

    /**
     * There are three cases. If the mobile number and country code are both empty, it sets the
     * placeholder number and "+1". If the number is the placeholder and the code is empty, it sets
     * only "+1". Anything else is left alone; for example, "5551234" with an empty code is kept
     * and judged by isValidPhoneNumber in execute.
     */
    private void fillDefaultContact(KSValidateUser requestPayload) {
        String mobileNumber = requestPayload.getMobileNumber();
        String countryCode = requestPayload.getCountryCode();
        if(TextUtils.isEmpty(mobileNumber) && TextUtils.isEmpty(countryCode)){
            requestPayload.setMobileNumber("555-555-5555");
            requestPayload.setCountryCode("+1");
        } else if ("555-555-5555".equals(mobileNumber) && TextUtils.isEmpty(countryCode)){
            requestPayload.setCountryCode("+1");
        }
    }

    public void execute() {
        Context context = DallanexManager.getInstance().getAppContext();
        // Check network connection first
        if(!Utils.isNetworkConnected()) {
            deliverResult(Utils.buildErrorFromCode(9000), null);
        } else if (!Utils.isValidEmail(user.getEmailId())) {
            deliverResult(Utils.createError(9004, context.getString(R.string.error_validation_email_id_invalid)), null);
        } else if (!Utils.isValidPhoneNumber(user.getMobileNumber(), user.getCountryCode())) {
            deliverResult(Utils.createError(9004, context.getString(R.string.error_validation_mobile_number_country_code_invalid)), null);
        } else{
            if (request != null){
                request.enqueue();
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        final KSValidateUserNetworkResponse networkResponse = (KSValidateUserNetworkResponse) response;
        // Success needs the flag and a data block; a success flag with null data falls into the
        // error branch.
        if(networkResponse.isSuccess() && networkResponse.getData() != null) {
            // Save Response data to the Sharedpreference
            // The result is delivered once the session has been saved.
            saveResponseAsync(networkResponse);
        } else {
            KSError error = null;
            // A message recognised by isNotEnabledMessage is replaced with a fixed text, any other
            // non-empty message is passed through, and an empty one uses the default text for code
            // 9002.
            if (!TextUtils.isEmpty(networkResponse.getMessage())) {
                if (KSBLEUtil.isNotEnabledMessage(networkResponse.getMessage())) {
                    error = Utils.createError(9002, "You are not enabled for Example Access services.");
                    KSLogger.info(KSValidateUserApi.class, logTag, networkResponse.getMessage());
                } else {
                    error = Utils.createError(9002, networkResponse.getMessage());
                    KSLogger.info(KSValidateUserApi.class, logTag, networkResponse.getMessage());
                }
            } else {
                error = Utils.buildErrorFromCode(9002);
            }

            // The server's error code is applied to the error whichever branch built it.
            Utils.applyErrorCode(error, networkResponse.getErrorCode());

            deliverResult(error, null);
        }
    }

    @Override
    protected void onError(KSError error) {
        deliverResult(error, null);
    }

    /**
     * Exactly one of data or error is set; a null error means success, and an empty success
     * message falls back to validate_user_success_msg.
     */
    private void deliverResult(KSError error, String successMessage) {
        KSValidateUserResponse response = new KSValidateUserResponse();

        if(error == null) {
            KSValidateUserData data = new KSValidateUserData();
            if (TextUtils.isEmpty(successMessage)) {
                data.setSuccessMessage(DallanexManager.getInstance().getAppContext().getString(R.string.validate_user_success_msg));
            } else {
                data.setSuccessMessage(successMessage);
            }
            response.setData(data);
        } else {
            response.setError(error);
        }

        callback.onResponse(response);
    }

    /**
     * The clear runs before the save so the new values are not wiped. The callback is posted to
     * the main looper only after both finish, so the caller sees success once the session is
     * stored.
     */
    private void saveResponseAsync(final KSValidateUserNetworkResponse responseObject){
        new Thread(new Runnable() {
            @Override
            public void run() {
                KSBLEUtil.logoutAndClearData();
                saveUserSession(responseObject.getData());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        deliverResult(null, responseObject.getMessage());
                    }
                });
            }
        }).start();
    }

    /**
     * Token, user type and flag come from the server data, while email, number and country code
     * come from the request payload, including any defaults from fillDefaultContact.
     */
    private void saveUserSession(KSValidateUserNetworkData data) {
        KSAppPreference.setSecurityToken(data.getSecurityToken());
        Utils.setUserType(data.getUserType());
        KSAppPreference.setUserFlag(data.getUserFlag());
        KSAppPreference.setEmailId(user.getEmailId());
        KSAppPreference.setMobileNumber(user.getMobileNumber());
        KSAppPreference.setCountryCode(user.getCountryCode());
        KSAppPreference.setRegisteredUser(true);
    }

    /**
     * Overwrites any application name the caller set with the name read from the app context.
     */
    private void applyApplicationName(KSValidateUser user) {
        user.setApplicationName(KSBLEUtil.getAppName(DallanexManager.getInstance().getAppContext()));
    }
}
