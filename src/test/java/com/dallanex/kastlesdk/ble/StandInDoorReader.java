package com.dallanex.kastlesdk.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a Kastle-style BLE door reader (a device): it advertises its reader id under a
 * service UUID, accepts a GATT connection on Robolectric's Bluetooth shadows, offers the legacy
 * reader service with its credential characteristic, and decrypts the credential a phone writes
 * there with the day's key it shares with the access system (HMAC of its secret, the
 * cardholder's id and the date).
 */
public final class StandInDoorReader {
    private static final UUID READER_SERVICE = UUID.fromString("ee1c7c8d-53fe-423d-a711-02cc30e089b1");
    private static final UUID CREDENTIAL = UUID.fromString("cc032550-559e-4556-9799-67010c15f562");

    private final BluetoothDevice device;
    private final int readerId;
    private final UUID advertisedService;
    private final String secret;
    private BluetoothGatt connection;
    private boolean busyOnNextConnection;

    public StandInDoorReader(BluetoothAdapter adapter, String address, int readerId, String advertisedService, String secret) {
        this.device = adapter.getRemoteDevice(address);
        this.readerId = readerId;
        this.advertisedService = UUID.fromString(advertisedService);
        this.secret = secret;
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** What a phone's scan reports of this reader at the given signal strength. */
    public ScanResult advertisement(int rssi) {
        ByteBuffer adv = ByteBuffer.allocate(31);
        adv.put(new byte[] {2, 0x01, 0x06, 17, 0x07});
        adv.order(ByteOrder.LITTLE_ENDIAN).putLong(advertisedService.getLeastSignificantBits())
                .putLong(advertisedService.getMostSignificantBits());
        // Flags 0x2C: tx power code 11 (bits 2-5), the reader's nominal power (0 dB).
        adv.order(ByteOrder.BIG_ENDIAN).put(new byte[] {9, (byte) 0xFF, 0x4B, 0x53, 0x2C, 0x00}).putInt(readerId);
        return new ScanResult(device, ScanRecord.parseFromBytes(adv.array()), rssi, SystemClock.elapsedRealtimeNanos());
    }

    private void accept(BluetoothGatt gatt) {
        BluetoothGattService service = new BluetoothGattService(READER_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(CREDENTIAL,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        if (busyOnNextConnection) {
            busyOnNextConnection = false;
            shadowOf(gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        }
        connection = gatt;
        gatt.connect();
    }

    /** The next connection refuses its first write as busy, as a reader still finishing a write does. */
    public void busyOnNextConnection() {
        busyOnNextConnection = true;
    }

    /**
     * The virtual card (32 hex digits) in the last credential written to this reader by the
     * cardholder with the given id, or null when nothing could be read.
     */
    public String credentialOf(int cardholderId) throws Exception {
        byte[] written = connection == null ? null : shadowOf(connection).getLatestWrittenBytes();
        if (written == null || written.length != 20) {
            return null;
        }
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] key = new byte[16];
        System.arraycopy(mac.doFinal((cardholderId + ":" + day).getBytes(StandardCharsets.UTF_8)), 0, key, 0, 16);
        // The seed is the phone's clock in seconds: its two low bytes travel with the payload, the
        // high ones are the reader's own.
        int now = (int) (System.currentTimeMillis() / 1000);
        byte[] seed = {written[17], written[16], (byte) (now >> 16), (byte) (now >>> 24)};
        for (int i = 0; i < 4; i++) {
            key[12 + i] ^= seed[i];
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        byte[] card = cipher.doFinal(written, 0, 16);
        StringBuilder hex = new StringBuilder();
        for (int word = 3; word >= 0; word--) {
            for (int b = 3; b >= 0; b--) {
                hex.append(String.format("%02x", card[word * 4 + b]));
            }
        }
        return hex.toString();
    }
}
