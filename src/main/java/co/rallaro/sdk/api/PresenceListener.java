/*
 * Callbacks in two groups. The first three methods follow a presence as it is entered, changed and
 * exited. The rest report fixture commands, configuration, renames, deletion, cache clearing,
 * software updates, health reads, operation errors and proxy events, most of them as a status and
 * a code keyed by fixture id.
 */
package co.rallaro.sdk.api;

import co.rallaro.sdk.services.ProxyOperation;

/** Told of presences found, changed and lost, and of the fixture admin results. */
public interface PresenceListener {
    void onEntered(Presence presence);

    void onChanged(Presence presence);

    void onExited(Presence presence);

    void onCommandUpdate(String fixtureId, String command, int status, int code);

    void onConfigureStatus(int status, int code, String message);

    void onConfigureNetworkStatus(String fixtureId, int status, int code, String message);

    void onNameUpdateStatus(String fixtureId, int status, int code);

    void onFixtureDeleteStatus(String fixtureId, int status, int code);

    void onFixtureClearCacheStatus(String fixtureId, int status, int code);

    void onPresenceSoftwareUpdate(int status, int code, String message);

    /**
     * Receives the decoded HealthStatus with its version, status bits and error count.
     */
    void onHealthRead(String fixtureId, HealthStatus healthStatus);

    void onOperationError(String fixtureId, String message, ProxyOperation.OperationErrorType errorType,
                          ProxyOperation.OperationErrorCode errorCode, int httpCode);

    void onProxyEvent(Presence presence, ProxyOperation.OperationEvent eventType, String message);
}
