package co.rallaro.sdk.services;

import co.rallaro.sdk.api.Presence;
import java.util.ArrayList;

public interface BleScannerServiceListener {
    void onStart(boolean started);

    void onScannerStatus(int status, int code);

    void onPresenceList(ArrayList<Presence> presences);

    void onPresence(Presence presence);

    void onDiagnosticLog(String log);
}
