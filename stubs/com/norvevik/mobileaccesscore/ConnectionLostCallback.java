// Stand-in for the Openpath-style SDK's MQTT client callback (not in the tree, not served): a lost
// connection ends as a drop, and each message goes to the listener as UTF-8 text.
package com.norvevik.mobileaccesscore;

import java.nio.charset.StandardCharsets;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

class ConnectionLostCallback implements MqttCallback {
    private final MqttConnectionManager manager;

    ConnectionLostCallback(MqttConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void connectionLost(Throwable cause) {
        OpenpathLogging.v("mqtt connection lost", cause);
        manager.handler.post(manager::onDisconnected);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        String text = new String(message.getPayload(), StandardCharsets.UTF_8);
        manager.handler.post(() -> manager.listener.onMessage(topic, text));
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
