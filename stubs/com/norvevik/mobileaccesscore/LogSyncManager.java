// Stand-in for the Openpath-style SDK's usage metrics (not in the tree, not served): counts of the
// events the core reports, by name.
package com.norvevik.mobileaccesscore;

import java.util.HashMap;
import java.util.Map;

class LogSyncManager {
    private static final LogSyncManager INSTANCE = new LogSyncManager();

    private final Map<String, Long> counts = new HashMap<>();

    static LogSyncManager getInstance() {
        return INSTANCE;
    }

    private synchronized long getCount(String event) {
        Long count = counts.get(event);
        return count == null ? 0 : count;
    }

    private synchronized void add(String event, long amount) {
        counts.put(event, getCount(event) + amount);
    }

    void onMqttConnecting() { add("mqttConnecting", 1); }

    void onMqttDisconnected() { add("mqttDisconnected", 1); }

    void onMqttPublish(int length) { add("mqttPublish", 1); add("mqttPublishChars", length); }

    void onTlsHandshakeStart() { add("tlsHandshake", 1); }

    void onApiRequest() { add("apiRequest", 1); }

    void onAddOneRequest() { add("addOneRequest", 1); }

    void onLogUpload() { add("logUpload", 1); }

    void onLogFileWrite() { add("logFileWrite", 1); }
}
