/*
 * Callbacks from the scanner: start and status reports, fixtures found one at a time or as a list,
 * diagnostic text, and per-fixture events and errors typed by ProxyOperation's enums.
 */
package co.rallaro.sdk.services;

import co.rallaro.sdk.api.Presence;
import java.util.ArrayList;

public interface BleScannerServiceListener {
    void onStart(boolean started);

    void onScannerStatus(int status, int code);

    void onPresenceList(ArrayList<Presence> presences);

    void onPresence(Presence presence);

    void onDiagnosticLog(String log);

    void onScannerEvent(Presence presence, ProxyOperation.OperationEvent event, String data);

    void onScannerError(String fixtureId, String name, ProxyOperation.OperationErrorType errorType,
                        ProxyOperation.OperationErrorCode errorCode, int code);
}
