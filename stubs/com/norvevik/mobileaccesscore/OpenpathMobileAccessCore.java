// Stand-in for the Openpath-style mobile-access SDK's entry class (not in the tree, not served):
// its event-handler interface, which the app's OpenpathEventHandlerBase implements, and the calls
// the app makes: init, provision with the host's mobile token (the cloud at the setting
// "openpath.api.url" answers the user's items and their readers) and unlock an item, which runs as
// an HTTP request on the item's reader over the core's BLE + TLS reader connection (BleService).
// When the cloud names an MQTT endpoint, the core keeps the core's MQTT connection to it and syncs
// the items again when the cloud says on the credential's topic that they changed; unprovision
// ends both.
package com.norvevik.mobileaccesscore;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class OpenpathMobileAccessCore {
    private static final int UNLOCK_TIMEOUT_MS = 10000;
    private static OpenpathMobileAccessCore instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService network = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "openpath-network");
        thread.setDaemon(true);
        return thread;
    });
    private Context context;
    private OpenpathEventHandler eventHandler;
    private BleService bleService;
    private String token;
    private final Map<String, OpenpathItem> items = new ConcurrentHashMap<>();
    private final Map<Integer, OpenpathItem> unlocks = new ConcurrentHashMap<>();
    private MqttConnectionManager mqtt;
    private String topic;

    private OpenpathMobileAccessCore() {
    }

    public static synchronized OpenpathMobileAccessCore getInstance() {
        if (instance == null) {
            instance = new OpenpathMobileAccessCore();
        }
        return instance;
    }

    /** The SDK's callbacks to the app. */
    public interface OpenpathEventHandler {
        void onLockdownPlansSet(ArrayList<OpenpathLockdownPlan> lockPlans);

        void onOverrideResponse(OpenpathRequestResponse response);

        void onRevertResponse(OpenpathRequestResponse response);

        void onTriggerLockdownPlanResponse(OpenpathRequestResponse response);

        void onRevertLockdownPlanResponse(OpenpathRequestResponse response);

        void onUserSettingsSet(OpenpathUserSettings setting);

        void onFeedbackResponse(OpenpathResponse response);

        void onUnprovisionResponse(OpenpathUnprovisionResponse response);

        void onBluetoothStatusChanged(boolean isBluetoothEnabled, boolean isBluetoothLowEnergySupported);

        void onBluetoothError(int errorCode, String userErrorMessage);

        void onInternetStatusChanged(boolean status);

        void onLocationStatusChanged(OpenpathLocationStatus status);

        void onNotificationClicked(String msgExtra, int extra);

        void onBatteryOptimizationStatusChanged(boolean isEnabled);

        /** The items (doors) the provisioned user may open. */
        void onItemsSet(ArrayList<OpenpathItem> items);

        void onUnlockResponse(OpenpathRequestResponse response);
    }

    public synchronized void init(Context context, OpenpathEventHandler eventHandler) {
        if (bleService == null || this.context != context.getApplicationContext()) {
            // a new application context starts from no readers: items come with the next provisioning
            bleService = new BleService(context.getApplicationContext(), this::onReaderResponse);
            items.clear();
        }
        this.context = context.getApplicationContext();
        this.eventHandler = eventHandler;
    }

    /** Registers the mobile token with the cloud; the user's items arrive through onItemsSet. */
    public void provision(String mobileToken) {
        String base = System.getProperty("openpath.api.url", "https://api.openpath.invalid/");
        network.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(base + "provision").openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                JsonObject body = new JsonObject();
                body.addProperty("token", mobileToken);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                if (connection.getResponseCode() != 200) {
                    throw new IOException("provisioning failed with " + connection.getResponseCode());
                }
                JsonObject reply = JsonParser.parseString(new String(connection.getInputStream().readAllBytes(),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                main.post(() -> onProvisioned(mobileToken, reply));
            } catch (IOException | RuntimeException e) {
                OpenpathLogging.e("provisioning failed", e);
            }
        });
    }

    private void onProvisioned(String mobileToken, JsonObject reply) {
        token = mobileToken;
        items.clear();
        ArrayList<OpenpathItem> list = new ArrayList<>();
        try {
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            CertificateFactory certificates = CertificateFactory.getInstance("X.509");
            for (JsonElement element : reply.getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject();
                String pem = item.get("readerCertificate").getAsString().replaceAll("-----[A-Z ]+-----|\\s", "");
                trusted.setCertificateEntry("reader" + item.get("readerId").getAsInt(),
                        certificates.generateCertificate(new ByteArrayInputStream(Base64.decode(pem, Base64.DEFAULT))));
                OpenpathItem openpathItem = new OpenpathItem(item.get("itemType").getAsString(), item.get("itemId").getAsInt(),
                        item.get("name").getAsString(), null, item.get("readerId").getAsInt(), item.get("readerAddress").getAsString());
                items.put(openpathItem.getItemType() + openpathItem.getItemId(), openpathItem);
                list.add(openpathItem);
            }
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(trusted);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trust.getTrustManagers(), null);
            ReaderTls.TlsConfig tlsConfig = new ReaderTls.TlsConfig(sslContext, reply.get("readerDomain").getAsString(), "OpenpathCore");
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            for (OpenpathItem item : list) {
                bleService.addReader(item.readerId, adapter.getRemoteDevice(item.readerAddress), tlsConfig);
            }
        } catch (Exception e) {
            OpenpathLogging.e("reader trust could not be set up", e);
        }
        if (reply.has("mqtt")) {
            startMqtt(reply.getAsJsonObject("mqtt"));
        }
        eventHandler.onItemsSet(list);
    }

    /** Forgets the user: no items, no token, and the MQTT connection ends. */
    public void unprovision() {
        token = null;
        items.clear();
        if (mqtt != null) {
            mqtt.stop();
            mqtt = null;
        }
    }

    /**
     * Connects the core's MQTT manager with the credential's temporary keys. Its reconnects run
     * while the SDK's foreground service is up; this one is not started, as the core runs without it.
     */
    private void startMqtt(JsonObject config) {
        topic = config.get("topic").getAsString();
        if (mqtt == null) {
            mqtt = new MqttConnectionManager(new OpenpathForegroundService(), new MqttConnectionManager.MqttConnectionListener() {
                @Override
                void onStateChanged(MqttConnectionManager.MqttConnectionState state) {
                    MqttConnectionManager manager = mqtt;
                    if (state == MqttConnectionManager.MqttConnectionState.Connected && manager != null) {
                        manager.subscribe(topic);
                    }
                }

                @Override
                void onMessage(String messageTopic, String message) {
                    main.post(() -> onMqttMessage(message));
                }

                @Override
                void onError(Throwable t) {
                    OpenpathLogging.e("mqtt error", t);
                }
            });
            mqtt.start();
        }
        mqtt.updateCredentials(config.get("endpoint").getAsString(), new StaticCredentialsProvider(new BasicSessionCredentials(
                config.get("accessKeyId").getAsString(), config.get("secretAccessKey").getAsString(),
                config.get("sessionToken").getAsString())));
        MqttConnectionManager manager = mqtt;
        manager.handler.post(manager::connect);
    }

    private void onMqttMessage(String message) {
        JsonObject event = JsonParser.parseString(message).getAsJsonObject();
        if ("itemsChanged".equals(event.get("type").getAsString()) && token != null) {
            provision(token);
        }
    }

    /** Asks the item's reader to open it; the outcome arrives through onUnlockResponse. */
    public void unlock(String itemType, int itemId) {
        OpenpathItem item = items.get(itemType + itemId);
        if (item == null) {
            eventHandler.onUnlockResponse(new OpenpathRequestResponse(itemType, itemId, null, "unknown item"));
            return;
        }
        int requestId = new Random().nextInt() & 0x7FFFFFFF;
        unlocks.put(requestId, item);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        headers.put("X-OP-Request-Id", String.valueOf(requestId));
        JsonObject body = new JsonObject();
        body.addProperty("itemType", itemType);
        body.addProperty("itemId", itemId);
        bleService.sendRequest(new TaskRequest(item.readerId, "/unlock", headers, body.toString(), requestId, UNLOCK_TIMEOUT_MS));
    }

    /** A reader's HTTP response to an unlock; null when the link failed or the request timed out. */
    private void onReaderResponse(int readerId, int requestId, String response) {
        OpenpathItem item = unlocks.remove(requestId);
        if (item == null) {
            return;
        }
        if (response == null) {
            eventHandler.onUnlockResponse(new OpenpathRequestResponse(item.getItemType(), item.getItemId(), null,
                    "reader " + readerId + " did not answer"));
            return;
        }
        String status = response.split(" ", 3)[1];
        JsonObject body = JsonParser.parseString(response.substring(response.indexOf("\r\n\r\n") + 4)).getAsJsonObject();
        eventHandler.onUnlockResponse("200".equals(status)
                ? new OpenpathRequestResponse(item.getItemType(), item.getItemId(), body.get("state").getAsString(), null)
                : new OpenpathRequestResponse(item.getItemType(), item.getItemId(), null, body.get("error").getAsString()));
    }
}
