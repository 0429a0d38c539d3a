/*
 * Most results report an int status and code, some with a fixture id or a message. Health reads
 * and OTA progress are delivered as objects instead.
 */
package co.rallaro.sdk.services;

import co.rallaro.sdk.api.HealthStatus;

/** Results of the fixture admin operations that run over BLE. */
public interface BleAdminScannerServiceListener {
    void onPresenceCommand(String fixtureId, String command, int status, int code);

    void onPresenceConfigure(int status, int code, String message);

    void onUpdateNameStatus(String fixtureId, int status, int code);

    void onFixtureDeleteStatus(String fixtureId, int status, int code);

    void onFixtureClearCacheStatus(String fixtureId, int status, int code);

    void onConnectNetwork(String fixtureId, int status, int code, String message);

    void onPresenceSoftwareUpdate(int status, int code, String message);

    void onHealthRead(String fixtureId, HealthStatus healthStatus);

    /**
     * Receives each OTA step, from PROGRESS through COMPLETE or ERROR.
     */
    void onBleOtaUpdateProgress(BleOtaUpdateProgress progress);
}
