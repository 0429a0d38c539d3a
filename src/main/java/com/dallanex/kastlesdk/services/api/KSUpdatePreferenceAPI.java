/*
 * Saves the user's app preferences on the server with a POST and writes the same values to local
 * storage only after the server accepts them. The constructor turns the preference model into a
 * list of id, value and name entries kept in the preferences field. execute checks the token and
 * the network before enqueueing. Server replies reach onResponse and transport errors reach
 * onError, and every path ends in deliverResult, which calls the callback once. On success
 * deliverResult replays the list through applyLocally, so local storage changes only when the
 * server accepted the list that was sent.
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
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSSaveAppPreferencesRequest;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSSetPreferenceNetworkResponse;
import com.dallanex.kastlesdk.services.api.model.request.KSUserPreferences;
import com.dallanex.kastlesdk.services.api.model.response.KSPreferenceSettingData;
import com.dallanex.kastlesdk.services.api.model.response.KSPreferenceSettingResponse;
import com.dallanex.kastlesdk.services.network.KSGsonRequest;
import com.dallanex.kastlesdk.services.network.KSVolleyBaseNetworkAPI;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceModel;
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class KSUpdatePreferenceAPI extends KSVolleyBaseNetworkAPI {
    private static final String logTag = KSUpdatePreferenceAPI.class.getCanonicalName();

    /**
     * Filled by buildRequest and read again by applyLocally, so the values saved locally are
     * exactly the ones sent.
     */
    List<KSUserPreferences> preferences;
    private KSGsonRequest<KSSetPreferenceNetworkResponse, KSSaveAppPreferencesRequest> request = null;
    private KSServiceCallback callback = null;

    public KSUpdatePreferenceAPI(KSUserPreferenceModel apiRequest, KSServiceCallback callback) {
        this.callback = callback;

        String securityToken = Utils.getSecurityToken();

        // The token itself is not logged, only whether one is available
        KSLogger.debug(KSUpdatePreferenceAPI.class, logTag, "Security token present: " + !securityToken.equals(""));
        if (!securityToken.equals("")) {
            KSRequestProvider<KSSaveAppPreferencesRequest> requestProvider = new KSRequestProvider<>();
            requestProvider.setUrl("https://www.service.example/Sdk/api/Preferences");
            requestProvider.setHeaders(buildHeaders());
            requestProvider.setBody(buildRequest(apiRequest));
            requestProvider.setMethodType(KSServiceConstants.MethodType.POST);
            requestProvider.setResponseClass(KSSetPreferenceNetworkResponse.class);

            request = new KSGsonRequest<>(requestProvider, this, this);
        }
    }

    /**
     * Each entry pairs a numeric id with an int value, and booleans are sent as 1 or 0.
     * applyLocally switches on these same ids, so an id changed here must also be changed there.
     */
    private KSSaveAppPreferencesRequest buildRequest(KSUserPreferenceModel apiRequest) {
        preferences = new ArrayList<>();
        KSSaveAppPreferencesRequest request = new KSSaveAppPreferencesRequest();

        KSUserPreferences userPreferenceSound = new KSUserPreferences();
        userPreferenceSound.setId(1);
        userPreferenceSound.setValue(apiRequest.isSoundEnable() ? 1 : 0);
        userPreferenceSound.setName("Sound");
        preferences.add(userPreferenceSound);

        KSUserPreferences userPreferenceVibrate = new KSUserPreferences();
        userPreferenceVibrate.setId(3);
        userPreferenceVibrate.setValue(apiRequest.isVibrateEnable() ? 1 : 0);
        userPreferenceVibrate.setName("Vibrate");
        preferences.add(userPreferenceVibrate);

        KSUserPreferences unlockDoorDistance = new KSUserPreferences();
        unlockDoorDistance.setId(4);
        unlockDoorDistance.setValue(apiRequest.getUnlockDoorDistance());
        unlockDoorDistance.setName("GlobalSensitivity");
        preferences.add(unlockDoorDistance);

        // The single mode value is split into two flags: mode 2 sends LowPowerMode as 1, mode 4
        // sends ForeGroundMode as 1, and any other mode sends both as 0.
        int modeOfOperation = apiRequest.getModeOfOperation();
        KSUserPreferences userPreferenceLowPowerMode = new KSUserPreferences();
        userPreferenceLowPowerMode.setId(11);
        userPreferenceLowPowerMode.setValue(modeOfOperation == 2 ? 1 : 0);
        userPreferenceLowPowerMode.setName("LowPowerMode");
        preferences.add(userPreferenceLowPowerMode);

        KSUserPreferences userPreferenceForegroundMode = new KSUserPreferences();
        userPreferenceForegroundMode.setId(13);
        userPreferenceForegroundMode.setValue(modeOfOperation == 4 ? 1 : 0);
        userPreferenceForegroundMode.setName("ForeGroundMode");
        preferences.add(userPreferenceForegroundMode);

        // The office hours and working days entries (ids 5, 6 and 7) are sent only for
        // non-residential enterprises. For residential ones, those local values are never
        // overwritten.
        if(!KSAppPreference.isEnterpriseTypeResidential())
        {
            KSUserPreferences officeHourInTime = new KSUserPreferences();
            officeHourInTime.setId(5);
            officeHourInTime.setValue(apiRequest.getOfficeStartTime());
            officeHourInTime.setName("OfficeStartHour");
            preferences.add(officeHourInTime);

            KSUserPreferences officeHourOutTime = new KSUserPreferences();
            officeHourOutTime.setId(6);
            officeHourOutTime.setValue(apiRequest.getOfficeEndTime());
            officeHourOutTime.setName("OfficeEndHour");
            preferences.add(officeHourOutTime);

            KSUserPreferences workingDays = new KSUserPreferences();
            workingDays.setId(7);
            workingDays.setValue(apiRequest.getWorkingDays());
            workingDays.setName("OfficeWorkDays");
            preferences.add(workingDays);
        }

        request.setUserPreferences(preferences);

        return request;
    }

    /**
     * Rebuilds the mode from the two flags: low power takes precedence over foreground, and 1 is
     * the fallback. For example, mode 2 is sent as LowPowerMode 1 and restored as 2, while mode 3
     * is sent with both flags at 0 and stored locally as 1.
     */
    private void applyLocally() {
        boolean lowPowerMode = false;
        boolean foregroundMode = false;
        for (KSUserPreferences preference : preferences) {
            int value = preference.getValue();

            // Entries with ids not listed here are skipped.
            switch (preference.getId()) {
                case 4:
                    KSUserPreferenceUtil.saveUnlockDoorDistance(value);
                    break;
                case 1:
                    KSUserPreferenceUtil.saveSoundEnabled(value == 1);
                    break;
                case 3:
                    KSUserPreferenceUtil.saveVibrateEnabled(value == 1);
                    break;
                case 5:
                    KSUserPreferenceUtil.saveInTimeValues(value);
                    break;
                case 6:
                    KSUserPreferenceUtil.saveOutTimeValues(value);
                    break;
                case 7:
                    KSUserPreferenceUtil.saveWorkingDays(value);
                    break;
                case 11:
                    lowPowerMode = value == 1;
                    break;
                case 13:
                    foregroundMode = value == 1;
                    break;
            }
        }
        int modeOfOperation = 1;
        if (lowPowerMode)
            modeOfOperation = 2;
        else if (foregroundMode)
            modeOfOperation = 4;

        KSUserPreferenceUtil.saveModeOfOperation(modeOfOperation);
    }

    /**
     * The first failing check decides the error: an empty token gives 9003, no network gives 9000,
     * and a request not built in the constructor also gives 9003. Each path calls the callback
     * once.
     */
    public void execute() {
        String securityToken = Utils.getSecurityToken();
        if (TextUtils.isEmpty(securityToken)) {
            deliverResult(Utils.buildErrorFromCode(9003), null);
            return;
        }

        boolean isNetworkConnected = Utils.isNetworkConnected();
        if (!isNetworkConnected) {
            deliverResult(Utils.buildErrorFromCode(9000), null);
            return;
        }

        if (request != null) {
            request.enqueue();
        } else {
            deliverResult(Utils.buildErrorFromCode(9003), null);
        }
    }

    @Override
    public void onResponse(Object providerResponse) {
        super.onResponse(providerResponse);

        KSSetPreferenceNetworkResponse apiResponse = (KSSetPreferenceNetworkResponse) providerResponse;
        if (apiResponse.isSuccess()) {
            String successMsg = apiResponse.getData();
            deliverResult(null, successMsg);
        } else {
            // A server message, when present, becomes the error description under code 9002;
            // otherwise the generic 9002 error is used. In both cases nothing is saved locally.
            if (!TextUtils.isEmpty(apiResponse.getMessage())) {
                deliverResult(Utils.createError(9002, apiResponse.getMessage()), null);
                KSLogger.info(KSUpdatePreferenceAPI.class, logTag, apiResponse.getMessage());
            } else {
                deliverResult(Utils.buildErrorFromCode(9002), null);
            }
            KSLogger.info(null, logTag, "Updating on server - offline supported preference data failed");
        }
    }

    @Override
    protected void onError(KSError error) {
        deliverResult(error, null);
    }

    /**
     * A null error is treated as success, and only then are the preferences applied locally and a
     * success message taken from a string resource. On failure the response still carries a data
     * object, but with no success message set.
     */
    private void deliverResult(KSError error, String message) {
        KSPreferenceSettingResponse apiResponse = new KSPreferenceSettingResponse();
        KSPreferenceSettingData data = new KSPreferenceSettingData();
        if (error == null) {
            applyLocally();
            data.setSuccessMessage(DallanexManager.getInstance().getAppContext().getString(R.string.set_preference_success_msg));
        }
        apiResponse.setError(error);
        apiResponse.setData(data);

        callback.onResponse(apiResponse);
    }
}
