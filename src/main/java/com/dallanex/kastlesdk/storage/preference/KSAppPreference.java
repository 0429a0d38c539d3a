/*
 * Gives the SDK one static store for settings, identity data, tokens, feature flags, and reader
 * and geofence state, reading and writing each through KSSharedPrefsUtil under a fixed string key.
 * A getter and its setter share only that key literal, so a value round-trips only while both
 * spell it the same way. Most getters pass their own fallback: usually an empty string, 0 or
 * false, but 1 for the two mode-of-operation reads and -1 for several timestamps, so that nothing
 * stored differs from a stored zero. Most methods are one-line pass-throughs. A few do more:
 * setVirtualCard first updates the running BLE service's card details, the morning alarm ids are
 * merged or pruned by read-modify-write, and the reader refresh time is truncated to midnight. The
 * class holds no instance state, so all state lives in the preference store.
 */
package com.dallanex.kastlesdk.storage.preference;

import android.content.Context;

import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSCardDetailsNetworkData;

import java.util.Calendar;
import java.util.Set;

/**
 * KSAppPreference is the class to manage stored data the application
 */

public class KSAppPreference {


    /**
     * Delegates to KSSharedPrefsUtil.reset and returns its boolean result unchanged.
     */
    public static boolean clearAppPreferences() {
        return KSSharedPrefsUtil.reset();
    }

    /**
     * The flag is a plain int with a fallback of 0; this class gives its values no meaning.
     */
    public static void setUserFlag(int flag) {
        KSSharedPrefsUtil.putInt("user_type_flag", flag);
    }

    public static int getUserFlag() {
        return KSSharedPrefsUtil.getInt("user_type_flag", 0);
    }

    public static void setUserType(String userType) {
        KSSharedPrefsUtil.putString("user_type_key", userType);
    }

    public static String getUserType() {
        return KSSharedPrefsUtil.getString("user_type_key", "");
    }

    public static void saveUserEnterpriseFlag(int userEnterpriseFlag) {
        KSSharedPrefsUtil.putInt("user_enterprise_flag_key", userEnterpriseFlag);
    }

    public static int getUserEnterpriseFlag() {
        return KSSharedPrefsUtil.getInt("user_enterprise_flag_key", 0);
    }

    public static void setMobileVerificationFlag(int flag) {
        KSSharedPrefsUtil.putInt("mobile_verification_flag_key", flag);
    }

    public static int getMobileVerificationFlag() {
        return KSSharedPrefsUtil.getInt("mobile_verification_flag_key", 0);
    }

    /**
     * Shares is_registered_user_key with setRegisteredUser, so a fresh store reads as not
     * registered.
     */
    public static boolean isRegisterUser() {
        return KSSharedPrefsUtil.getBoolean("is_registered_user_key", false);
    }

    public static void setRegisteredUser(boolean isRegitered) {
        KSSharedPrefsUtil.putBoolean("is_registered_user_key", isRegitered);
    }

    /**
     * Stores only the PIN string and leaves is_pin_set_key alone, so callers that need both to
     * agree also call setPinStatus.
     */
    public static void setPin(String pin) {
        KSSharedPrefsUtil.putString("pin_key", pin);
    }

    public static String getPin() {
        return KSSharedPrefsUtil.getString("pin_key", "");
    }

    public static void setPinStatus(boolean status) {
        KSSharedPrefsUtil.putBoolean("is_pin_set_key", status);
    }

    /**
     * Reads the separate status flag rather than checking whether getPin is non-empty, so the two
     * can disagree if only one setter was called.
     */
    public static boolean isPinSet() {
        return KSSharedPrefsUtil.getBoolean("is_pin_set_key", false);
    }

    public static void setIsIc(boolean isIc) {
        KSSharedPrefsUtil.putBoolean("isic_key", isIc);
    }

    public static boolean getIsIc() {
        return KSSharedPrefsUtil.getBoolean("isic_key", false);
    }

    public static void setProfileImageUrl(String profileImageUrl) {
        KSSharedPrefsUtil.putString("profile_image_url_key", profileImageUrl);
    }

    public static String getProfileImageUrl() {
        return KSSharedPrefsUtil.getString("profile_image_url_key", "");
    }

    public static void setFCMToken(String fcmToken) {
        KSSharedPrefsUtil.putString("fcm_token_key", fcmToken);
    }

    public static String getFCMToken() {
        return KSSharedPrefsUtil.getString("fcm_token_key", "");
    }

    /**
     * Returns 0 when no enterprise id has been stored.
     */
    public static int getEnterpriseID() {
        return KSSharedPrefsUtil.getInt("enterprise_id_key", 0);
    }

    public static void setEnterpriseID(int enterpriseID) {
        KSSharedPrefsUtil.putInt("enterprise_id_key", enterpriseID);
    }

    public static void setEnterpriseFlag(int enterpriseFlag) {
        KSSharedPrefsUtil.putInt("enterprise_flag_key", enterpriseFlag);
    }

    public static int getEnterpriseFlag() {
        return KSSharedPrefsUtil.getInt("enterprise_flag_key", 0);
    }

    public static void setEnterpriseModeOfOperation(int modeOfOperation) {
        KSSharedPrefsUtil.putInt("enterprise_mode_of_operation", modeOfOperation);
    }

    /**
     * Falls back to 1, not 0, when nothing is stored, unlike the other int getters in this class.
     */
    public static int getEnterpriseModeOfOperation() {
        return KSSharedPrefsUtil.getInt("enterprise_mode_of_operation", 1);
    }

    /**
     * Reads mode_of_operation, a different key from the enterprise mode above, with the same
     * fallback of 1; no method in this class writes it.
     */
    public static int getUserModeOfOperation() {
        return KSSharedPrefsUtil.getInt("mode_of_operation", 1);
    }

    public static void setEnterpriseName(String enterpriseName) {
        KSSharedPrefsUtil.putString("enterprise_name_key", enterpriseName);
    }

    public static String getEnterpriseName() {
        return KSSharedPrefsUtil.getString("enterprise_name_key", "");
    }

    public static void setFirstName(String firstName) {
        KSSharedPrefsUtil.putString("first_name_key", firstName);
    }

    public static String getFirstName() {
        return KSSharedPrefsUtil.getString("first_name_key", "");
    }

    public static void setLastName(String lastName) {
        KSSharedPrefsUtil.putString("last_name_key", lastName);
    }

    public static String getLastName() {
        return KSSharedPrefsUtil.getString("last_name_key", "");
    }

    public static void setBuildingNumber(String buildingNumber) {
        KSSharedPrefsUtil.putString("building_number_key", buildingNumber);
    }

    public static String getBuildingNumber() {
        return KSSharedPrefsUtil.getString("building_number_key", "");
    }

    /**
     * Reads only the persisted copy and never the BLE service's in-memory card details that
     * setVirtualCard also updates.
     */
    public static String getVirtualCard() {
        return KSSharedPrefsUtil.getString("virtual_card_key", "");
    }

    public static void setVirtualCard(String virtualCard) {

        // When the BLE service is running and holds card details, those details get the new value
        // at once. If the service is stopped or holds no details, only the preference is written.
        KSBLEServiceDataModel model = KSBLEServiceDataModel.getInstance();
        if (model.isBLEServiceRunning()) {
            KSCardDetailsNetworkData cardDetailsNetworkData = model.getCardDetails();
            if (cardDetailsNetworkData != null) {
                cardDetailsNetworkData.setVirtualCard(virtualCard);
            }

        }
        // Persists in every case, after any in-memory update, so the stored value is current even
        // when no service is active.
        KSSharedPrefsUtil.putString("virtual_card_key", virtualCard);
    }

    public static void setMobileNumber(String mobileNumber) {
        KSSharedPrefsUtil.putString("mobile_number_key", mobileNumber);
    }

    public static String getMobileNumber() {
        return KSSharedPrefsUtil.getString("mobile_number_key", "");
    }

    public static void setEmailId(String emailId) {
        KSSharedPrefsUtil.putString("email_id_key", emailId);
    }

    public static String getEmailId() {
        return KSSharedPrefsUtil.getString("email_id_key", "");
    }

    public static void setExternalNumber(String externalNumber) {
        KSSharedPrefsUtil.putString("external_number", externalNumber);
    }

    public static String getExternalNumber() {
        return KSSharedPrefsUtil.getString("external_number", "");
    }

    public static void setCardId(String cardId) {
        KSSharedPrefsUtil.putString("card_id", cardId);
    }

    public static String getCardId() {
        return KSSharedPrefsUtil.getString("card_id", "");
    }

    public static void setSecurityToken(String securityToken) {
        KSSharedPrefsUtil.putString("security_token_key", securityToken);
    }

    public static String getSecurityToken() {
        return KSSharedPrefsUtil.getString("security_token_key", "");
    }

    public static void setEMCEnabled(boolean isEMCEnabled) {
        KSSharedPrefsUtil.putBoolean("emcenabled_key", isEMCEnabled);
    }

    public static boolean getEMCEnabled() {
        return KSSharedPrefsUtil.getBoolean("emcenabled_key", false);
    }

    /**
     * The setter ends in Id and the getter in ID, but both use default_building_key; 0 means no
     * default building is stored.
     */
    public static void setDefaultBuildingId(int buildingId) {
        KSSharedPrefsUtil.putInt("default_building_key", buildingId);
    }

    public static int getDefaultBuildingID() {
        return KSSharedPrefsUtil.getInt("default_building_key", 0);
    }

    /**
     * Replaces the whole stored set and does not merge with earlier ids, unlike
     * saveOrUpdateMorningAlarmIds.
     */
    public static void saveTouredReaderIds(Set<String> touredReaderIds) {
        KSSharedPrefsUtil.putStringSet("allegion_tour_reader_ids", touredReaderIds);
    }

    /**
     * Passes no default, so KSSharedPrefsUtil.getStringSet decides what comes back when the key is
     * absent.
     */
    public static Set<String> getTouredReaderIds() {
        return KSSharedPrefsUtil.getStringSet("allegion_tour_reader_ids");
    }

    public static void saveAllegionIdToken(String value) {
        KSSharedPrefsUtil.putString("allegion_cms_id_token_key", value);
    }

    public static String getAllegionIdToken() {
        return KSSharedPrefsUtil.getString("allegion_cms_id_token_key", "");
    }

    public static void saveAllegionCredentialsID(String value) {
        KSSharedPrefsUtil.putString("allegion_cms_credentials_id_key", value);
    }

    public static String getAllegionCredentialsID() {
        return KSSharedPrefsUtil.getString("allegion_cms_credentials_id_key", "");
    }

    public static void saveAllegionIntegrationID(String value) {
        KSSharedPrefsUtil.putString("allegion_cms_integration_id_key", value);
    }

    public static String getAllegionIntegrationID() {
        return KSSharedPrefsUtil.getString("allegion_cms_integration_id_key", "");
    }

    public static void saveAllegionAccessToken(String value) {
        KSSharedPrefsUtil.putString("allegion_cms_access_token_key", value);
    }

    public static String getAllegionAccessToken() {
        return KSSharedPrefsUtil.getString("allegion_cms_access_token_key", "");
    }

    public static void saveAllegionSubscriptionKey(String value) {
        KSSharedPrefsUtil.putString("allegion_cms_subscription_key", value);
    }

    public static String getAllegionSubscriptionKey() {
        return KSSharedPrefsUtil.getString("allegion_cms_subscription_key", "");
    }


    /**
     * The payload, enrollment, two-lock and rights flags are separate booleans that each default
     * to false; none is derived from another, so each must be set on its own.
     */
    public static void setAllegionPayloadFetched(boolean value) {
        KSSharedPrefsUtil.putBoolean("allegion_payload_flag_key", value);
    }

    public static boolean isAllegionPayloadFetched() {
        return KSSharedPrefsUtil.getBoolean("allegion_payload_flag_key", false);
    }

    public static void setAllegionEnrollmentFlag(boolean value) {
        KSSharedPrefsUtil.putBoolean("allegion_enrollment_flag_key", value);
    }

    public static boolean isAllegionEnrollmentFlag() {
        return KSSharedPrefsUtil.getBoolean("allegion_enrollment_flag_key", false);
    }

    public static boolean isAllegion2LocksSupported() {
        return KSSharedPrefsUtil.getBoolean("allegion_2_locks_supported_flag_key", false);
    }

    public static void saveAllegion2LockSupported(boolean isSupported) {
        KSSharedPrefsUtil.putBoolean("allegion_2_locks_supported_flag_key", isSupported);
    }

    public static void setAllegionRightsFetched(boolean value) {
        KSSharedPrefsUtil.putBoolean("allegion_rights_flag_key", value);
    }

    public static boolean isAllegionRightsFetched() {
        return KSSharedPrefsUtil.getBoolean("allegion_rights_flag_key", false);
    }


    /**
     * Returns the stored token from getFCMToken, so setFCMToken also changes this id; the id has
     * no key of its own.
     */
    public static String getDeviceRegistrationId() {
        return getFCMToken();
    }

    public static void setCountryCode(String countryCode) {
        KSSharedPrefsUtil.putString("country_code_key", countryCode);
    }

    public static String getCountryCode() {
        return KSSharedPrefsUtil.getString("country_code_key", "");
    }

    /**
     * Version strings are stored exactly as passed and read back with an empty-string fallback;
     * nothing here compares or parses them.
     */
    public static void setSDKVersion(String sdkVersion) {
        KSSharedPrefsUtil.putString("sdk_version_key", sdkVersion);
    }

    public static String getSDKVersion() {
        return KSSharedPrefsUtil.getString("sdk_version_key", "");
    }

    public static void setAppVersion(String appVersion) {
        KSSharedPrefsUtil.putString("app_version_key", appVersion);
    }

    public static String getAppVersion() {
        return KSSharedPrefsUtil.getString("app_version_key", "");
    }

    public static void setDeviceOsVersion(String osVersion) {
        KSSharedPrefsUtil.putString("device_os_version_key", osVersion);
    }

    public static String getDeviceOsVersion() {
        return KSSharedPrefsUtil.getString("device_os_version_key", "");
    }

    public static void setDeviceCallibration(String mobileModel) {
        KSSharedPrefsUtil.putString("device_callibration_key", mobileModel);
    }

    public static String getDeviceCallibration() {
        return KSSharedPrefsUtil.getString("device_callibration_key", "");
    }

    /**
     * 0 means no registration time has been stored.
     */
    public static long getDeviceRegistrationTime() {
        return KSSharedPrefsUtil.getLong("device_registration_time_key", 0L);
    }

    public static void saveDeviceRegistrationTime(long registrationTime) {
        KSSharedPrefsUtil.putLong("device_registration_time_key", registrationTime);
    }

    public static boolean isTouchlessSubscriptionEnabled() {
        return KSSharedPrefsUtil.getBoolean("is_touchless_elevator_subscription_enabled_key", false);
    }

    public static void setTouchlessElevatorSubscriptionEnabled(boolean isEnabled) {
        KSSharedPrefsUtil.putBoolean("is_touchless_elevator_subscription_enabled_key", isEnabled);
    }

    public static void saveSelectedDestinationFloorId(Integer floorId) {
        KSSharedPrefsUtil.putInt("elevator_destination_floor_id", floorId);
    }

    /**
     * 0 means no floor is selected, both before any save and after
     * clearSelectedDestinationFloorId.
     */
    public static Integer getSelectedDestinationFloorId() {
        return KSSharedPrefsUtil.getInt("elevator_destination_floor_id", 0);
    }

    /**
     * Deletes the entry instead of storing a value, so the getter finds no saved floor and uses
     * its 0 fallback, the same as if none had ever been saved.
     */
    public static void clearSelectedDestinationFloorId() {
        KSSharedPrefsUtil.removeSpecificKeyValue("elevator_destination_floor_id");
    }

    public static void saveLastTouringSyncingTime(long lastTouringSyncingTime) {
        KSSharedPrefsUtil.putLong("last_touring_sync_time", lastTouringSyncingTime);
    }

    /**
     * A fallback of -1 rather than 0 marks that no touring sync has been recorded, so it cannot be
     * mistaken for a stored epoch value.
     */
    public static long getLastTouringSyncingTime() {
        return KSSharedPrefsUtil.getLong("last_touring_sync_time", -1L);
    }

    /**
     * Replaces the whole stored set of acknowledgement parameters on every call.
     */
    public static void setTouringAcknowledgementRequestParams(Set<String> touringRequestParams) {
        KSSharedPrefsUtil.putStringSet("touring_success_acknowledgement_key", touringRequestParams);
    }

    public static Set<String> getTouringAcknowledgementRequestParams() {
        return KSSharedPrefsUtil.getStringSet("touring_success_acknowledgement_key");
    }

    public static void saveAllegionTourGraceTimePeriod(int gracePeriod) {
        KSSharedPrefsUtil.putInt("allegion_tour_grace_time_period", gracePeriod);
    }

    /**
     * Returns the grace period as an Integer, with 0 when none is stored.
     */
    public static Integer getAllegionTourGraceTimePeriod() {
        return KSSharedPrefsUtil.getInt("allegion_tour_grace_time_period", 0);
    }


    public static void setAttestHealthStatusCurrentStatus(String attestHealthResult) {
        KSSharedPrefsUtil.putString("attest_health_submission_status_key", attestHealthResult);
    }

    public static String getAttestHealthStatusCurrentStatus() {
        return KSSharedPrefsUtil.getString("attest_health_submission_status_key", "");
    }

    /**
     * Shares its key with setHandsfreeSupportedForResidential even though the two method names are
     * spelled differently.
     */
    public static boolean isHandfreeSupportedForResidential() {
        return KSSharedPrefsUtil.getBoolean("enterprise_residential_hands_free_process_key", false);
    }

    public static void setHandsfreeSupportedForResidential(boolean handsFreeEnableStatus) {
        KSSharedPrefsUtil.putBoolean("enterprise_residential_hands_free_process_key", handsFreeEnableStatus);
    }

    /**
     * Replaces the whole set of geofence ids; to add one id, callers read, extend and write back.
     */
    public static void setGeofenceId(Set<String> geofence) {
        KSSharedPrefsUtil.putStringSet("geofence_id", geofence);
    }

    public static Set<String> getGeofenceId() {
        return KSSharedPrefsUtil.getStringSet("geofence_id");
    }

    /**
     * RSSI, major and minor are three independent keys, each defaulting to 0, so a caller that
     * needs a consistent triple writes all three.
     */
    public static void setReaderRSSI(int readerRSSI) {
        KSSharedPrefsUtil.putInt("reader_rssi_key", readerRSSI);
    }

    public static int getReaderRSSI() {
        return KSSharedPrefsUtil.getInt("reader_rssi_key", 0);
    }

    public static void setReaderMajor(int major) {
        KSSharedPrefsUtil.putInt("reader_major_key", major);
    }

    public static int getReaderMajor() {
        return KSSharedPrefsUtil.getInt("reader_major_key", 0);
    }

    public static void setReaderMinor(int minor) {
        KSSharedPrefsUtil.putInt("reader_minor_key", minor);
    }

    public static int getReaderMinor() {
        return KSSharedPrefsUtil.getInt("reader_minor_key", 0);
    }

    /**
     * Stores a timestamp from the current Calendar with the HOUR_OF_DAY, MINUTE, SECOND and
     * MILLISECOND fields set to zero. getReadersRefreshTime reads it back.
     */
    public static void setReaderRefreshTime() {
        // Calendar.getInstance uses the default time zone and locale, so the result is midnight of
        // the current local day.
        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY is used rather than HOUR, because setting HOUR to 0 would keep the PM half
        // and give noon. For example, a call at 14:35:10.250 local time stores the millis for
        // 00:00:00.000 of that same day.
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        calendar.set(Calendar.MILLISECOND, 000);
        // Every call within one local day stores the same value, so the stored value records only
        // which day was set and not the time of day.
        KSSharedPrefsUtil.putLong("readerlist_update_key", calendar.getTimeInMillis());
    }

    /**
     * -1 means the time was never set, while 0 is what resetReaderRefreshTime writes; both come
     * before any real midnight timestamp.
     */
    public static long getReadersRefreshTime() {
        return KSSharedPrefsUtil.getLong("readerlist_update_key", -1L);
    }

    /**
     * Writes 0 instead of removing the key, so the getter then returns 0 and not its -1 fallback.
     */
    public static void resetReaderRefreshTime() {
        KSSharedPrefsUtil.putLong("readerlist_update_key", 0);
    }

    public static void setAlreadyInGeoFence(boolean isInGeofence) {
        KSSharedPrefsUtil.putBoolean("is_already_in_geofence", isInGeofence);
    }

    /**
     * The flag defaults to false and is independent of isGeofenceCreated.
     */
    public static boolean isAleradyInGeofence() {
        return KSSharedPrefsUtil.getBoolean("is_already_in_geofence", false);
    }

    /**
     * Entry and exit times use separate keys, each read back with a -1 fallback meaning never
     * recorded; setting one does not clear the other.
     */
    public static void setGeofenceEntryTime(long geofenceEntryTime) {
        KSSharedPrefsUtil.putLong("geofence_entry_time", geofenceEntryTime);
    }

    public static long getGeofenceEntryTime() {
        return KSSharedPrefsUtil.getLong("geofence_entry_time", -1L);
    }

    public static void setGeofenceExitTime(long geofenceEntryTime) {
        KSSharedPrefsUtil.putLong("geofence_exit_time", geofenceEntryTime);
    }

    public static long getGeofenceExitTime() {
        return KSSharedPrefsUtil.getLong("geofence_exit_time", -1L);
    }

    public static void setGeofenceCreated(boolean createdGeofence) {
        KSSharedPrefsUtil.putBoolean("is_geofence_created", createdGeofence);
    }

    public static boolean isGeofenceCreated() {
        return KSSharedPrefsUtil.getBoolean("is_geofence_created", false);
    }

    //BLE related methods.
    public static void setBuildingEntryExitAPIFailureListContent(final String buildingEntryExitFailureAPIRequestListStrContent) {
        // Stores a list serialized by the caller as one string, which this class neither parses
        // nor checks, so the writer and the reader must agree on its format.
        KSSharedPrefsUtil.putString("building_entry_exit_list_key", buildingEntryExitFailureAPIRequestListStrContent);
    }

    public static String getBuildingEntryExitAPIFailureListContent() {
        return KSSharedPrefsUtil.getString("building_entry_exit_list_key", "");
    }

    /**
     * Writes an empty string rather than removing the key; that equals the getter's fallback, so a
     * cleared list and a never-written one read the same.
     */
    public static void clearBuildingEntryExitAPIFailureListContent() {
        KSSharedPrefsUtil.putString("building_entry_exit_list_key", "");
    }

    /**
     * Uses a key separate from the list content; 0 means no retry time is stored.
     */
    public static long getLastRetryTimeOfBuildingEntryExitListAPI() {
        return KSSharedPrefsUtil.getLong("building_entry_exit_list_api", 0L);
    }

    public static void saveLastRetryTimeOfBuildingEntryExitListAPI(long lastTimeOfRetryBuildingEntryListAPI) {
        KSSharedPrefsUtil.putLong("building_entry_exit_list_api", lastTimeOfRetryBuildingEntryListAPI);
    }

    /**
     * Like the entry/exit list, the processing list is one string whose format only its writer and
     * reader define.
     */
    public static void setElevatorReaderProcessingListContent(final String elevatorReaderProcessingStrContent) {
        KSSharedPrefsUtil.putString("elevator_reader_processing_list_key", elevatorReaderProcessingStrContent);
    }

    public static String getElevatorReaderProcessingListContent() {
        return KSSharedPrefsUtil.getString("elevator_reader_processing_list_key", "");
    }

    /**
     * The id defaults to 0, and the alert flag below is stored separately, so one can change
     * without the other.
     */
    public static void setInstId(int instId) {
        KSSharedPrefsUtil.putInt("instid_key", instId);
    }

    public static int getInstId() {
        return KSSharedPrefsUtil.getInt("instid_key", 0);
    }

    public static boolean getInstAlertEnabled() {
        return KSSharedPrefsUtil.getBoolean("inst_alert_enabled_key", false);
    }

    public static void setInstAlertEnabled(boolean isInstAlertEnabled) {
        KSSharedPrefsUtil.putBoolean("inst_alert_enabled_key", isInstAlertEnabled);
    }

    public static void setServiceUUID(String serviceUUID) {
        KSSharedPrefsUtil.putString("service_uuid", serviceUUID);
    }

    public static String getServiceUUID() {
        return KSSharedPrefsUtil.getString("service_uuid", "");
    }

    /**
     * The geofence-based and non-geofence-based reader-group flags are independent booleans that
     * both default to false.
     */
    public static boolean getGeofenceBasedRemoteUnlockOnReaderGroup() {
        return KSSharedPrefsUtil.getBoolean("geo_fence_based_remote_unlock_on_reader_group", false);
    }

    public static void setGeofenceBasedRemoteUnlockOnReaderGroup(boolean geofenceBasedRemoteUnlockOnReaders) {
        KSSharedPrefsUtil.putBoolean("geo_fence_based_remote_unlock_on_reader_group", geofenceBasedRemoteUnlockOnReaders);
    }

    public static boolean getNonGeofenceBasedRemoteUnlockOnReaderGroup() {
        return KSSharedPrefsUtil.getBoolean("non_geo_fence_based_remote_unlock_on_reader_group", false);
    }

    public static void setNonGeofenceBasedRemoteUnlockOnReaderGroup(boolean geofenceBasedRemoteUnlockOnReaders) {
        KSSharedPrefsUtil.putBoolean("non_geo_fence_based_remote_unlock_on_reader_group", geofenceBasedRemoteUnlockOnReaders);
    }

    public static void saveCurrentProcessingReaderId(int readerId) {
        KSSharedPrefsUtil.putInt("recent_processing_reader_id", readerId);
    }

    public static int getCurrentProcessingReaderId() {
        return KSSharedPrefsUtil.getInt("recent_processing_reader_id", 0);
    }

    /**
     * The force-stop flag defaults to false and is changed only by explicit calls to this setter.
     */
    public static void saveBLEServiceForceStopFlag(boolean isForceStopped) {
        KSSharedPrefsUtil.putBoolean("is_ble_service_force_stopped", isForceStopped);
    }

    public static boolean isBLEServiceForceStoped() {
        return KSSharedPrefsUtil.getBoolean("is_ble_service_force_stopped", false);
    }

    /**
     * Stores the id list as one preformatted string; the empty-string fallback stands for no ids.
     */
    public static void setHandsFreeEnableInstIdList(String handsFreeEnabledInstIdListStr) {
        KSSharedPrefsUtil.putString("hand_wave_support_inst_ids_string", handsFreeEnabledInstIdListStr);
    }

    public static String getHandsFreeEnableInstIdList() {
        return KSSharedPrefsUtil.getString("hand_wave_support_inst_ids_string", "");
    }

    /**
     * Passes no default; the two methods below treat a null result as no stored alarm set.
     */
    public static Set<String> getMorningAlarmIds() {
        return KSSharedPrefsUtil.getStringSet("morning_alarm_ids_key");
    }

    public static void removeMorningAlarmId(String alarmId) {
        // Read-modify-write: the set is edited and written back whole. For example, with {a, b}
        // stored, removing b writes {a}; removing an id that is absent rewrites the set unchanged.
        Set<String> existingMorningAlarmIds = getMorningAlarmIds();
        // Nothing is written when no set can be read, so a removal then does nothing.
        if (existingMorningAlarmIds != null) {
            existingMorningAlarmIds.remove(alarmId);
            KSSharedPrefsUtil.putStringSet("morning_alarm_ids_key", existingMorningAlarmIds);
        }
    }

    public static void saveOrUpdateMorningAlarmIds(Set<String> morningAlarmIds) {
        // A null or empty argument is written as given, replacing the stored set without merging,
        // so passing an empty set overwrites every stored id.
        if (morningAlarmIds == null || morningAlarmIds.size() == 0) {
            KSSharedPrefsUtil.putStringSet("morning_alarm_ids_key", morningAlarmIds);
        } else {
            // Non-empty input is merged: with {a, b} stored, adding {b, c} writes {a, b, c}, and
            // the repeated b appears once because the value is a Set.
            Set<String> existingMorningAlarmIds = getMorningAlarmIds();
            if (existingMorningAlarmIds != null) {
                existingMorningAlarmIds.addAll(morningAlarmIds);
                KSSharedPrefsUtil.putStringSet("morning_alarm_ids_key", existingMorningAlarmIds);
            } else {
                // When no set can be read, the incoming set becomes the whole stored value.
                KSSharedPrefsUtil.putStringSet("morning_alarm_ids_key", morningAlarmIds);
            }
        }
    }

    public static boolean isRemoteUnlockWithGeofenceEnabled() {
        return KSSharedPrefsUtil.getBoolean("is_remote_unlock_with_geofence_key", false);
    }

    /**
     * Writes the with-geofence key, the one isRemoteUnlockWithGeofenceEnabled reads.
     */
    public static void setRemoteUnlockWithGeofenceEnabled(boolean isRemoteUnlockWithoutGeofenceEnabled) {
        KSSharedPrefsUtil.putBoolean("is_remote_unlock_with_geofence_key", isRemoteUnlockWithoutGeofenceEnabled);
    }

    public static boolean isRemoteUnlockWithoutGeofenceEnabled() {
        return KSSharedPrefsUtil.getBoolean("is_remote_unlock_without_geofence_key", false);
    }

    public static void setRemoteUnlockWithoutGeofenceEnabled(boolean isRemoteUnlockWithoutGeofenceEnabled) {
        KSSharedPrefsUtil.putBoolean("is_remote_unlock_without_geofence_key", isRemoteUnlockWithoutGeofenceEnabled);
    }

    public static boolean isRemoteUnlockEnabled() {
        // True when either flag is set, so with-geofence false and without-geofence true gives
        // true; only both false gives false.
        return isRemoteUnlockWithGeofenceEnabled() || isRemoteUnlockWithoutGeofenceEnabled();
    }

    public static void setPKOCKeySyncingPending(boolean isPKOCKeySyncingPending) {
        KSSharedPrefsUtil.putBoolean("is_pkoc_key_syncing_pending_key", isPKOCKeySyncingPending);
    }

    public static boolean isPKOCKeySyncingPending() {
        return KSSharedPrefsUtil.getBoolean("is_pkoc_key_syncing_pending_key", false);
    }

    public static boolean isEnterpriseTypeResidential() {
        return KSSharedPrefsUtil.getBoolean("is_enterprise_type_residential_key", false);
    }

    /**
     * true stores residential; false, which is also the fallback, stands for any other type.
     */
    public static void setEnterpriseType(boolean isEnterpriseTypeResidential) {
        KSSharedPrefsUtil.putBoolean("is_enterprise_type_residential_key", isEnterpriseTypeResidential);
    }

    public static boolean isGlimpseEnabled() {
        return KSSharedPrefsUtil.getBoolean("is_glimpse_enabled_key", false);
    }

    public static void setGlimpseEnabled(boolean isGlimpseEnabled) {
        KSSharedPrefsUtil.putBoolean("is_glimpse_enabled_key", isGlimpseEnabled);
    }

    /**
     * Same key and value as the no-argument resetReaderRefreshTime, but passes the caller's
     * Context to KSSharedPrefsUtil, where the other methods here call it without one.
     */
    public static void resetReaderRefreshTime(Context context) {
        KSSharedPrefsUtil.putLong(context, "readerlist_update_key", 0L);
    }

    /**
     * Context-taking twin of setPKOCKeySyncingPending(boolean) that writes the same key, so
     * isPKOCKeySyncingPending reads whichever overload wrote last.
     */
    public static void setPKOCKeySyncingPending(Context context, boolean isPKOCKeySyncingPending) {
        KSSharedPrefsUtil.putBoolean(context, "is_pkoc_key_syncing_pending_key", isPKOCKeySyncingPending);
    }
}
