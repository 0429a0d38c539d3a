// Stand-in for the Openpath-style SDK's MQTT connect timeout (not in the tree, not served): an
// attempt still connecting when it fires is ended as a drop, which schedules the next attempt.
package com.norvevik.mobileaccesscore;

class ReconnectTask implements Runnable {
    private final MqttConnectionManager manager;

    ReconnectTask(MqttConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        if (manager.connecting) {
            OpenpathLogging.v("mqtt connect timed out");
            manager.onDisconnected();
        }
    }
}
