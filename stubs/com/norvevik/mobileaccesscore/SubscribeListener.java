// Stand-in for the Openpath-style SDK's MQTT subscribe listener (not in the tree, not served): a
// failed subscription is reported as an error.
package com.norvevik.mobileaccesscore;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;

class SubscribeListener implements IMqttActionListener {
    private final MqttConnectionManager manager;

    SubscribeListener(MqttConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(IMqttToken token) {
        OpenpathLogging.v("subscribed");
    }

    @Override
    public void onFailure(IMqttToken token, Throwable error) {
        manager.listener.onError(error);
    }
}
