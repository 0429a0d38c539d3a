// Stand-in for the Openpath-style SDK's MQTT disconnect listener (not in the tree, not served):
// either outcome ends as a drop, which reconnects when asked to.
package com.norvevik.mobileaccesscore;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

class DisconnectListener implements IMqttActionListener {
    private final MqttConnectionManager manager;

    DisconnectListener(MqttConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(IMqttToken token) {
        manager.handler.post(manager::onDisconnected);
    }

    @Override
    public void onFailure(IMqttToken token, Throwable error) {
        manager.handler.post(manager::onDisconnected);
    }
}
