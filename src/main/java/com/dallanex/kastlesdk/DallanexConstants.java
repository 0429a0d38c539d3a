/*
 * Defines the integer and string codes the SDK shares with its host app, grouped in nested @Keep
 * interfaces whose fields are implicitly public static final compile-time constants. Most groups
 * are plain enumerations, but KSWorkingDays and KSModeOfOperations use distinct powers of two, so
 * several values can be combined in one int with bitwise OR. KSPDFJobService reads the
 * KSGeneratePDFErrorCode values to pick the message for an export result.
 */
package com.dallanex.kastlesdk;

import androidx.annotation.Keep;

public class DallanexConstants {

  @Keep
  public interface KSPermissionStatusCode {
    /**
     * Granted and denied use 1 and -1, not 0 and 1, so a zero value never matches either status.
     */
    int STATUS_GRANTED = 1;
    int STATUS_DENIED = -1;
  }

  @Keep
  public interface KSInitBLEErrorCode {
    int UNAUTHORIZED_USER_ERROR = 1;
    int PERMISSION_ERROR = 2;
  }

  @Keep
  public interface KSReaderUnlockingDistance {
    /**
     * The two distances are the same magnitude with opposite signs.
     */
    int UNLOCKING_DISTANCE_FAR = -4;
    int UNLOCKING_DISTANCE_NEAR = 4;
  }

  @Keep
  public interface KSReaderType {
    int READER_NONE = 0;
    int READER_ELEVATOR = 1;
    int READER_INTERIOR = 2;
    int READER_PERIMETER = 3;
    int READER_OCCUPANCY = 4;
    int READER_GARAGE_ENTRY = 5;
    int READER_GARAGE_EXIT = 6;
    int READER_TRUNSTILE = 7;
    int READER_BATHROOM = 8;
    int READER_STAIRWAY = 9;
    int READER_GARAGE_ENTRY_WITH_LOOP = 10;
    int READER_GARAGE_EXIT_WITH_LOOP = 11;
    int READER_WIRED_BEACON = 12;
    int READER_AUTOMATIC = 13;
    int READER_STORAGE = 14;
    int READER_NON_BLE = 15;
    int READER_APARTMENT = 16;
    int READER_OFFLINE = 17;
    int READER_WIRELESS = 18;
  }

  @Keep
  public interface KSBLEReaderType {
    /**
     * These are string tags rather than ints, so compare them with equals, not ==.
     */
    String BLE_DEVICE_DALLANEX = "DALLANEX";
    String BLE_DEVICE_ALLEGION = "ALLEGION";
  }

  @Keep
  public interface KSGeneratePDFErrorCode {
    /**
     * Success is 1, not 0; generatePdf starts every result at NONE and replaces it only on
     * failure.
     */
    int NONE = 1;
    int NO_DATA_AVAILABLE_ERROR = 2;
    int FILE_ERROR = 3;
    /**
     * Neither deprecated code is ever set by generatePdf, which uses only NONE,
     * NO_DATA_AVAILABLE_ERROR and FILE_ERROR.
     */
    @Deprecated int EXTERNAL_STORAGE_UNAVAILABLE_ERROR = 4;
    @Deprecated int WRITE_EXTERNAL_STORAGE_PERMISSION_ERROR = 5;
  }

  @Keep
  public interface KSAllegionCMSetupState {
    int UNKNOWN = 0;
    int ALLEGION_ENROLLING = 1;
    int ALLEGION_FETCHING_RIGHTS = 2;
    int ALLEGION_FETCHING_PAYLOADS = 3;
    int ALLEGION_ENROLLMENT_FAILED = 4;
    int ALLEGION_RIGHTS_FAILED = 5;
    int ALLEGIION_PAYLOAD_FAILED = 6;
    int ALLEGION_SETUP_COMPLETED = 7;
  }

  @Keep
  public interface KSBLEReaderZone {
    /**
     * No zone uses 4; ACTION jumps from 3 to 5.
     */
    int NONE = 0;
    int PRESENCE = 1;
    int FAST_SCAN = 2;
    int SURE_SHOT = 3;
    int ACTION = 5;
  }

  @Keep
  public interface KSBLEReaderErrorCode {
    int NONE = 0;
    int DEVICE_BLUETOOTH_OFF = 1;
    int DEVICE_LOCATION_OFF = 2;
    int DEVICE_BLUETOOTH_LOCATION_OFF = 3;
    int RESTART_PROCESS_ON_SCANNING_FAILED = 4;
    int RESTART_PROCESS_ON_GATT_CONNECTION_FAILED = 5;
    int BLE_HEARTBEAT_ERROR = 6;
    int BLE_READER_NOT_IN_RANGE_ERROR = 7;
    int BLE_ALLEGION_UNLOCK_ERROR = 8;
    int UNAUTHORIZED_USER_ERROR = 9;
    int BLE_PERMISSION_ERROR = 10;
    /**
     * This code is far out of sequence, and 11 to 13 are not defined, so callers must not treat
     * the codes as a dense range.
     */
    int BLE_ALLEGION_SCANNING_LOCATION_SERVICE_ACCESS_ERROR = 501;
    int BLE_PKOC_READER_UNLOCK_ERROR = 14;
    int BLE_READER_CONNECTION_IN_PROGRESS_ERROR = 15;
  }

  @Keep
  public interface KSEnterpriseType {
    int NONE = 0;
    int ENTERPRISE_RESIDENTIAL = 1;
    int ENTERPRISE_COMMERCIAL = 2;
  }

  @Keep
  public interface KSReaderAccessState {
    /**
     * Touring states use 1 to 3 and unlocking states use 11 to 13, so the tens digit tells the two
     * phases apart.
     */
    int STATE_TOURING_STARTED = 1;
    int STATE_TOURING_SUCCESS = 2;
    int STATE_TOURING_FAILED = 3;
    int STATE_UNLOCKING_STARTED = 11;
    int STATE_UNLOCKING_SUCCESS = 12;
    int STATE_UNLOCKING_FAILED = 13;
  }

  @Keep
  public interface KSReaderModeOfOperation {
    int HANDS_FREE = 0;
    int VKK = 1;
    int WAVE = 2;
    int APP_TAP = 3;
    int App_TAP_WITH_PIN = 4;
    int APP_TAP_BIOMETRIC = 5;
    int REMOTE_UNLOCK = 6;
  }

  @Keep
  public interface KSWorkingDays {
    /**
     * Each day is its own bit, so a schedule is the OR of its days; for example, MONDAY | FRIDAY =
     * 1 + 16 = 17, and (17 & FRIDAY) != 0 tests for Friday.
     */
    int MONDAY = 1;
    int TUESDAY = 2;
    int WEDNESDAY = 4;
    int THURSDAY = 8;
    int FRIDAY = 16;
    int SATURDAY = 32;
    int SUNDAY = 64;
  }

  @Keep
  public interface KSModeOfOperations {
    /**
     * These are bit flags too, so HANDS_FREE_MODE | FOREGROUND_MODE = 5 means both modes at once.
     */
    int HANDS_FREE_MODE = 1;
    int LOW_POWER_MODE = 2;
    int FOREGROUND_MODE = 4;
  }
}
