// Stand-in for the Openpath-style SDK's foreground service (its source is not in the tree and no
// registry serves it): the flags the core's logging and MQTT parts read, and the logging it starts.
package com.norvevik.mobileaccesscore;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OpenpathForegroundService extends Service {
    private boolean serviceActive;
    private final boolean mqttEnabled = true;
    private final boolean logsEnabled = true;
    OpenpathLogging logging;

    @Override
    public void onCreate() {
        super.onCreate();
        serviceActive = true;
        logging = new OpenpathLogging(this);
    }

    @Override
    public void onDestroy() {
        serviceActive = false;
        logging.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    boolean isServiceActive() {
        return serviceActive;
    }

    boolean isMqttEnabled() {
        return mqttEnabled;
    }

    boolean canSendLogs() {
        return logsEnabled;
    }
}
