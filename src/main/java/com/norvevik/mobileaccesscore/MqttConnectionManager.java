/*
 * Keeps a single MQTT-over-WebSocket connection to an AWS IoT endpoint, signing the URL with
 * stored credentials and reporting state changes to a listener. Callers must run start() first to
 * create the handler thread, then updateCredentials(), then connect(). subscribe, unsubscribe and
 * publish act only while connected. Every drop goes through onDisconnected, which closes the
 * client, notifies the listener and, while shouldReconnect is set, schedules retryConnect with a
 * doubling delay. disconnect() and stop() clear shouldReconnect so no retry follows, and stop()
 * also drops the credentials and ends the thread.
 */
package com.norvevik.mobileaccesscore;

import android.os.Handler;
import android.os.HandlerThread;

import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.util.StringUtils;

import java.io.IOException;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import com.instacart.library.truetime.TrueTime;

class MqttConnectionManager {

    enum MqttConnectionState {
        Connected,
        ConnectionLost,
    }

    abstract static class MqttConnectionListener {
        abstract void onStateChanged(MqttConnectionState state);
        abstract void onMessage(String topic, String message);
        abstract void onError(Throwable t);
    }

    /**
     * Guards only started and handlerThread in start and stop; connect, disconnect and reconnect
     * synchronize on the instance instead.
     */
    private final Object lock = new Object();
    private boolean started = false;
    private HandlerThread handlerThread;

    /**
     * Backoff in milliseconds. Starting at 5000, a drop waits 5000 ms, then retryConnect doubles
     * it to 10000, so later waits are 10000, 20000, 40000 and so on, up to 900000.
     */
    private int reconnectDelay = 5000;

    private OpenpathForegroundService service;

    MqttConnectionListener listener;

    private String endpoint;
    private String endpointPrefix;
    private StaticCredentialsProvider credentials;
    private Region region;
    boolean hasCredentials = false;

    MqttAsyncClient mqttClient;
    Handler handler;
    /**
     * Blocks a second connect while an attempt is still pending; onDisconnected resets it.
     */
    boolean connecting;
    /**
     * Set by connect and reconnect and cleared by disconnect, it decides whether onDisconnected
     * schedules a retry.
     */
    private boolean shouldReconnect;
    LogSyncManager metrics;

    private IMqttActionListener connectCallback = new ConnectListener(this);
    private IMqttActionListener disconnectCallback = new DisconnectListener(this);
    private IMqttActionListener subscribeCallback = new SubscribeListener(this);

    private MqttCallback connectionLostCallback = new ConnectionLostCallback(this);

    MqttConnectionManager(OpenpathForegroundService service, MqttConnectionListener listener) {
        this.service = service;
        this.listener = listener;
        this.metrics = LogSyncManager.getInstance();
    }

    /**
     * Held in a field so the same instance can be cancelled with removeCallbacks, which matches by
     * identity; a fresh lambda each time could not be removed.
     */
    private Runnable reconnectTask = () -> {
        retryConnect();
    };

    Runnable timeoutTask = new ReconnectTask(this);

    Runnable resetDelayTask = () -> {
        resetReconnectDelay();
    };

    private void retryConnect() {
        OpenpathLogging.v("mqtt reconnect " + this.service.isServiceActive() + " " + this.service.isMqttEnabled());
        if (this.service.isServiceActive() && this.service.isMqttEnabled()) {
            // reconnect() sets the delay to 0. Restoring 5000 first matters because doubling 0
            // would keep it at 0 for every later retry.
            if (reconnectDelay == 0) {
                reconnectDelay = 5000;
            }
            // Exponential backoff, capped at 15 minutes.
            reconnectDelay *= 2;
            if (reconnectDelay > 900000) {
                reconnectDelay = 900000;
            }
            this.connect();
        }
    }

    private void resetReconnectDelay() {
        this.reconnectDelay = 5000;
    }

    /**
     * Uses handler, so start() must have run. It is also called on connect errors, which is why it
     * clears connecting.
     */
    final void onDisconnected() {
        OpenpathLogging.v("disconnected");
        metrics.onMqttDisconnected();
        this.connecting = false;
        // Cancelling pending tasks first keeps a stale retry or timer from firing on top of the
        // one scheduled below.
        this.handler.removeCallbacks(resetDelayTask);
        this.handler.removeCallbacks(timeoutTask);
        this.handler.removeCallbacks(reconnectTask);
        if (this.mqttClient != null) {
            try {
                this.mqttClient.close();
                this.mqttClient = null;
            } catch (MqttException e) {
                OpenpathLogging.v("error closing client", e);
            }
        }
        this.listener.onStateChanged(MqttConnectionState.ConnectionLost);
        if (this.shouldReconnect) {
            OpenpathLogging.v("reconnecting in " + reconnectDelay);
            // A zero delay only follows reconnect(), so the retry is posted at once instead of
            // after a backoff.
            if (this.reconnectDelay == 0) {
                this.handler.post(reconnectTask);
            } else {
                this.handler.postDelayed(reconnectTask, reconnectDelay);
            }
        }
    }

    void updateCredentials(String endpoint, StaticCredentialsProvider credentials) {
        OpenpathLogging.v("updateCredentials");
        // The port is appended here, which is why the parsing helpers strip it before checking the
        // host parts.
        this.endpoint = endpoint + ":443";
        this.credentials = credentials;
        this.hasCredentials = true;
    }

    void stop() {
        synchronized (this.lock) {
            if (this.started) {
                OpenpathLogging.v("mqtt stop");
                this.disconnect();
                // disconnect has already cleared shouldReconnect, so this notifies the listener
                // without scheduling a retry.
                this.onDisconnected();
                this.clearCredentials();
                // A null token removes every pending callback and message, including any the named
                // removals did not cover.
                this.handler.removeCallbacksAndMessages(null);
                this.handlerThread.quit();
                this.started = false;
            }
        }
    }

    private static String[] splitParts(String endpoint) {
        // String.split takes a regex, so the dot must be escaped; an unescaped "." would match
        // every character.
        return endpoint.split("\\.");
    }

    private static String parsePrefix(String endpoint) {
        final String ep = stripPort(endpoint);
        validateEndpoint(ep);
        final String[] parts = splitParts(ep);
        return parts[0];
    }

    /**
     * "abc.iot.us-east-1.amazonaws.com" splits into 5 parts and passes; the 6-part form must end
     * in "cn". parts[0] becomes the prefix and parts[2] the region name.
     */
    private static void validateEndpoint(String endpoint) {
        final String[] parts = splitParts(endpoint);
        if (parts.length != 5 && parts.length != 6) {
            throw new IllegalArgumentException(
                    "Bad endpoint format.  Expected XXXXXX.iot.[region].amazonaws.com[.cn]");
        } else if (parts.length == 6 && !"cn".equalsIgnoreCase(parts[5])) {
            throw new IllegalArgumentException(
                    "Bad endpoint format.  Expected XXXXXX.iot.[region].amazonaws.com[.cn]");
        } else if (!"iot".equalsIgnoreCase(parts[1]) ||
                !"amazonaws".equalsIgnoreCase(parts[3]) ||
                !"com".equalsIgnoreCase(parts[4])) {
            throw new IllegalArgumentException(
                    "Bad endpoint format.  Expected XXXXXX.iot.[region].amazonaws.com[.cn]");
        }
    }

    private static String stripPort(String endpoint) {
        // Without this, "com:443" would fail the "com" check in validateEndpoint.
        return endpoint.split(":")[0];
    }

    static Region parseRegion(String endpoint) {
        final String ep = stripPort(endpoint);
        validateEndpoint(ep);
        final String[] parts = splitParts(ep);
        final String regionName = parts[2];
        final Regions region = Regions.fromName(regionName);
        return Region.getRegion(region);
    }

    /**
     * Only builds a client when not already connecting or connected and credentials exist, but it
     * sets shouldReconnect in every case, so a later drop will still retry.
     */
    synchronized void connect() {
        OpenpathLogging.v("connect");
        this.shouldReconnect = true;
        if (!this.connecting && !this.isConnected() && this.hasCredentials) {
            this.handler.removeCallbacks(this.reconnectTask);

            final String clientId = UUID.randomUUID().toString();
            OpenpathLogging.v("connecting with client id " + clientId + " to " + this.endpoint);

            this.endpointPrefix = MqttConnectionManager.parsePrefix(this.endpoint);
            this.region = MqttConnectionManager.parseRegion(this.endpoint);

            this.connecting = true;

            // The signing time comes from TrueTime with a 3-second timeout. If that throws
            // IOException, the device clock taken here is used instead.
            long now = System.currentTimeMillis();
            try {
                TrueTime.build().withConnectionTimeout(3000).initialize();
                now = TrueTime.now().getTime();
            } catch (IOException e) {
                OpenpathLogging.v("true time failed to init", e);
            }

            RequestSigner requestSigner = new RequestSigner("iotdata");
            String host = String.format("%s.iot.%s.%s", this.endpointPrefix, this.region.getName(), this.region.getDomain());
            String url = requestSigner.getSignedUrl(this.endpoint, this.credentials.getCredentials(), now);

            // using mqtt ws protocol
            MqttConnectOptions options = new MqttConnectOptions();
            // The signed URL given in the options is what the client dials, not the plain wss host
            // passed to the constructor.
            options.setServerURIs(new String[] { url });
            options.setCleanSession(true);
            // Paho measures the keep-alive in seconds, so this is 20 minutes.
            options.setKeepAliveInterval(1200);
            // Library reconnects are off, so onDisconnected's backoff is the only retry path.
            options.setAutomaticReconnect(false);

            try {
                this.mqttClient = new MqttAsyncClient("wss://" + host, clientId, new MemoryPersistence());
                this.mqttClient.setCallback(this.connectionLostCallback);
                this.mqttClient.connect(options, null, connectCallback);

                this.metrics.onMqttConnecting();
            } catch (MqttException | NullPointerException e) {
                OpenpathLogging.e("connect error", e);
                this.onDisconnected();
            }
        }
    }

    /**
     * Clears shouldReconnect before anything else, so no drop that follows is retried. When there
     * is no live client, it goes straight to onDisconnected to reset state and notify the
     * listener.
     */
    synchronized void disconnect() {
        OpenpathLogging.v("disconnect");
        this.shouldReconnect = false;
        if (this.mqttClient != null && this.isConnected()) {
            try {
                OpenpathLogging.v("disconnecting from mqtt");
                this.mqttClient.disconnect();
            } catch (MqttException e) {
                OpenpathLogging.e("disconnect error", e);
                this.onDisconnected();
            }
        } else {
            this.onDisconnected();
        }
    }

    boolean isConnected() {
        return this.mqttClient != null && this.mqttClient.isConnected();
    }

    /**
     * Sets the delay to 0 so the drop this causes is retried at once. When connected, completion
     * of the disconnect is reported to disconnectCallback.
     */
    synchronized void reconnect() {
        OpenpathLogging.v("reconnect");
        this.reconnectDelay = 0;
        this.shouldReconnect = true;
        if (this.mqttClient != null && this.isConnected()) {
            try {
                OpenpathLogging.v("disconnecting from mqtt");
                this.mqttClient.disconnect(null, this.disconnectCallback);
            } catch (MqttException e) {
                OpenpathLogging.e("disconnect error", e);
                this.onDisconnected();
            }
        } else {
            this.onDisconnected();
        }
    }

    void start() {
        synchronized (this.lock) {
            if (!this.started) {
                OpenpathLogging.v("mqtt start");
                this.started = true;
                // Each start() makes a new thread and handler, since stop() quits the previous
                // thread.
                this.handlerThread = new HandlerThread("mqtt", 10);
                this.handlerThread.start();
                this.handler = new Handler(handlerThread.getLooper());
            }
        }
    }

    void clearCredentials() {
        OpenpathLogging.v("clearCredentials");
        this.hasCredentials = false;
        this.credentials = null;
    }

    /**
     * Uses QoS 0. When not connected, the call is logged and dropped without being queued.
     */
    void subscribe(String topic) {
        OpenpathLogging.v("subscribe " + topic);
        if (this.isConnected()) {
            try {
                this.mqttClient.subscribe(topic, 0, null, this.subscribeCallback);
            } catch (MqttException e) {
                OpenpathLogging.e("subscribe error", e);
            }
        }
    }

    void unsubscribe(String topic) {
        OpenpathLogging.v("unsubscribe " + topic);
        if (this.isConnected()) {
            try {
                this.mqttClient.unsubscribe(topic);
            } catch (MqttException e) {
                OpenpathLogging.e("unsubscribe error", e);
            }
        }
    }

    boolean publish(String topic, String message) {
        OpenpathLogging.v("publish " + topic + " " + message);
        if (this.isConnected()) {
            // The metric records the string's character count, which can differ from the UTF-8
            // byte count actually sent.
            this.metrics.onMqttPublish(message.length());
            try {
                this.mqttClient.publish(topic, message.getBytes(StringUtils.UTF8), 0, false);
            } catch (MqttException e) {
                OpenpathLogging.e("publish error", e);
            }
        }
        return false;
    }

}
