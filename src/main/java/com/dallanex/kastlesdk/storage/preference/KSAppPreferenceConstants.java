/*
 * Holds the fallback values and the string keys under which the storage package keeps its entries
 * in one shared preferences file. Other classes in the package pass these keys to
 * KSSharedPrefsUtil; KSUserPreferenceImplementor, for instance, uses them for the sound, vibrate,
 * unlock-distance, mode and office-hours settings. Every key shares one file, so each string value
 * must be distinct. Each key must also always be written and read with the same value type,
 * because the preferences store throws ClassCastException when a stored value is read as another
 * type.
 */
package com.dallanex.kastlesdk.storage.preference;

/**
 * Package-private, so only classes in this package reach these keys and defaults. Changing a key's
 * string value, and not just the constant's name, leaves data saved under the old string in the
 * file but unreachable.
 */
class KSAppPreferenceConstants {
    // Default values
    static final boolean BOOLEAN_DEFAULT_VALUE = false;
    /**
     * Zero is also a valid stored int, so a read that falls back to this value looks the same as a
     * stored 0.
     */
    static final int INTEGER_DEFAULT_VALUE = 0;
    /**
     * With -1 as the fallback, a caller can tell a missing int entry from a stored non-negative
     * one; a stored -1 would look like a missing entry.
     */
    static final int INTEGER_DEFAULT_NEGATIVE_VALUE = -1;
    static final String STRING_DEFAULT_VALUE = "";
    /**
     * Same rule as the negative int fallback: -1L marks a missing entry only while no real value
     * is stored as -1.
     */
    static final long LONG_DEFAULT_VALUE = -1L;

    /**************************************************************************************************
     *                                  KEY
     **************************************************************************************************/

    // General User Preference
    static final String IS_REGISTERED_USER_KEY         = "is_registered_user_key";
    static final String MOBILE_NUMBER_KEY              = "mobile_number_key";
    static final String EXTERNAL_NUMBER                = "external_number";
    static final String EMAIL_ID_KEY                   = "email_id_key";
    static final String FIRST_NAME_KEY                 = "first_name_key";
    static final String LAST_NAME_KEY                  = "last_name_key";
    static final String ISIC                           = "isic_key";
    static final String INSTID                         = "instid_key";
    static final String ENTERPRISE_ID                  = "enterprise_id_key";
    static final String VIRTUAL_CARD_KEY               = "virtual_card_key";
    static final String BUILDING_NUMBER_KEY            = "building_number_key";
    static final String DEFAULT_BUILDING_ID            = "default_building_key";
    static final String FCM_TOKEN_KEY                  = "fcm_token_key";

    static final String INST_ALERT_ENABLED             = "inst_alert_enabled_key";
    static final String VIBRATE_ENABLE                 = "vibrate_enable";
    static final String SOUND_ENABLE                   = "sound_enable";
    static final String READER_RSSI_VALUE              = "reader_rssi_key";
    static final String READER_MAJOR_VALUE             = "reader_major_key";
    static final String READER_MINOR_VALUE             = "reader_minor_key";
    static final String IS_GLIMPSE_ENABLED             = "is_glimpse_enabled_key";
    static final String CARD_ID                        = "card_id";
    /**
     * Stored as an int by saveUnlockDoorDistance and read back with fallback 0, so it must not be
     * written with any other type.
     */
    static final String UNLOCK_DOOR_RSSI               = "unlock_door_rssi";
    static final String SERVICE_UUID                   = "service_uuid";
    static final String TOURING_SUCCESS_ACKNOWLEDGEMENT_KEY = "touring_success_acknowledgement_key";

    static final String IS_PKOC_KEY_Syncing_Pending    = "is_pkoc_key_syncing_pending_key";
    static final String ALLEGION_ENROLLMENT_FLAG       = "allegion_enrollment_flag_key";
    static final String ALLEGION_RIGHTS_FLAG           = "allegion_rights_flag_key";
    static final String ALLEGION_PAYLOAD_FLAG          = "allegion_payload_flag_key";
    static final String ALLEGION_CMS_CREDENTIALS_ID    = "allegion_cms_credentials_id_key";
    static final String ALLEGION_CMS_INTEGRATION_ID    = "allegion_cms_integration_id_key";
    static final String ALLEGION_CMS_SUBSCRIPTION_KEY  = "allegion_cms_subscription_key";
    static final String ALLEGION_CMS_ACCESS_TOKEN      = "allegion_cms_access_token_key";
    static final String ALLEGION_CMS_ID_TOKEN          = "allegion_cms_id_token_key";
    static final String ALLEGION_2_LOCKS_SUPPORTED_FLAG = "allegion_2_locks_supported_flag_key";

    static final String ENTERPRISE_FLAG                        = "enterprise_flag_key";
    static final String ENTERPRISE_TYPE_RESIDENTIAL_FLAG       = "is_enterprise_type_residential_key";
    static final String ENTERPRISE_RESIDENTIAL_HANDS_FREE_PROCESS_FLAG  = "enterprise_residential_hands_free_process_key";

    static final String ELEVATOR_DESTINATION_FLOOR_ID          = "elevator_destination_floor_id";

    // User Type
    static final String USER_TYPE_FLAG                 = "user_type_flag";
    static final String USER_TYPE_KEY                  = "user_type_key";
    static final String USER_ENTERPRISE_FLAG           = "user_enterprise_flag_key";
    static final String COUNTRY_CODE_KEY               = "country_code_key";

    static final String ENTERPRISE_NAME                = "enterprise_name_key";

    // Building Info
    static final String BUILDING_ENTRY_EXIT_API_FAILURE_LIST   = "building_entry_exit_list_key";
    static final String LAST_RETRY_BUILDING_ENTRY_EXIT_LIST_API = "building_entry_exit_list_api";

    // Enterprise Feature Update
    static final String ENTERPRISE_MODE_OF_OPERATION   = "enterprise_mode_of_operation";
    /**
     * Int value read with fallback 480; getAppPreferences divides it by 60 for hours and keeps the
     * remainder as minutes, so 480 gives 8 and 0.
     */
    static final String IN_TIME_VALUE                  = "in_time_value";
    /**
     * Read with fallback 1020, which splits the same way into 17 hours and 0 minutes.
     */
    static final String OUT_TIME_VALUE                 = "out_time_value";
    /**
     * The user's chosen mode, stored as an int with fallback 1; getModeOfOperation may replace it
     * with the enterprise mode when reporting it.
     */
    static final String MODE_OF_OPERATION              = "mode_of_operation";
    /**
     * Int read with fallback 0x1F (binary 11111) and handed to
     * KSUserPreferenceUtil.getWorkingDaysList to build a list.
     */
    static final String WORKING_DAYS                   = "working_days";

    // PasscodeModel
    static final String PIN                            = "pin_key";
    static final String IS_PIN_SET_KEY                 = "is_pin_set_key";

    static final String MOBILE_VERIFICATION_FLAG       = "mobile_verification_flag_key";

    static final String GEOFENCE_ID                     = "geofence_id";
    static final String GEO_FENCE_ENTRY_TIME            = "geofence_entry_time";
    /**
     * The stored string differs from the constant's name. Code finds the entry by the string, so
     * renaming the constant is harmless but editing the string is not.
     */
    static final String HAND_FREE_SUPPORT_INST_IDS_STRING   = "hand_wave_support_inst_ids_string";
    static final String IS_ALREADY_IN_GEOFENCE                  = "is_already_in_geofence";
    static final String IS_GEOFENCE_CREATED                     = "is_geofence_created";
    static final String LAST_TOURING_SYNC_TIME                  = "last_touring_sync_time";

    static final String READERLIST_UPDATE_TIME          = "readerlist_update_key";
    static final String ATTEST_HEALTH_SUBMISSION_STATUS = "attest_health_submission_status_key";
    static final String ELEVATOR_READER_PROCESSING_LIST = "elevator_reader_processing_list_key";
    static final String IS_TOUCHLESS_ELEVATOR_SUBSCRIPTION_ENABLED = "is_touchless_elevator_subscription_enabled_key";
    static final String RECENT_PROCESSING_READER_ID          = "recent_processing_reader_id";
    static final String DEVICE_CALLIBRATION_VALUE            = "device_callibration_key";

    //SDK
    static final String APP_VERSION                             = "app_version_key";
    static final String SDK_VERSION                             = "sdk_version_key";

    //Device Registration
    static final String DEVICE_OS_VERSION                       = "device_os_version_key";
    static final String DEVICE_REGISTRATION_TIME                = "device_registration_time_key";
    static final String PROFILE_IMAGE_URL_KEY                   = "profile_image_url_key";
    static final String SECURITY_TOKEN_KEY                      = "security_token_key";
    static final String EMCEnabled                              = "emcenabled_key";
    static final String ALLEGION_TOUR_GRACE_TIME_PERIOD         = "allegion_tour_grace_time_period";
    static final String ALLEGION_TOURED_READER_IDS              = "allegion_tour_reader_ids";

    static final String MORNING_ALARMS_IDS                      = "morning_alarm_ids_key";
    static final String IS_REMOTE_UNLOCK_WITH_GEO_FENCE         = "is_remote_unlock_with_geofence_key";
    static final String IS_REMOTE_UNLOCK_WITHOUT_GEO_FENCE      = "is_remote_unlock_without_geofence_key";
    static final String REMOTE_UNLOCK_ENABLE                    = "remote_unlock_enable";
    static final String GEO_FENCE_EXIT_TIME                     = "geofence_exit_time";
    static final String GEO_FENCE_REMOTE_UNLOCK_MODE_ON_READER_GROUP = "geo_fence_based_remote_unlock_on_reader_group";
    static final String NON_GEO_FENCE_REMOTE_UNLOCK_MODE_ON_READER_GROUP = "non_geo_fence_based_remote_unlock_on_reader_group";
    static final String IS_BLE_SERVICE_FORCE_STOPPED                        = "is_ble_service_force_stopped";

    static final String IS_PREFERENCE_DIRTY_STATE = "is_preference_dirty_state";
}
