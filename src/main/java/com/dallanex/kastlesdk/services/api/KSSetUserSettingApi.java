/*
 * Saves the user's sound, vibrate and unlock-distance settings. The constructor turns the setting
 * model into a three-entry preference list and, when a security token exists, a POST request
 * carrying that list. validateAndSave checks the token, model and distance, then does one of two
 * things: it enqueues the request, or, when preferences are marked dirty or there is no network,
 * it stores the values locally, marks them dirty, schedules a background sync and reports success.
 * A server reply arrives through onResponse or onError, and both end in sendResponse, which saves
 * the same list locally on success. The callback is called directly on whichever thread reaches
 * it.
 */
package com.dallanex.kastlesdk.services.api;

import android.content.Context;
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
import com.dallanex.kastlesdk.storage.preference.KSOfflineUserPreferenceManager;
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceUtil;
import com.dallanex.kastlesdk.storage.preference.KSUserSettingModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Ks set user setting api.
 */
public class KSSetUserSettingApi extends KSVolleyBaseNetworkAPI {

    private static final String logTag = KSSetUserSettingApi.class.getName();

    /**
     * The values sent and stored are copied from it in the constructor; validateAndSave reads the
     * unlock distance from it again at call time.
     */
    private KSUserSettingModel settingModel;
    private KSGsonRequest<KSSetPreferenceNetworkResponse, KSSaveAppPreferencesRequest> request;

    /**
     * Filled by buildPreferencesRequest and read by storePreferencesLocally, so the local store
     * gets the same three entries as the request body; it stays null when no token existed.
     */
    List<KSUserPreferences> preferences;

    /**
     * Held strongly and called directly, with no switch to the main thread.
     */
    private KSServiceCallback callback;

    /**
     * Instantiates a new Ks set user setting api.
     *
     * @param settingModel the setting model
     * @param callback     the callback
     */
    public KSSetUserSettingApi(KSUserSettingModel settingModel, KSServiceCallback callback) {

        this.callback = callback;
        this.settingModel = settingModel;

        String aToken = Utils.getSecurityToken();
        KSLogger.debug(KSSetUserSettingApi.class, logTag,
                TextUtils.isEmpty(aToken) ? "Security token missing" : "Security token present");
        // Without a token no request is built, so request stays null and validateAndSave reports
        // 9003.
        if (!aToken.equals("")) {
            KSRequestProvider requestProvider = new KSRequestProvider<>();
            requestProvider.setUrl("https://www.access-service.example/Sdk/api/Preferences");
            requestProvider.setHeaders(buildHeaders());
            requestProvider.setBody(buildPreferencesRequest(settingModel));
            requestProvider.setMethodType(KSServiceConstants.MethodType.POST);
            requestProvider.setResponseClass(KSSetPreferenceNetworkResponse.class);

            this.request = new KSGsonRequest<>(requestProvider, this, this);

        }

    }


    /**
     * Maps the model onto fixed ids: 1 is Sound and 3 is Vibrate, each 1 when enabled and 0 when
     * disabled, and 4 is GlobalSensitivity with the unlock distance unchanged. For example, sound
     * on, vibrate off and distance 2 give values 1, 0 and 2. storePreferencesLocally switches on
     * the same ids, so both must change together.
     */
    private KSSaveAppPreferencesRequest buildPreferencesRequest(KSUserSettingModel setting) {

        preferences = new ArrayList<>();

        KSSaveAppPreferencesRequest request = new KSSaveAppPreferencesRequest();

        KSUserPreferences sound = new KSUserPreferences();
        sound.setId(1);
        sound.setValue(setting.getSoundEnable() ? 1 : 0);
        sound.setName("Sound");
        preferences.add(sound);

        KSUserPreferences vibrate = new KSUserPreferences();
        vibrate.setId(3);
        vibrate.setValue(setting.getVibrateEnable() ? 1 : 0);
        vibrate.setName("Vibrate");
        preferences.add(vibrate);

        KSUserPreferences distance = new KSUserPreferences();
        distance.setId(4);
        distance.setValue(setting.getUnlockDoorDistance());
        distance.setName("GlobalSensitivity");
        preferences.add(distance);

        request.setUserPreferences(preferences);

        return request;
    }


    /**
     * Sends the preferences to the server, or stores them offline when the
     * preference is in dirty state or the network is unavailable.
     */
    private void syncPreferences() {
        // Checked first, so once the dirty flag is set every save stays offline, even with the
        // network up, until the flag is cleared.
        if (KSOfflineUserPreferenceManager.isPreferenceDirtyState()) {
            KSLogger.info(null, logTag, "Preference is working on offline mode due to dirty state of preference, updating user setting preference data into app storage");

            applyOfflinePreferences();

        } else if (Utils.isNetworkConnected()) {
            if (request != null) {
                request.enqueue();
            }
        } else {
            KSLogger.info(null, logTag, "Preference is working on Offline Mode due to network unavailable, updating user setting preference data into app storage");
            applyOfflinePreferences();

        }
    }

    private void storePreferencesLocally() {


        for (KSUserPreferences userPreference : preferences) {
            // preferenceId holds the preference value, not its id: 1 or 0 for the switches, the
            // raw distance for id 4.
            int preferenceId = userPreference.getValue();

            // Ids without a case are skipped; vibrate with value 0, for example, becomes
            // saveVibrateEnabled(false).
            switch (userPreference.getId()) {
                case 1:
                    KSUserPreferenceUtil.saveSoundEnabled(preferenceId == 1);
                    break;

                case 3:
                    KSUserPreferenceUtil.saveVibrateEnabled(preferenceId == 1);
                    break;


                case 4:
                    KSUserPreferenceUtil.saveUnlockDoorDistance(preferenceId);
                    break;
            }
        }

    }

    /**
     * Saves on the device, sets the dirty flag, schedules a sync and reports success at once with
     * no error, before anything reaches the server.
     */
    private void applyOfflinePreferences() {
        KSPreferenceSettingResponse userSettingResponse = new KSPreferenceSettingResponse();
        KSPreferenceSettingData userSettingData = new KSPreferenceSettingData();

        storePreferencesLocally();


        KSOfflineUserPreferenceManager.setPreferenceDirtyState(true);
        KSOfflineUserPreferenceManager.scheduleServiceForOfflinePreferenceInSync();

        String successMsg = DallanexManager.getInstance().getAppContext().getString(R.string.set_preference_success_msg);


        userSettingData.setSuccessMessage(successMsg);

        userSettingResponse.setData(userSettingData);

        callback.onResponse(userSettingResponse);
    }

    /**
     * Validate user and send request.
     */
    public void validateAndSave() {

        // Read again rather than reused from the constructor. Checks run in the order token,
        // model, distance, and only the first failure is reported; a missing request means no
        // token existed at construction.
        String authToken = Utils.getSecurityToken();
        if (TextUtils.isEmpty(authToken) || request == null) {
            sendResponse(Utils.buildErrorFromCode(9003), null);
        } else if (settingModel == null) {
            sendResponse(Utils.buildErrorFromCode(9004), null);
        } else if (!KSUserPreferenceUtil.isValidReaderUnlockDistance(settingModel.getUnlockDoorDistance())) {
            Context context = DallanexManager.getInstance().getAppContext();
            if (context != null) {
                sendResponse(Utils.createError(9007, context.getString(R.string.error_user_preference_unlocking_distance)), null);
            } else {
                sendResponse(Utils.buildErrorFromCode(9007), null);
            }

        } else {

            syncPreferences();
        }
    }

    @Override
    public void onResponse(Object object) {
        super.onResponse(object);
        KSSetPreferenceNetworkResponse response = (KSSetPreferenceNetworkResponse) object;
        // Success goes through sendResponse with no error, which stores the preferences locally
        // and uses the resource success message.
        if (response.isSuccess()) {
            sendResponse(null, response.getData());
        } else {
            // Failure becomes 9002 with the server's message, or the default 9002 text when the
            // message is empty.
            if (!TextUtils.isEmpty(response.getMessage())) {
                sendResponse(Utils.createError(9002, response.getMessage()), null);
                KSLogger.info(KSSetUserSettingApi.class, logTag, response.getMessage());
            } else {
                sendResponse(Utils.buildErrorFromCode(9002), null);
            }
        }
    }


    @Override
    protected void onError(KSError error) {
        // Network failures go to the callback unchanged and store nothing.
        sendResponse(error, null);
    }

    /**
     * Sends response to the callback.
     *
     * @param error   the error
     * @param message the message
     */
    private void sendResponse(KSError error, String message) {

        // The data object is always attached: it carries the success message on success and is
        // empty on error, where the error field is set instead.
        KSPreferenceSettingResponse userSettingResponse = new KSPreferenceSettingResponse();
        KSPreferenceSettingData userSettingData = new KSPreferenceSettingData();

        if (error == null) {

            // if we get the response from server then also we do same
            storePreferencesLocally();

            String successMsg = DallanexManager.getInstance().getAppContext().getString(R.string.set_preference_success_msg);
            userSettingData.setSuccessMessage(successMsg);
        }
        userSettingResponse.setError(error);
        userSettingResponse.setData(userSettingData);

        callback.onResponse(userSettingResponse);
    }

}
