/*
 * Declares the account, reader, zone, settings, unlock and elevator calls the app makes to the
 * SDK's service layer. Every method returns nothing and takes a KSServiceCallback as its last
 * parameter, so callers get outcomes only through that callback. Operations that need input take a
 * request or settings model first, while the rest take the callback alone.
 */
package com.dallanex.kastlesdk;

import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;

import com.dallanex.kastlesdk.services.api.model.request.KSAttestHealthModel;
import com.dallanex.kastlesdk.services.api.model.request.KSRegisterUserWithOutPin;
import com.dallanex.kastlesdk.services.api.model.request.KSRegisterUserWithPin;
import com.dallanex.kastlesdk.services.api.model.request.KSRemoteUnlock;
import com.dallanex.kastlesdk.services.api.model.request.KSValidateUser;
import com.dallanex.kastlesdk.services.api.model.request.KSZoneSettingsModel;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorBuilding;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor;
import com.dallanex.kastlesdk.storage.preference.KSAdvanceSettingModel;
import com.dallanex.kastlesdk.storage.preference.KSUserSettingModel;

/**
 * The SDK's public service calls, reached through DallanexManager.fetchServiceManagerInteractor(). Each result arrives through the KSServiceCallback.
 */
public interface KSServiceManagerInteractor {

    void attestHealthStatus(KSAttestHealthModel model, KSServiceCallback serviceCallback);

    void fetchRemoteReader(KSServiceCallback callback);

    void fetchZoneDetails(KSServiceCallback serviceCallback);

    void generateTempPin(KSServiceCallback callback);

    void getAppPreferences(KSServiceCallback serviceCallback);

    void getElevatorFloorPreferences(KSServiceCallback callback);

    void makeZoneAsFavorite(KSZoneSettingsModel model, KSServiceCallback callback);

    void refreshReaderData(KSServiceCallback callback);

    /**
     * The two registration calls differ in the type of request model passed: KSRegisterUserWithPin
     * here, KSRegisterUserWithOutPin in registerUserWithoutPin.
     */
    void registerUserWithPin(KSRegisterUserWithPin request, KSServiceCallback callback);

    void registerUserWithoutPin(KSRegisterUserWithOutPin request, KSServiceCallback callback);

    void remoteUnlock(KSRemoteUnlock remoteUnlockDetails, KSServiceCallback callback);

    void saveAdvanceSetting(KSAdvanceSettingModel model, KSServiceCallback callback);

    /**
     * Takes the building and the floor as separate models, both ahead of the callback.
     */
    void saveElevatorFloorPreferences(KSElevatorBuilding buildingDetails, KSElevatorFloor floorDetails, KSServiceCallback callback);

    void saveUserSetting(KSUserSettingModel model, KSServiceCallback callback);

    void unregisterUser(KSServiceCallback callback);

    /**
     * Takes no user model, unlike validateUser, which is given a KSValidateUser.
     */
    void validateAuthorizedUser(KSServiceCallback callback);

    void validateUser(KSValidateUser user, KSServiceCallback callback);
}

