/*
 * Represents one found BLE_Platinum lock and sends payloads to it over GATT. sendPayload decodes
 * the Base64 payload, arms a timeout and connects. Its Transfer callback then discovers services,
 * enables notifications on the state characteristic, writes the payload and waits for one state
 * byte. Every ending goes through finish on the main thread, which reports only the first ending
 * and closes the connection. An ending can be a state byte, a disconnect, a missing service or the
 * timeout.
 */
package app.access;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import app.access.models.LockInfo;
import app.access.models.PayloadStateHolder;
import app.access.models.PayloadTransferRequest;

import com.allegion.accesssdk.enums.AlDeviceType;
import com.allegion.accesssdk.enums.AlErrorCode;
import com.allegion.accesssdk.enums.AlPayloadState;
import com.allegion.accesssdk.exceptions.AlDeviceException;

import java.util.UUID;

/**
 * A BLE_Platinum lock found by a device search. A payload is sent to it over GATT: the lock's
 * payload service takes the payload on its write characteristic and answers on its state
 * characteristic with one byte, 0x01 when access is granted and 0x00 when it is refused.
 */
public final class PlatinumDevice implements LockAdvertisement {
  static final UUID PAYLOAD_SERVICE = UUID.fromString("6b6b0001-5e4c-4b1c-9d3a-1f2e3d4c5b6a");
  static final UUID PAYLOAD_WRITE = UUID.fromString("6b6b0002-5e4c-4b1c-9d3a-1f2e3d4c5b6a");
  static final UUID PAYLOAD_STATE = UUID.fromString("6b6b0003-5e4c-4b1c-9d3a-1f2e3d4c5b6a");
  private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
  /**
   * The ten seconds start in sendPayload and cover connection, discovery and the lock's answer
   * together.
   */
  private static final long TRANSFER_TIMEOUT_MS = 10000;

  private final BlePeripheral peripheral;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private PayloadListener listener;

  PlatinumDevice(BlePeripheral peripheral) throws AlDeviceException {
    if (peripheral.getDevice() == null || peripheral.getDevice().getAddress() == null) {
      throw new AlDeviceException(AlErrorCode.SDK_NULL_VALUE_ERROR, "Peripheral has no device address");
    }
    this.peripheral = peripheral;
  }

  public BlePeripheral getPeripheral() {
    return peripheral;
  }

  @Override
  public AlDeviceType getDeviceType() {
    return AlDeviceType.BLE_Platinum;
  }

  @Override
  public LockInfo getLockInfo() {
    byte[] data = peripheral.getManufacturerData();
    return new LockInfo(peripheral.getName(), data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP));
  }

  public void setPayloadListener(final PayloadListener listener) {
    this.listener = listener;
  }

  /** Sends the payload to the lock; the listener hears the outcome. */
  public void sendPayload(final PayloadTransferRequest request) {
    // The listener is captured now, so replacing it later does not redirect a transfer that is
    // already under way.
    final PayloadListener current = listener;
    final byte[] payload = Base64.decode(request.getPayload().getPayload(), Base64.DEFAULT);
    final Transfer transfer = new Transfer(current, payload);
    // The timeout is armed before connecting, so even a connection attempt that never calls back
    // ends with onPayloadTimeout.
    handler.postDelayed(transfer.timeout, TRANSFER_TIMEOUT_MS);
    // autoConnect is false, so the system makes a direct connection attempt; the returned gatt is
    // stored so that finish can close it.
    transfer.gatt = peripheral.getDevice().connectGatt(AccessSdk.getCore().getContext(), false, transfer);
  }

  /** One payload transfer: connect, find the payload service, listen for the state, write the payload. */
  private final class Transfer extends BluetoothGattCallback {
    private final PayloadListener listener;
    private final byte[] payload;
    private boolean done;
    private BluetoothGatt gatt;
    final Runnable timeout;

    Transfer(PayloadListener listener, byte[] payload) {
      this.listener = listener;
      this.payload = payload;
      // A timeout reports the IDLE state, because no state byte arrived.
      this.timeout = () -> finish(() -> listener.onPayloadTimeout(new PayloadStateHolder(AlPayloadState.IDLE)));
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
      // Storing the callback's gatt covers a callback that arrives before connectGatt has
      // returned.
      this.gatt = gatt;
      if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
        gatt.discoverServices();
      } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
        // A disconnect at any point, including after a failed connect, ends the transfer as an
        // error that carries the status code.
        fail("Lock disconnected (status " + status + ")");
      }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      BluetoothGattService service = gatt.getService(PAYLOAD_SERVICE);
      BluetoothGattCharacteristic state = service == null ? null : service.getCharacteristic(PAYLOAD_STATE);
      if (state == null || service.getCharacteristic(PAYLOAD_WRITE) == null) {
        fail("The lock has no payload service");
        return;
      }
      // Notifications are switched on before the write so the lock's answer is not missed. Without
      // the configuration descriptor, the write goes ahead at once.
      gatt.setCharacteristicNotification(state, true);
      BluetoothGattDescriptor config = state.getDescriptor(CLIENT_CONFIG);
      if (config == null) {
        write(gatt);
      } else {
        gatt.writeDescriptor(config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
      }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
      write(gatt);
    }

    private void write(BluetoothGatt gatt) {
      BluetoothGattCharacteristic target = gatt.getService(PAYLOAD_SERVICE).getCharacteristic(PAYLOAD_WRITE);
      gatt.writeCharacteristic(target, payload, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
      if (PAYLOAD_STATE.equals(characteristic.getUuid()) && value.length > 0) {
        // Only the first byte counts: 0x01 maps to ACCESS_SUCCESS and every other value maps to
        // ACCESS_FAIL. An empty value is ignored, and the timeout keeps running.
        AlPayloadState state = value[0] == 0x01 ? AlPayloadState.ACCESS_SUCCESS : AlPayloadState.ACCESS_FAIL;
        finish(() -> listener.onPayloadStateChange(new PayloadStateHolder(state)));
      }
    }

    private void fail(String message) {
      finish(() -> listener.onPayloadError(new AlDeviceException(AlErrorCode.SDK_NULL_VALUE_ERROR, message)));
    }

    private void finish(Runnable report) {
      // Posting to the main handler serialises finish with the timeout, which runs there too, so
      // the done check and its update cannot interleave.
      handler.post(() -> {
        if (done) {
          return;
        }
        done = true;
        // Removing the timeout prevents a later IDLE report after a real outcome.
        handler.removeCallbacks(timeout);
        if (gatt != null) {
          gatt.close();
        }
        report.run();
      });
    }
  }
}
