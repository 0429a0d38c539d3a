// Stand-in for the Openpath-style SDK's MQTT connect listener (not in the tree, not served): a
// made connection is reported and its backoff reset after a minute; a failed one ends as a drop.
package com.norvevik.mobileaccesscore;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

class ConnectListener implements IMqttActionListener {
    private static final long STABLE_MS = 60000;

    private final MqttConnectionManager manager;

    ConnectListener(MqttConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(IMqttToken token) {
        manager.handler.post(() -> {
            manager.connecting = false;
            manager.handler.postDelayed(manager.resetDelayTask, STABLE_MS);
            manager.listener.onStateChanged(MqttConnectionManager.MqttConnectionState.Connected);
        });
    }

    @Override
    public void onFailure(IMqttToken token, Throwable error) {
        manager.handler.post(() -> {
            manager.listener.onError(error);
            manager.onDisconnected();
        });
    }
}
