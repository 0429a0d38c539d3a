/*
 * Saves the user's advanced settings (mode of operation, office hours, working days) to the vendor
 * preferences endpoint, or stores them locally to sync later. The constructor fills missing model
 * values with defaults and, when a security token exists, builds a POST whose body is a list of
 * id/value preference entries. submit validates the model, then either saves offline, because
 * preferences are already dirty or there is no network, or enqueues the request. On success,
 * whether online or offline, the morning alarm is rescheduled and the built entries are written to
 * local preferences before the callback runs. settingModel, userPreferences and request are set
 * only when a token existed at construction; without a token, submit returns error 9003 and
 * touches none of them.
 */
package com.dallanex.kastlesdk.services.api;

import android.content.Context;
import android.text.TextUtils;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.alarm.KSMorningAlarmManager;
import com.dallanex.kastlesdk.ble.KSBLEManager;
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
import com.dallanex.kastlesdk.storage.preference.KSAdvanceSettingModel;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;
import com.dallanex.kastlesdk.storage.preference.KSOfflineUserPreferenceManager;
import com.dallanex.kastlesdk.storage.preference.KSUserPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class KSAdvanceSettingApi extends KSVolleyBaseNetworkAPI {

    private static final String logTag = KSAdvanceSettingApi.class.getCanonicalName();
    /**
     * Receives each outcome as a KSPreferenceSettingResponse, with either an error set or a
     * success message in its data.
     */
    private KSServiceCallback callback;
    /**
     * This stays null when no token was available at construction.
     */
    private KSGsonRequest<KSSetPreferenceNetworkResponse, KSSaveAppPreferencesRequest> request;
    /**
     * These entries form the request body, and saveUserPreferencesLocally reads the same entries
     * back to write local storage.
     */
    private List<KSUserPreferences> userPreferences;
    /**
     * This is the model after the default-filling steps; the validators and the morning alarm
     * rescheduling read it.
     */
    private KSAdvanceSettingModel settingModel;

    public KSAdvanceSettingApi(final KSAdvanceSettingModel mSettings, KSServiceCallback callback) {
        this.callback = callback;

        String jwt = Utils.getSecurityToken();
        KSLogger.d(KSAdvanceSettingApi.class, logTag,
                TextUtils.isEmpty(jwt) ? "Security token not available" : "Security token available");

        // Order matters: office defaults run first and skip mode 4, then auto mode (4) overwrites
        // working days and hours with the stored values.
        applyOfficeDefaults(mSettings);
        applyAutoModeDefaults(mSettings);

        // Without a token, request, settingModel and userPreferences all stay null.
        if (!jwt.equals("")) {
            final KSRequestProvider requestProvider = new KSRequestProvider<>();
            requestProvider.setUrl("https://www.vendor.example/VendorSdk/api/Preferences");
            requestProvider.setHeaders(buildHeaders());
            requestProvider.setBody(buildPreferencesRequest(mSettings));
            requestProvider.setMethodType(KSServiceConstants.MethodType.POST);
            requestProvider.setResponseClass(KSSetPreferenceNetworkResponse.class);
            request = new KSGsonRequest<>(requestProvider, this, this);
        }
    }

    /**
     * Fills in default office hours and working days for non-residential users not in auto mode.
     */
    private void applyOfficeDefaults(KSAdvanceSettingModel mSettings){

        //if enterprise is residential ignore
        //users mode of operation is auto discard
        if(KSAppPreference.isEnterpriseTypeResidential() || mSettings.getModeOfOperation() == 4)
            return;

        //OfficeHours validations with defaults app side
        if (KSUserPreferenceUtil.isOfficeHoursTimeDataNotInitialized(mSettings)) {
            // Start and end times are both replaced with the stored in/out values whenever the
            // util reports either one as not set.
            mSettings.setOfficeStartTime(KSUserPreferenceUtil.getInTimeValues());
            mSettings.setOfficeEndTime(KSUserPreferenceUtil.getOutTimeValues());
        }

        //Working days validations with defaults app side
        if (KSUserPreferenceUtil.isWorkingDaysDataNotInitialized(mSettings)) {
            mSettings.setWorkingDays(KSUserPreferenceUtil.getWorkingDays());
        }

        // Derived values are computed only once working days validate: a working-days value of -1
        // is replaced by one computed from the day list when that list exists.
        if (KSUserPreferenceUtil.isValidWorkingDays(mSettings)) {

            if(mSettings.getWorkingDays() == -1 && mSettings.getWorkingDaysList() != null)
                mSettings.setWorkingDays(KSUserPreferenceUtil.getWorkingDays(mSettings.getWorkingDaysList()));

            // A -2 on either time, with valid hours, means both times are rebuilt from their
            // separate hour and minute fields.
            if (KSUserPreferenceUtil.isValidOfficeHoursTime(mSettings) &&
                    (mSettings.getOfficeStartTime() == -2 || mSettings.getOfficeEndTime() == -2)) {

                mSettings.setOfficeStartTime(KSUserPreferenceUtil.getOfficeStartTime(mSettings.getOfficeStartHours(), mSettings.getOfficeStartMinutes()));
                mSettings.setOfficeEndTime(KSUserPreferenceUtil.getOfficeEndTime(mSettings.getOfficeEndHours(), mSettings.getOfficeEndMinutes()));
            }
        }
    }

    private KSSaveAppPreferencesRequest buildPreferencesRequest(final KSAdvanceSettingModel mSettings) {

        this.settingModel = mSettings;
        userPreferences = new ArrayList<>();
        KSSaveAppPreferencesRequest saveRequest = new KSSaveAppPreferencesRequest();
        // The mode is split into two flags: mode 2 gives LowPowerMode 1 and ForeGroundMode 0, mode
        // 1 gives 0 and 0, and any other mode, for example 4, gives 0 and 1.
        int serviceResponseIdByModeOfOperation = mSettings.getModeOfOperation();


        KSUserPreferences modeOfOperation = new KSUserPreferences();
        // Ids 11, 13, 5, 6 and 7 are the same ids that saveUserPreferencesLocally switches on, so
        // the two methods must change together.
        modeOfOperation.setId(11);
        modeOfOperation.setValue(serviceResponseIdByModeOfOperation == 2 ? 1 : 0);
        modeOfOperation.setName("LowPowerMode");
        userPreferences.add(modeOfOperation);

        KSUserPreferences forgroundMode = new KSUserPreferences();
        forgroundMode.setId(13);
        forgroundMode.setValue(serviceResponseIdByModeOfOperation == 2 || serviceResponseIdByModeOfOperation == 1 ? 0 : 1);
        forgroundMode.setName("ForeGroundMode");
        userPreferences.add(forgroundMode);

        // Residential enterprises send only the two mode entries, with no office hours or working
        // days.
        if (!KSAppPreference.isEnterpriseTypeResidential()) {
            KSUserPreferences officeStart = new KSUserPreferences();
            officeStart.setId(5);
            officeStart.setValue(mSettings.getOfficeStartTime());
            officeStart.setName("OfficeStartHour");
            userPreferences.add(officeStart);


            KSUserPreferences officeEnd = new KSUserPreferences();
            officeEnd.setId(6);
            officeEnd.setValue(mSettings.getOfficeEndTime());
            officeEnd.setName("OfficeEndHour");
            userPreferences.add(officeEnd);


            KSUserPreferences workingDays = new KSUserPreferences();
            workingDays.setId(7);
            workingDays.setValue(mSettings.getWorkingDays());
            workingDays.setName("OfficeWorkDays");
            userPreferences.add(workingDays);

        }
        saveRequest.setUserPreferences(userPreferences);
        return saveRequest;
    }

    private boolean isLowPowerForResidential(KSAdvanceSettingModel mSettings) {
        return KSAppPreference.isEnterpriseTypeResidential()
                && mSettings.getModeOfOperation() == 2;
    }

    /**
     * In auto mode, working days and office hours are taken from the stored values.
     */
    private void applyAutoModeDefaults(KSAdvanceSettingModel mSettings) {

        // In mode 4, any working days and office times the caller supplied are overwritten.
        if(mSettings == null || mSettings.getModeOfOperation() != 4)
            return;

        mSettings.setWorkingDays(KSUserPreferenceUtil.getWorkingDays());
        mSettings.setOfficeStartTime(KSUserPreferenceUtil.getInTimeValues());
        mSettings.setOfficeEndTime(KSUserPreferenceUtil.getOutTimeValues());
    }

    /**
     * Three checks run in order, and the first failure delivers error 9007 with its own message
     * and returns false; the description stays unset when there is no app context.
     */
    private boolean validateModeOfOperation() {
         if (!KSUserPreferenceUtil.isValidUserPreferredModeOfOperation(settingModel.getModeOfOperation())) {
            KSError error = new KSError();
            error.setCode(9007);
            Context appContext = DallanexManager.getInstance().getAppContext();
            if (appContext != null) {
                error.setDescription(appContext.getString(R.string.error_user_preference_invalid_mode_of_operation));
            }
            deliverResponse(error, null);
            return false;
        }

        else if (isLowPowerForResidential(settingModel)) {
            KSError error = new KSError();
            error.setCode(9007);
            Context appContext = DallanexManager.getInstance().getAppContext();
            if (appContext != null) {
                error.setDescription(appContext.getString(R.string.error_user_preference_low_power_not_supported_for_residential));
            }
            deliverResponse(error, null);
            return false;
        }

        else if (!KSUserPreferenceUtil.getAvailableModeOfOperationForEnterprise().contains(settingModel.getModeOfOperation())) {
            KSError error = new KSError();
            error.setCode(9007);
            Context appContext = DallanexManager.getInstance().getAppContext();
            if (appContext != null) {
                error.setDescription(appContext.getString(R.string.error_user_preference_mode_of_operation_not_supported_for_enterprise));
            }
            deliverResponse(error, null);
            return false;
        }
        return true;
    }

    private boolean validateOfficeHours() {
        // Residential enterprises skip this check because their request carries no office hours.
        if (!KSAppPreference.isEnterpriseTypeResidential() && !KSUserPreferenceUtil.isValidOfficeHoursTime(settingModel)) {
            KSError error = new KSError();
            error.setCode(9007);
            Context appContext = DallanexManager.getInstance().getAppContext();
            if (appContext != null) {
                error.setDescription(appContext.getString(R.string.error_user_preference_office_hours_data_invalid));
            }
            deliverResponse(error, null);
            return false;
        }
        return true;
    }

    private boolean validateWorkingDays() {
        if (!KSAppPreference.isEnterpriseTypeResidential() && !KSUserPreferenceUtil.isValidWorkingDays(settingModel)) {
            KSError error = new KSError();
            error.setCode(9007);
            Context appContext = DallanexManager.getInstance().getAppContext();
            if (appContext != null) {
                error.setDescription(appContext.getString(R.string.error_user_preference_working_days_data_invalid));
            }
            deliverResponse(error, null);
            return false;
        }
        return true;
    }

    /**
     * Ids 5, 6 and 7 are written straight to storage, while 11 and 13 are folded back into a mode:
     * low power gives 2, otherwise foreground gives 4, otherwise 1. For example, mode 4 becomes
     * entries 11=0 and 13=1 and then mode 4 again, and mode 1 becomes 0 and 0 and then mode 1.
     */
    private void saveUserPreferencesLocally() {
        boolean isLowPower = false, isForegroundMode = false;

        for (int i = 0; i < userPreferences.size(); i++) {
            KSUserPreferences KSUserPreferences = userPreferences.get(i);

            int value = KSUserPreferences.getValue();
            switch (KSUserPreferences.getId()) {
                case 5:
                    KSUserPreferenceUtil.saveInTimeValues(value);
                    break;
                case 6:
                    KSUserPreferenceUtil.saveOutTimeValues(value);
                    break;
                case 11:
                    isLowPower = value == 1;
                    break;
                case 13:
                    isForegroundMode = value == 1;
                    break;
                case 7:
                    KSUserPreferenceUtil.saveWorkingDays(value);
                    break;
            }
        }

        int modeOfOperation = 1;

        if (isLowPower) {
            modeOfOperation = 2;
        } else if (isForegroundMode) {
            modeOfOperation = 4;
        }

        // The previous mode is read before saving, so the BLE manager is notified only when the
        // stored mode actually changes.
        int previousUserModeOfOperation = KSUserPreferenceUtil.getUserModeOfOperation();
        KSUserPreferenceUtil.saveModeOfOperation(modeOfOperation);

        if(previousUserModeOfOperation != modeOfOperation)
            KSBLEManager.getInstance().onBLEServiceExecutionModeChange();
    }

    /**
     * The offline path reports success at once and relies on the dirty flag and a scheduled sync
     * to reach the server later.
     */
    private void saveSettingsOffline(){
        KSPreferenceSettingResponse response = new KSPreferenceSettingResponse();
        KSPreferenceSettingData data = new KSPreferenceSettingData();

        //Reset Morning alarm
        new KSMorningAlarmManager().rescheduleTimer(settingModel);

        saveUserPreferencesLocally();

        // While this flag stays set, dispatchRequest sends every later save through this offline
        // path, even when the network is available.
        KSOfflineUserPreferenceManager.setPreferenceDirtyState(true);
        KSOfflineUserPreferenceManager.scheduleServiceForOfflinePreferenceInSync();

        data.setSuccessMessage(DallanexManager.getInstance().getAppContext().getString(R.string.set_preference_success_msg));
        response.setData(data);

        callback.onResponse(response);
    }

    public void submit() {
        String jwt = Utils.getSecurityToken();
        // With a token present, the validators short-circuit in order: mode, then working days,
        // then office hours. An empty token gives error 9003.
        if (!jwt.equals("")) {

            if (validateModeOfOperation()
                    && validateWorkingDays()
                    && validateOfficeHours()) {

                dispatchRequest();
            }
        } else {
            deliverResponse(Utils.buildErrorFromCode(9003), null);
        }
    }

    @Override
    public void onResponse(Object response) {
        super.onResponse(response);

        KSSetPreferenceNetworkResponse data = (KSSetPreferenceNetworkResponse) response;
        if (data.isSuccess()) {
            deliverResponse(null, data.getData());
        } else {
            if (!TextUtils.isEmpty(data.getMessage())) {
                deliverResponse(Utils.createError(9002, data.getMessage()), null);
                KSLogger.i(KSAdvanceSettingApi.class, logTag, data.getMessage());
            } else {
                deliverResponse(Utils.buildErrorFromCode(9002), null);
            }
        }
    }

    private void dispatchRequest(){
        // The dirty state is checked before connectivity, so pending offline changes keep every
        // save local until that state is cleared.
        if (KSOfflineUserPreferenceManager.isPreferenceDirtyState()) {
            KSLogger.i(null, logTag, "Preference is working on offline mode due to dirty state of " +
                    "preference, updating advance setting preference data into app storage");
            saveSettingsOffline();
        }

        else if (Utils.isNetworkConnected()){
            // The request is null only when no token existed at construction.
            if (request != null) {
                request.enqueue();
            }
        }
        else {
            KSLogger.i(null, logTag, "Preference is working on Offline Mode due to " +
                    "network unavailable, updating advance setting preference data into app storage");
            saveSettingsOffline();
        }
    }

    @Override
    protected void onError(KSError error) {
        deliverResponse(error, null);
    }

    /**
     * Only an error-free delivery reschedules the alarm and saves the entries locally, so a
     * rejected or failed save leaves local storage as it was.
     */
    private void deliverResponse(KSError error, String  responseData){
        KSPreferenceSettingResponse settingResponse = new KSPreferenceSettingResponse();
        KSPreferenceSettingData data = new KSPreferenceSettingData();

        if (error == null) {
            new KSMorningAlarmManager().rescheduleTimer(settingModel);
            saveUserPreferencesLocally();
            data.setSuccessMessage(DallanexManager.getInstance().getAppContext().getString(R.string.set_preference_success_msg));
        }

        settingResponse.setError(error);
        settingResponse.setData(data);
        callback.onResponse(settingResponse);
    }
}
