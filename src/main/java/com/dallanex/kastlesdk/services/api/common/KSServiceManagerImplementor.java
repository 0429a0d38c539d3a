/*
 * Forwards every service call from the two interactor interfaces to a dedicated API class. Each
 * method creates a new API object from the caller's request data and KSServiceCallback, then calls
 * that class's single start method, whose name differs from class to class (sendRequest, execute,
 * submit, retry, register and others). The class keeps no fields and no shared state, so calls are
 * independent of each other, and every method returns void, leaving the outcome to be delivered
 * only through the callback handed to the API object.
 */
package com.dallanex.kastlesdk.services.api.common;

import com.dallanex.kastlesdk.KSServiceManagerInteractor;
import com.dallanex.kastlesdk.services.api.KSAdvanceSettingApi;
import com.dallanex.kastlesdk.services.api.KSAllegionKeyApi;
import com.dallanex.kastlesdk.services.api.KSAllegionLockTourApi;
import com.dallanex.kastlesdk.services.api.KSAttestHealthStatusAPI;
import com.dallanex.kastlesdk.services.api.KSAuditLockdataApi;
import com.dallanex.kastlesdk.services.api.KSAuthorizedReadersApi;
import com.dallanex.kastlesdk.services.api.KSBLEHeartbeatApi;
import com.dallanex.kastlesdk.services.api.KSBuildingEntryExitApi;
import com.dallanex.kastlesdk.services.api.KSBuildingEntryExitListApi;
import com.dallanex.kastlesdk.services.api.KSFetchRemoteReaders;
import com.dallanex.kastlesdk.services.api.KSFetchZoneDetailsAPI;
import com.dallanex.kastlesdk.services.api.KSGenerateTempPinApi;
import com.dallanex.kastlesdk.services.api.KSGetAppPreferenceApi;
import com.dallanex.kastlesdk.services.api.KSGetElevatorPreferencesApi;
import com.dallanex.kastlesdk.services.api.KSNonBleReadersApi;
import com.dallanex.kastlesdk.services.api.KSOfflineLockInfoApi;
import com.dallanex.kastlesdk.services.api.KSRefreshReadersAPI;
import com.dallanex.kastlesdk.services.api.KSRegisterUserWithOutPinApi;
import com.dallanex.kastlesdk.services.api.KSRegisterUserWithPinApi;
import com.dallanex.kastlesdk.services.api.KSRemoteUnlockApi;
import com.dallanex.kastlesdk.services.api.KSReportOfflineAccessApi;
import com.dallanex.kastlesdk.services.api.KSSetAwakeAppApi;
import com.dallanex.kastlesdk.services.api.KSSetElevatorPreferencesApi;
import com.dallanex.kastlesdk.services.api.KSSetUserSettingApi;
import com.dallanex.kastlesdk.services.api.KSUnregisterUserAPI;
import com.dallanex.kastlesdk.services.api.KSUpdateDeviceIdApi;
import com.dallanex.kastlesdk.services.api.KSValidateUserApi;
import com.dallanex.kastlesdk.services.api.KSValidateUserTokenAPI;
import com.dallanex.kastlesdk.services.api.KSZoneSettingPreferenceAPI;
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSAllegionKeyRequest;
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSAllegionLockTourRequest;
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSAuditLockDataRequest;
import com.dallanex.kastlesdk.services.api.model.networkrequest.KSOfflineLockNetworkRequest;
import com.dallanex.kastlesdk.services.api.model.request.KSAttestHealthModel;
import com.dallanex.kastlesdk.services.api.model.request.KSBuildingEntryExit;
import com.dallanex.kastlesdk.services.api.model.request.KSRegisterUserWithOutPin;
import com.dallanex.kastlesdk.services.api.model.request.KSRegisterUserWithPin;
import com.dallanex.kastlesdk.services.api.model.request.KSRemoteUnlock;
import com.dallanex.kastlesdk.services.api.model.request.KSReportOfflineAccessData;
import com.dallanex.kastlesdk.services.api.model.request.KSValidateUser;
import com.dallanex.kastlesdk.services.api.model.request.KSZoneSettingsModel;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorBuilding;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor;
import com.dallanex.kastlesdk.storage.preference.KSAdvanceSettingModel;
import com.dallanex.kastlesdk.storage.preference.KSUserSettingModel;

import java.util.List;

/**
 * One class serves both the public and the internal interface, so a method whose signature appears
 * in both is written once here; adding a method to either interface means adding a forwarding
 * method below that picks the right API class and its start method.
 */
public class KSServiceManagerImplementor implements KSServiceManagerInteractor, KSServiceManagerInternalInteractor {
    @Override
    public void allegionKey(KSAllegionKeyRequest request, KSServiceCallback callback) {
        // The request object and callback go straight to the constructor; nothing is checked here,
        // so any validation or null handling is up to KSAllegionKeyApi.
        new KSAllegionKeyApi(request, callback).sendRequest();
    }

    @Override
    public void allegionLockTour(KSAllegionLockTourRequest request, KSServiceCallback callback) {
        // Started with execute() rather than sendRequest(), so copying a neighbouring line when
        // adding a call can pick the wrong start method.
        new KSAllegionLockTourApi(request, callback).execute();
    }

    @Override
    public void attestHealthStatus(KSAttestHealthModel model, KSServiceCallback serviceCallback) {
        new KSAttestHealthStatusAPI(model, serviceCallback).submit();
    }

    @Override
    public void authorizedReaders(KSServiceCallback callback) {
        // APIs that take no request data get only the callback, so whatever they send must come
        // from state they read themselves.
        new KSAuthorizedReadersApi(callback).executeRequest();
    }

    @Override
    public void bleHeartBeat(KSServiceCallback callback) {
        new KSBLEHeartbeatApi(callback).executeRequest();
    }

    @Override
    public void buildingEntryExit(KSBuildingEntryExit data, KSServiceCallback callback) {
        // This API is started through retry() instead of an execute-style method, and the single
        // entry/exit record is handed over as given.
        new KSBuildingEntryExitApi(data, callback).retry();
    }

    @Override
    public void buildingEntryExitList(List<KSBuildingEntryExit> dataList, KSServiceCallback callback) {
        // The whole list goes to one KSBuildingEntryExitListApi object in one call rather than one
        // call per element, so the same callback covers the list as a whole.
        new KSBuildingEntryExitListApi(dataList, callback).retry();
    }

    @Override
    public void fetchRemoteReader(KSServiceCallback callback) {
        // Starts the fetch through fetchReaders(), and this is one of several reader calls here,
        // each backed by its own API class.
        new KSFetchRemoteReaders(callback).fetchReaders();
    }

    @Override
    public void fetchZoneDetails(KSServiceCallback serviceCallback) {
        new KSFetchZoneDetailsAPI(serviceCallback).execute();
    }

    @Override
    public void generateTempPin(KSServiceCallback callback) {
        new KSGenerateTempPinApi(callback).execute();
    }

    @Override
    public void getAppPreferences(KSServiceCallback serviceCallback) {
        // The fixed true is the only constructor argument chosen here rather than taken from the
        // caller, so every getAppPreferences call builds the API object the same way.
        new KSGetAppPreferenceApi(serviceCallback, true).execute();
    }

    @Override
    public void getElevatorFloorPreferences(KSServiceCallback callback) {
        // Loads elevator preferences through loadPreferences(), with no building or floor given,
        // unlike the save call further down.
        new KSGetElevatorPreferencesApi(callback).loadPreferences();
    }

    @Override
    public void makeZoneAsFavorite(KSZoneSettingsModel model, KSServiceCallback callback) {
        // makeZoneAsFavorite only hands the model on, so any favorite or un-favorite choice is
        // carried inside KSZoneSettingsModel.
        new KSZoneSettingPreferenceAPI(model, callback).submit();
    }

    @Override
    public void nonBleReaders(KSServiceCallback callback) {
        new KSNonBleReadersApi(callback).execute();
    }

    @Override
    public void offlineLockInfo(KSOfflineLockNetworkRequest requestDetails, KSServiceCallback callback) {
        // Started through request(), with requestDetails passed on unchanged.
        new KSOfflineLockInfoApi(requestDetails, callback).request();
    }

    @Override
    public void pushAuditLockData(KSAuditLockDataRequest request, KSServiceCallback callback) {
        new KSAuditLockdataApi(request, callback).executeRequest();
    }

    @Override
    public void refreshReaderData(KSServiceCallback callback) {
        new KSRefreshReadersAPI(callback).refreshReaders();
    }

    @Override
    public void registerUserWithPin(KSRegisterUserWithPin request, KSServiceCallback callback) {
        new KSRegisterUserWithPinApi(request, callback).register();
    }

    /**
     * Marked deprecated but still fully wired, so existing callers keep reaching
     * KSRegisterUserWithOutPinApi until this method is removed.
     */
    @Deprecated
    @Override
    public void registerUserWithoutPin(KSRegisterUserWithOutPin request, KSServiceCallback callback) {
        new KSRegisterUserWithOutPinApi(request, callback).register();
    }

    @Override
    public void remoteUnlock(KSRemoteUnlock remoteUnlockDetails, KSServiceCallback callback) {
        new KSRemoteUnlockApi(remoteUnlockDetails, callback).unlock();
    }

    @Override
    public void reportOfflineAccess(KSReportOfflineAccessData data, KSServiceCallback callback) {
        // KSReportOfflineAccessApi takes the callback first and the data second, the reverse of
        // most constructors here, so keep that order when editing.
        new KSReportOfflineAccessApi(callback, data).sendReport();
    }

    @Override
    public void saveAdvanceSetting(KSAdvanceSettingModel model, KSServiceCallback callback) {
        new KSAdvanceSettingApi(model, callback).submit();
    }

    @Override
    public void saveElevatorFloorPreferences(KSElevatorBuilding buildingDetails, KSElevatorFloor floorDetails, KSServiceCallback callback) {
        // Building and floor are passed as two separate objects in that order, matching the
        // KSSetElevatorPreferencesApi constructor.
        new KSSetElevatorPreferencesApi(buildingDetails, floorDetails, callback).submitPreference();
    }

    @Override
    public void saveUserSetting(KSUserSettingModel model, KSServiceCallback callback) {
        // The start method is validateAndSave(), so any checking of the model happens inside
        // KSSetUserSettingApi rather than here.
        new KSSetUserSettingApi(model, callback).validateAndSave();
    }

    @Override
    public void setAppAwake(KSServiceCallback callback) {
        new KSSetAwakeAppApi(callback).sendRequest();
    }

    @Override
    public void unregisterUser(KSServiceCallback callback) {
        new KSUnregisterUserAPI(callback).unregister();
    }

    @Override
    public void updateDeviceId(KSServiceCallback callback) {
        // Started through resend(), and no new device id is passed in, so the API object must get
        // the value it sends by itself.
        new KSUpdateDeviceIdApi(callback).resend();
    }

    @Override
    public void validateAuthorizedUser(KSServiceCallback callback) {
        // Checks the stored authorization through KSValidateUserTokenAPI with only a callback,
        // which is different from validateUser below, which sends a KSValidateUser to
        // KSValidateUserApi.
        new KSValidateUserTokenAPI(callback).validateToken();
    }

    @Override
    public void validateUser(KSValidateUser user, KSServiceCallback callback) {
        new KSValidateUserApi(user, callback).execute();
    }
}
