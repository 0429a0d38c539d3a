/*
 * Tests a found BLE_Platinum lock, wrapped in PlatinumDevice, against Robolectric's GATT shadows.
 * The lock info must expose the advertised name and serial. sendPayload must open a GATT
 * connection, write the decoded payload to the write characteristic, and report the state notified
 * by the lock to the PayloadListener. If the lock never answers, or never connects, the listener
 * gets a timeout after ten seconds and, in the second case, the connection is closed. Each
 * listener callback overwrites outcome, so each test sees only the last event.
 */
package app.access;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Base64;

import app.access.models.AccessConfig;
import app.access.models.LockInfo;
import app.access.models.Payload;
import app.access.models.PayloadStateHolder;
import app.access.models.PayloadTransferRequest;

import com.allegion.accesssdk.enums.AlPayloadState;
import com.allegion.accesssdk.enums.AlPayloadType;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A found lock's advertisement, and sending it a payload over GATT (granted, or no answer). */
@RunWith(RobolectricTestRunner.class)
public class PayloadTransferTest {
    private static final byte[] PAYLOAD = "issued payload".getBytes(StandardCharsets.UTF_8);

    /**
     * This holds a text that starts with the callback kind, so a single assertion checks both
     * which callback ran and the state it carried.
     */
    private final AtomicReference<String> outcome = new AtomicReference<>();
    private BluetoothDevice device;
    private PlatinumDevice lock;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        AccessSdk.configure(new AccessConfig().setApplication(RuntimeEnvironment.getApplication())
                .setSubscriptionKey(UUID.randomUUID()));
        device = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()
                .getRemoteDevice("00:11:22:33:44:66");
        // These bytes are the advertisement the lock is built with. The serial test expects all
        // ten of them back.
        byte[] advertised = {1, 2, 3, 4, 5, 6, 7, 8, (byte) 0xAB, (byte) 0xCD};
        lock = new PlatinumDevice(new BlePeripheral(device, -50, "1234", advertised));
        lock.setPayloadListener(new PayloadListener() {
            @Override
            public void onPayloadStateChange(PayloadStateHolder state) {
                outcome.set("state " + state.getState());
            }

            @Override
            public void onPayloadTimeout(PayloadStateHolder state) {
                outcome.set("timeout " + state.getState());
            }

            @Override
            public void onPayloadError(Throwable error) {
                outcome.set("error " + error.getMessage());
            }
        });
    }

    @Test
    public void advertisesItsNumberAndEncodedSerial() {
        LockInfo info = lock.getLockInfo();
        assertEquals("1234", info.getName());
        // The serial comes out as Base64 without line breaks and decodes to the whole
        // advertisement.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, (byte) 0xAB, (byte) 0xCD},
                Base64.decode(info.getEncodedSerialNumber(), Base64.NO_WRAP));
    }

    @Test
    public void sendsThePayloadAndReportsTheLocksAnswer() {
        BluetoothGattCharacteristic state = send();
        // The payload is sent as Base64 but written as raw bytes, so sendPayload must decode it
        // before writing.
        assertArrayEquals(PAYLOAD, shadowOf(gatt()).getLatestWrittenBytes());
        // Writing alone reports nothing. The listener is called only once the lock notifies its
        // state.
        assertNull(outcome.get());

        // A notification with the byte 0x01 on the state characteristic is expected to be reported
        // as ACCESS_SUCCESS once the main looper has run.
        shadowOf(gatt()).getGattCallback().onCharacteristicChanged(gatt(), state, new byte[] {0x01});
        ShadowLooper.idleMainLooper();
        assertEquals("state " + AlPayloadState.ACCESS_SUCCESS, outcome.get());
    }

    @Test
    public void aLockThatDoesNotAnswerTimesOut() {
        send();
        // The lock connected and received the write but never notified, so after ten seconds the
        // listener gets a timeout with the state still IDLE.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("timeout " + AlPayloadState.IDLE, outcome.get());
    }

    @Test
    public void aLockThatNeverConnectsIsReleasedAtTheTimeout() {
        // No services are added and no connection is reported, so the lock waits for a connection
        // that never comes.
        lock.sendPayload(new PayloadTransferRequest().setPayload(
                new Payload(AlPayloadType.BLE_Platinum, Base64.encodeToString(PAYLOAD, Base64.NO_WRAP))));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("timeout " + AlPayloadState.IDLE, outcome.get());
        // At the timeout the GATT connection that was opened is closed as well, not just reported.
        assertTrue(shadowOf(gatt()).isClosed());
    }

    private BluetoothGattCharacteristic send() {
        // sendPayload has to run first, because it is what opens the GATT connection that gatt()
        // looks up.
        lock.sendPayload(new PayloadTransferRequest().setPayload(
                new Payload(AlPayloadType.BLE_Platinum, Base64.encodeToString(PAYLOAD, Base64.NO_WRAP))));
        // The service and both characteristics use the UUIDs declared on PlatinumDevice. The lock
        // is expected to find them, to write to the write characteristic and to subscribe to
        // notifications on the state characteristic.
        BluetoothGattService service = new BluetoothGattService(PlatinumDevice.PAYLOAD_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(PlatinumDevice.PAYLOAD_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic state = new BluetoothGattCharacteristic(PlatinumDevice.PAYLOAD_STATE,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(state);
        // The services and notification permission are set up before the connection is reported,
        // so they are in place for whatever the lock does once it connects.
        shadowOf(gatt()).addDiscoverableService(service);
        shadowOf(gatt()).allowCharacteristicNotification(state);
        shadowOf(gatt()).notifyConnection(device.getAddress());
        // Running the main looper lets the connection, service discovery and the write finish
        // before the caller asserts on them.
        ShadowLooper.idleMainLooper();
        return state;
    }

    private BluetoothGatt gatt() {
        // Only the first GATT opened for this device is used, which is the one the single
        // sendPayload call created.
        return shadowOf(device).getBluetoothGatts().get(0);
    }
}
