/*
 * Returns the user's app preferences as a KSGetAppPreferenceResponse, taken from the SDK service
 * when possible and from local storage otherwise. execute first asks the offline preference
 * manager whether the stored preferences are in a dirty state. If they are, or if the network is
 * down, it answers from KSUserPreferenceUtil's stored values with no error. Otherwise it enqueues
 * a GET whose reply comes back through onResponse or onError into deliverResult. There
 * convertPreferences maps the server's id/value pairs onto a KSUserPreferenceModel and writes each
 * one to local storage. The saveToStorage flag additionally passes the model to
 * processUserPreferenceModel, on both the local and the network path.
 */
package com.dallanex.kastlesdk.services.api;

import android.text.TextUtils;

import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.common.KSServiceConstants;
import com.dallanex.kastlesdk.services.api.common.Utils;
import com.dallanex.kastlesdk.services.api.model.KSError;
import com.dallanex.kastlesdk.services.api.model.KSRequestProvider;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSGetAppPreferenceNetworkData;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSGetAppPreferenceNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.request.KSUserPreferences;
import com.dallanex.kastlesdk.services.api.model.response.KSGetAppPreferenceResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;
import com.dallanex.kastlesdk.storage.preference.KSOfflineUserPreferenceManager;
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceModel;
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceUtil;

public class KSGetAppPreferenceApi extends KSVolleyBaseNetworkAPI {

    private static final String logTag = KSGetAppPreferenceApi.class.getName();

    //Volley Request
    private KSGsonRequest<KSGetAppPreferenceNetworkResponse, Object> request;
    private KSServiceCallback callback;
    /**
     * Stays false unless the two-argument constructor is used.
     */
    private boolean saveToStorage;

    public KSGetAppPreferenceApi(KSServiceCallback callback) {

        this.callback = callback;
        String securityToken = Utils.getSecurityToken();
        // The token itself is a secret, so only its presence is logged
        KSLogger.debug(KSGetAppPreferenceApi.class,logTag, securityToken.isEmpty() ? "Security token missing" : "Security token present");
        if (!securityToken.equals("")) {
            KSRequestProvider requestProvider = new KSRequestProvider();
            requestProvider.setUrl("https://sdk.vendor.example/Sdk/api/Preferences");
            requestProvider.setHeaders(buildHeaders());
            requestProvider.setBody(null);
            requestProvider.setMethodType(KSServiceConstants.MethodType.GET);
            requestProvider.setResponseClass(KSGetAppPreferenceNetworkResponse.class);
            request = new KSGsonRequest(requestProvider,this,this);
        } else {
            // Without a token the error is delivered during construction and request stays null.
            deliverResult(Utils.buildErrorFromCode(9003), null);
        }
    }

    public KSGetAppPreferenceApi(KSServiceCallback callback, boolean saveToStorage) {
        // Delegating means the token check, and any 9003 callback, happen before the flag is
        // assigned; that error path does not read the flag.
        this(callback);
        this.saveToStorage = saveToStorage;
    }

    @Override
    protected void onError(KSError error) {
        deliverResult(error, null);
    }

    /**
     * This method executes the request calling sdk APIs
     */
    public void execute() {
        // The dirty state is checked before connectivity, so stored values are returned even while
        // online.
        if (KSOfflineUserPreferenceManager.isPreferenceDirtyState()){
            KSLogger.info(null, logTag, "Preference is working on Offline Mode due to dirty state of preference, returning preference data from app storage");
            returnLocalPreferences();
        } else if (Utils.isNetworkConnected()) {
            // With no token, an online execute returns here without any callback, while an offline
            // or dirty-state execute still returns the local data.
            if (request == null) {
                return;
            }
            request.enqueue();
        } else {
            KSLogger.info(null, logTag, "Preference is working on Offline Mode due to network unavailable, returning preference data from app storage");
            returnLocalPreferences();
        }
    }

    /**
     * The local path sets no error and does not go through convertPreferences, so the mode of
     * operation is not recomputed and nothing is rewritten from server values.
     */
    private void returnLocalPreferences() {
        KSGetAppPreferenceResponse responseObject = new KSGetAppPreferenceResponse();
        KSUserPreferenceModel preferenceModel = KSUserPreferenceUtil.getAppPreferences();
        if (saveToStorage) {
            KSUserPreferenceUtil.processUserPreferenceModel(preferenceModel);
        }
        responseObject.setData(preferenceModel);
        callback.onResponse(responseObject);
    }

    /**
     * This is the Callback answer of Customize Volley request
     * @param response
     */
    @Override
    public void onResponse(Object response) {
        super.onResponse(response);
        KSGetAppPreferenceNetworkResponse networkResponse = (KSGetAppPreferenceNetworkResponse) response;
        // The userPreferences list must also be non-null, because convertPreferences iterates it
        // without a check.
        if (networkResponse.isSuccess() && networkResponse.getData() != null && networkResponse.getData().getUserPreferences() != null) {
            deliverResult(null, networkResponse.getData());
        } else if (!TextUtils.isEmpty(networkResponse.getMessage())) {
            deliverResult(Utils.createError(9002, networkResponse.getMessage()), null);
            KSLogger.info(KSGetAppPreferenceApi.class,logTag, (networkResponse.getMessage()));
        } else {
            deliverResult(Utils.buildErrorFromCode(9002), null);
        }
    }

    private void deliverResult(KSError error, KSGetAppPreferenceNetworkData data) {
        KSGetAppPreferenceResponse responseObject = new KSGetAppPreferenceResponse();
		// saveToStorage is applied only on success; a failure delivers null data and leaves
		// storage untouched.
		if (error == null) {

            KSUserPreferenceModel preferenceModel = convertPreferences(data);
            if (saveToStorage) {
                KSUserPreferenceUtil.processUserPreferenceModel(preferenceModel);
            }
            responseObject.setData(preferenceModel);
        } else {
            responseObject.setData(null);
        }
        responseObject.setError(error);
        callback.onResponse(responseObject);
    }

    /**
     * Each recognised id sets a model field and also saves the value locally, whether or not
     * saveToStorage is set. Unknown ids fall through the switch and are ignored. If an id repeats,
     * the last value wins, both in the model and in storage.
     */
    private KSUserPreferenceModel convertPreferences(KSGetAppPreferenceNetworkData data) {
        KSUserPreferenceModel preferenceModel = new KSUserPreferenceModel();

        boolean shortModeEnable = false;
        boolean longModeEnable = false;

        for (KSUserPreferences userPreferences : data.getUserPreferences()) {
            int value = userPreferences.getValue();
            switch (userPreferences.getId()) {
                case 1:
                    boolean isEnable = false;
                    // Only a value of exactly 1 counts as enabled; 0, 2 or any other number gives
                    // false.
                    if (value == 1) {
                        isEnable = true;
                    }
                    preferenceModel.setSoundEnable(isEnable);
                    KSUserPreferenceUtil.saveSoundEnabled(isEnable);
                    break;
                case 3:
                    boolean isVibrate = false;
                    if (value == 1) {
                        isVibrate = true;
                    }
                    preferenceModel.setVibrateEnable(isVibrate);
                    KSUserPreferenceUtil.saveVibrateEnabled(isVibrate);
                    break;
                case 4:
                    preferenceModel.setUnlockDoorDistance(value);
                    KSUserPreferenceUtil.saveUnlockDoorDistance(value);
                    break;
                case 5:
                    preferenceModel.setOfficeStartTime(value);
                    KSUserPreferenceUtil.saveInTimeValues(value);
                    break;
                case 6:
                    preferenceModel.setOfficeEndTime(value);
                    KSUserPreferenceUtil.saveOutTimeValues(value);
                    break;
                case 7:
                    preferenceModel.setWorkingDays(value);
                    KSUserPreferenceUtil.saveWorkingDays(value);
                    break;
                // Ids 11 and 13 only set flags here; they are combined into a single mode after
                // the loop.
                case 11:
                    shortModeEnable = (value == 1) ? true : false;
                    break;
                case 13:
                    longModeEnable = (value == 1) ? true : false;
                    break;
            }
        }
        // The mode defaults to 1, and the short mode wins over the long mode. For example, id 11
        // with value 0 and id 13 with value 1 gives 4; both set to 1 gives 2; neither id present
        // gives 1.
        int mode = 1;
        if (shortModeEnable) {
            mode = 2;
        } else if (longModeEnable) {
            mode = 4;
        }
        KSUserPreferenceUtil.saveModeOfOperation(mode);
        // The model takes the mode read back from storage after saving, not the local variable.
        preferenceModel.setModeOfOperation(KSUserPreferenceUtil.getModeOfOperation());

        // The enterprise mode comes from KSAppPreference, not from the server reply.
        preferenceModel.setEnterpriseModeOfOperation(KSAppPreference.getEnterpriseModeOfOperation());
        return preferenceModel;
    }
}
