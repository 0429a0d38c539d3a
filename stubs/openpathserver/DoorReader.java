// Stand-in for an Openpath-style door reader (a device; none can be had): its BLE profile (one
// service with a write characteristic toward the reader and a notify characteristic from it), a
// TLS server carried in the link's payload frames (0x14, the 16-bit request id little endian, then
// TLS bytes), and the HTTP API the core calls over it: POST /unlock opens the door of an entry the
// reader serves, for a request that carries a credential. The Bluetooth stack the app runs on
// (Robolectric's shadows in tests) joins it to a connection: install connect(gatt, appCallback) as
// the connection's callback and offer service() for discovery.
package openpathserver;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;

public final class DoorReader {
    public static final UUID SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID RX = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID TX = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int FRAME_PAYLOAD = 20;

    private final int readerId;
    private final String address;
    private final KeyStore keys;
    private final char[] password;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Opens so far, per entry the reader serves. */
    private final Map<Integer, Integer> opens = new HashMap<>();

    private SSLEngine engine;
    private ByteBuffer cipherIn;
    private final ByteArrayOutputStream plainIn = new ByteArrayOutputStream();

    public DoorReader(int readerId, String address, KeyStore keys, char[] password) {
        this.readerId = readerId;
        this.address = address;
        this.keys = keys;
        this.password = password;
    }

    public int id() {
        return readerId;
    }

    public String address() {
        return address;
    }

    /** The reader opens this entry's door from now on. */
    public void serve(int entryId) {
        opens.putIfAbsent(entryId, 0);
    }

    public int opens(int entryId) {
        Integer count = opens.get(entryId);
        return count == null ? 0 : count;
    }

    /** The reader's certificate (PEM), which the cloud hands to the phones that may open it. */
    public String certificatePem() throws Exception {
        Certificate certificate = keys.getCertificate(keys.aliases().nextElement());
        return "-----BEGIN CERTIFICATE-----\n" + Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP)
                + "\n-----END CERTIFICATE-----\n";
    }

    /** The GATT service a phone discovers on the reader. */
    public BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(tx);
        return service;
    }

    /**
     * A new connection: a fresh TLS session. Returns the callback to install on it, which hands the
     * phone's writes to the reader before passing every event on to appCallback.
     */
    public BluetoothGattCallback connect(BluetoothGatt gatt, BluetoothGattCallback appCallback) {
        try {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext server = SSLContext.getInstance("TLS");
            server.init(kmf.getKeyManagers(), null, null);
            engine = server.createSSLEngine();
        } catch (Exception e) {
            throw new IllegalStateException("reader " + readerId + " has no usable key", e);
        }
        engine.setUseClientMode(false);
        cipherIn = ByteBuffer.allocate(0);
        plainIn.reset();
        return new Link(gatt, appCallback);
    }

    private final class Link extends BluetoothGattCallback {
        private final BluetoothGatt gatt;
        private final BluetoothGattCallback app;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (RX.equals(characteristic.getUuid())) {
                received(characteristic.getValue());
            }
            app.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Descriptor writes are only passed on, and send() notifies whether or not the phone
            // enabled notifications; a GATT server following the Bluetooth specification sends
            // notifications only after the client writes the CCCD to enable them.
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        /** Frames of at most FRAME_PAYLOAD bytes, each one notification; a frame never spans two TLS records. */
        private void send(int frameId, byte[] record) {
            for (int offset = 0; offset < record.length; offset += FRAME_PAYLOAD) {
                int size = Math.min(FRAME_PAYLOAD, record.length - offset);
                byte[] frame = new byte[size + 3];
                frame[0] = 0x14;
                frame[1] = (byte) frameId;
                frame[2] = (byte) (frameId >>> 8);
                System.arraycopy(record, offset, frame, 3, size);
                handler.post(() -> {
                    BluetoothGattCharacteristic tx = gatt.getService(SERVICE).getCharacteristic(TX);
                    tx.setValue(frame);
                    app.onCharacteristicChanged(gatt, tx, frame);
                });
            }
        }

        private void received(byte[] frame) {
            if (frame == null || frame.length < 3 || frame[0] != 0x14) {
                return;
            }
            int frameId = (frame[1] & 0xFF) | (frame[2] & 0xFF) << 8;
            try {
                ByteBuffer joined = ByteBuffer.allocate(cipherIn.remaining() + frame.length - 3);
                joined.put(cipherIn).put(frame, 3, frame.length - 3).flip();
                cipherIn = joined;
                ByteBuffer plain = ByteBuffer.allocate(engine.getSession().getApplicationBufferSize());
                while (cipherIn.hasRemaining()) {
                    SSLEngineResult result = engine.unwrap(cipherIn, plain);
                    runTasks();
                    if (result.bytesConsumed() == 0) {
                        break;
                    }
                }
                cipherIn = ByteBuffer.wrap(remaining(cipherIn));
                while (engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
                    send(frameId, wrap(new byte[0]));
                }
                plain.flip();
                plainIn.write(remaining(plain));
                String response = answer(plainIn.toString("UTF-8"));
                if (response != null) {
                    plainIn.reset();
                    send(frameId, wrap(response.getBytes(StandardCharsets.UTF_8)));
                }
            } catch (Exception e) {
                throw new IllegalStateException("reader " + readerId + " link failed", e);
            }
        }
    }

    /** The HTTP response to a whole request, or null while the request is incomplete. */
    private String answer(String request) {
        int end = request.indexOf("\r\n\r\n");
        if (end < 0) {
            return null;
        }
        Map<String, String> headers = new HashMap<>();
        String[] lines = request.substring(0, end).split("\r\n");
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
        }
        int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
        byte[] content = request.substring(end + 4).getBytes(StandardCharsets.UTF_8);
        if (content.length < length) {
            return null;
        }
        String[] requestLine = lines[0].split(" ");
        JsonObject reply = new JsonObject();
        int status;
        String authorization = headers.getOrDefault("authorization", "");
        if (!"POST".equals(requestLine[0]) || !"/unlock".equals(requestLine[1])) {
            status = 404;
            reply.addProperty("error", "no such path " + requestLine[1]);
        } else if (!authorization.startsWith("Bearer ") || authorization.length() <= 7) {
            status = 401;
            reply.addProperty("error", "no credential");
        } else {
            JsonObject body = JsonParser.parseString(new String(content, 0, length, StandardCharsets.UTF_8)).getAsJsonObject();
            int entryId = body.get("itemId").getAsInt();
            if (!opens.containsKey(entryId)) {
                status = 403;
                reply.addProperty("error", "reader " + readerId + " does not serve entry " + entryId);
            } else {
                status = 200;
                opens.put(entryId, opens.get(entryId) + 1);
                reply.addProperty("itemType", body.get("itemType").getAsString());
                reply.addProperty("itemId", entryId);
                reply.addProperty("state", "unlocked");
            }
        }
        String text = reply.toString();
        String requestId = headers.get("x-op-request-id");
        return "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + (requestId == null ? "" : "X-OP-Request-Id: " + requestId + "\r\n")
                + "Content-Type: application/json\r\nContent-Length: " + text.getBytes(StandardCharsets.UTF_8).length
                + "\r\n\r\n" + text;
    }

    private byte[] wrap(byte[] plain) throws Exception {
        ByteBuffer out = ByteBuffer.allocate(engine.getSession().getPacketBufferSize());
        engine.wrap(ByteBuffer.wrap(plain), out);
        runTasks();
        out.flip();
        return remaining(out);
    }

    private void runTasks() {
        Runnable task;
        while ((task = engine.getDelegatedTask()) != null) {
            task.run();
        }
    }

    private static byte[] remaining(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes);
        return bytes;
    }
}
