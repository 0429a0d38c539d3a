/*
 * Shared constant values for Allegion touring: BLE service and characteristic UUID strings, record
 * and acknowledgement counts, progress milestones, connection retry settings, the cipher name and
 * command labels. Interface fields are implicitly public static final.
 */
package com.dallanex.kastlesdk.allegion.touring.constants;

public interface KSAllegionTouringConstants {
    /**
     *
     * UUID Constants
     */
    String UUID_GENERAL_SERVICE = "52052C11-E701-4782-99F2-8CE88DBB1500";
    String UUID_CREDENTIALS_CHARACTERISTIC = "52052C11-E701-4782-99F2-8CE88DBB1503";
    String UUID_CONFIG_CHARACTERISTIC = "52052C11-E701-4782-99F7-8CE88DBB1502";

    /**
     * Data transaction service: 1501 to 1504 carry length, data, CRC and acknowledgement toward
     * the lock, and 1505 to 1508 carry the same four in the other direction.
     */
    String UUID_DATA_TRANSACTION_SERVICE = "52052C11-E701-4782-99F5-8CE88DBB1500";
    String UUID_RX_LENGTH_CHARACTERISTIC = "52052C11-E701-4782-99F5-8CE88DBB1501";
    String UUID_RX_DATA_CHARACTERISTIC = "52052C11-E701-4782-99F5-8CE88DBB1502";
    String UUID_RX_CRC_CHARACTERISTIC = "52052C11-E701-4782-99F5-8CE88DBB1503";
    String UUID_RX_ACK_CHARACTERISTIC = "52052C11-E701-4782-99F5-8CE88DBB1504";

    String UUID_TX_LENGTH_CHARACTERISTIC = "52052C11-E701-4782-99F5-8CE88DBB1505";
    String UUID_TX_DATA_CHARACTERISTIC = "52052C11-E701-4782-99F5-8CE88DBB1506";
    String UUID_TX_CRC_CHARACTERISTIC = "52052C11-E701-4782-99F5-8CE88DBB1507";
    String UUID_TX_ACK_CHARACTERISTIC = "52052C11-E701-4782-99F5-8CE88DBB1508";

    /**
     * Standard Bluetooth Client Characteristic Configuration descriptor (0x2902), the descriptor
     * written to turn notifications on.
     */
    String UUID_GATT_CHARACTERISTIC_CLIENT_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    int TOUR_DISCONNECT_TIMER_TASK_SCHEDULE_TIME = 30000;
    int TOUR_RECORDS_CHUNKS_COUNT = 5;
    int TOUR_PL_ACKNOWLEDGEMENT_DEFAULT_COUNT = 1;
    int TOUR_PM_ACKNOWLEDGEMENT_DEFAULT_COUNT = 3;

    /**
     * Fixed progress fractions that rise from connection through service discovery and
     * characteristic registration to tour-data acknowledgement.
     */
    float TOUR_CONNECTION_PROGRESS = 0.1f;
    float TOUR_SERVICE_DISCOVERED_PROGRESS = 0.2f;
    float TOUR_CHARACTERISTIC_REGISTERED_PROGRESS = 0.3f;
    float TOUR_TOUR_DATA_ACKNOWLEDGEMENT_PROGRESS = 0.7f;
    int TOUR_CONNECTION_RETRY_COUNTER = 5;
    int TOUR_CONNECTION_RETRY_TIME_INTERVAL = 600;

    String ENCRYPTION_ALGORITHM = "AES";
    String TOUR_COMMAND_AUTH = "COMMAND AUTH";
    String TOUR_COMMAND_TOURING = "COMMAND TOURING";
    String TOUR_COMMAND_SCHEDULE = "COMMAND SCHEDULE";
    String TOUR_COMMAND_CONFIG = "COMMAND CONFIG";
}
