/*
 * Holds fixed values for the BLE part of the SDK: notification channel names and IDs, date
 * patterns, GATT service and characteristic UUIDs, retry and failure limits, time spans in
 * milliseconds, and calibration and RSSI numbers. As interface fields they are all implicitly
 * public static final, and callers read them by name.
 */
package com.dallanex.kastlesdk.ble.util.constant;

import android.os.Build;

public interface KSBLEConstants {
    String DALLANEX_ENABLED_SDK_ERROR_MESSAGE = "You are not enabled for Example services.";
    String NOTIFICATION_CHANNEL_ID = "com.dallanex.kastlesdk.ble_notification_id";
    String NOTIFICATION_CHANNEL_NAME = "com.dallanex.kastlesdk.ble_notification";
    String NOTIFICATION_SERVICE_CHANNEL_ID = "com.dallanex.kastlesdk.ble_solution_service_notification_id";
    String NOTIFICATION_SERVICE_CHANNEL_NAME = "com.dallanex.kastlesdk.ble_solution_service_notification_name";
    String DEVICE_PIXEL = "pixel";
    String SEPARATOR_HYPHEN = "-";
    /**
     * The patterns use SimpleDateFormat-style letters: MM is month, mm is minutes, and HH is a
     * 24-hour clock.
     */
    String SIMPLE_DATE_FORMAT = "dd/MM/yyyy";
    String DEVICE_TIME_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    String UTC_TIMEZONE = "UTC";
    String SHARE_PDF_MAIL_URI_TYPE = "mailto:";
    String ENCRYPTION_ALGORITHM = "AES";
    int ANDROID_KITKAT_CALIBRATION_MAX_FACTOR = -8;

    //SERVICE ID
    int SERVICE_ID = 101;
    int KS_MAX_SCAN_FAILED_COUNTER = 3;
    String INTENT_ACTION_STOP_BLE_SERVICE = "com.dallanex.kastlesdk.intent_action_stop_ble_service";
    String BLANK_STRING = "";
    String SEPARATOR_COMMA = ",";

    int SCANNING_FAILED_RESTART_SERVICE_INTERVAL = 50;
    int SCAN_START_WAIT_IF_READER_CONNECTED = 600;
    int SCAN_START_WAIT_IF_READER_DISCONNECTED = 200;
    //Connection and Epack failure limits
    int KS_MAX_GATT_CONNECTION_FAILED_COUNTER = 5;
    short KS_MAX_EPACK_FAILED_COUNTER = 2;
    short SURE_SHOT_RSSI_DIFF = 10;
    int KS_MAX_LIMIT_GATT_CONNECTION_FAILED_COUNTER_TO_RETRY = 2;


    int TIME_ONE_SECOND_IN_MILLISECONDS = 1000;
    int TIME_TWO_SECOND_IN_MILLISECONDS = 2000;
    int TIME_THREE_SECOND_IN_MILLISECONDS = 3000;
    int TIME_FOUR_SECOND_IN_MILLISECONDS = 4000;
    int TIME_FIVE_SECOND_IN_MILLISECONDS = 5000;
    int TIME_SEVEN_SECOND_IN_MILLISECONDS = 7000;
    int TIME_TEN_SECOND_IN_MILLISECONDS = 10000;
    /**
     * The L suffix makes the product a long: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
     */
    long SEVEN_DAYS_MILLISECOND = 7 * 24 * 60 * 60 * 1000L;
    int TIME_NINTY_SECOND_IN_MILLISECONDS = 90000;
    int TIME_ONE_HUNDRED_TWENTY_SECOND_IN_MILLISECONDS = 120000;

    //BLE UUID
    String PKOC_GATT_SERVICE_UUID = "41fb60a1-d4d0-4ae9-8cbb-b62b5ae81810";
    /**
     * Same string as PKOC_GATT_SERVICE_UUID, so the advertised UUID and the GATT service UUID
     * match.
     */
    String PKOC_GATT_ADVERTISEMENT_UUID = "41fb60a1-d4d0-4ae9-8cbb-b62b5ae81810";
    String PKOC_CHARACTERISTIC_WRITE_UUID = "fe278a85-89ae-191f-5dde-841202693835";
    String PKOC_CHARACTERISTIC_READ_UUID = "e5b1b3b5-3cca-3f76-cd86-a884cc239692";
    /**
     * The standard Bluetooth Client Characteristic Configuration Descriptor UUID, the descriptor
     * used to switch notifications or indications on for a characteristic.
     */
    String PKOC_DESCRIPTOR_CONFIG_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    String GATT_SERVICE_UUID = "ee1c7c8d-53fe-423d-a711-02cc30e089b1";
    String GATT_CREDENTIALS_CHARACTERISTIC_UUID = "cc032550-559e-4556-9799-67010c15f562";
    String GATT_DOOR_STATE_CHARACTERISTIC_UUID = "dc8df3ae-a90e-43dd-a926-dae051a807f3";
    //APP Calibration
    int DEVICE_CALIBRATION_POCKET_FACTOR = -3;
    int APP_SERVER_CALIBRATION_FACTOR = -3;
    int ANDROID_CALIBRATION_CALL_FACTOR = -5;
    int LAST_ACTION_RSSI_ACTION_MAX_TIME_IN_MILLISECONDS = 1800;


    //RSSI
    int RSSI_VALUE_IGNORABLE_SCREEN_ON = -100;
    int RSSI_VALUE_IGNORABLE_SCREEN_OFF = -90;


    /**
     * Evaluated once when the interface is initialized: 7000 ms above API 23, otherwise 4000 ms.
     * Because it reads Build.VERSION.SDK_INT, it is not a compile-time constant, unlike the other
     * fields, so it is read at run time rather than inlined into callers.
     */
    int DOOR_PROCESS_WAIT_TIME_IN_MILLISECONDS = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ? TIME_SEVEN_SECOND_IN_MILLISECONDS : TIME_FOUR_SECOND_IN_MILLISECONDS;
    int DOOR_PROCESS_PRESENCE_WAIT_TIME_IN_SECOND = 30000;

    int VIBRATION_DURATION = 500;
    //Elevator flags reset
    int ELEVATOR_FLAGS_RESET_MAX_TIME = 30000;
    String MANUFACTURER_NAME_SAMSUNG = "samsung";
    /**
     * The notification IDs 1001 to 1006 are all distinct, so posting one does not replace another.
     */
    int NOTIFICATION_ID_BLUETOOTH_ON = 1002;
    int NOTIFICATION_ID_LOCATION_ON = 1001;
    int NOTIFICATION_ID_ALARM_ACTION = 1004;
    int NOTIFICATION_ID_GENERAL_ACTION = 1003;
    int NOTIFICATION_ID_GEOFENCE_TRIGGER_INFO = 1006;
    int NOTIFICATION_ID_UPDATE_BLE_MODE_ACTION = 1005;
    String DEFAULT_MOBILE_NUMBER = "555-555-5555";
    String DEFAULT_COUNTRY_CODE = "+1";
    int APP_RESIDENTIAL_SUPPORTED_FLAG = 64;

    //Remote unlock
    int DEFAULT_REMOTE_UNLOCK_BUILDING_LOCATION_DISTANCE = 333;

    //KS HeartBeat
    int KS_HEART_BEAT_DIFFERENCE = 30;
    //Geofence default radius
    int DEFAULT_GEOFENCE_RADIUS = 800;

    int LOW_POWER_MODE_MAX_SCAN_TIME_IN_MILLISECONDS = 15000;

    /**
     * The quoted T is printed as a literal letter, and a single S prints milliseconds without zero
     * padding, so 5 ms prints as 5.
     */
    String KS_BLE_HEARTBEAT_KEY_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.S";
    String KS_BLE_HEARTBEAT_REQUEST_DATE_FORMAT = "MM/dd/yyyy'T'HH:mm:ss";
    String KS_BLE_READER_KEY_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    String KS_BLE_ALLEGION_TOUR_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    /**
     * Fourteen digits from year to second, with no separators.
     */
    String KS_BLE_ALLEGION_TOUR_READER_DATA_DATE_FORMAT = "yyyyMMddHHmmss";
    String KS_READER_PROCESSING_TAG = "Reader - Processing";
    short KS_MAX_SCAN_READER_UNAVAILABLE_COUNTER = 20;
}
