package app.access;

import android.bluetooth.BluetoothDevice;

/**
 * A BLE device seen by a scan, with the signal strength it was seen at.
 */
public final class BlePeripheral {
  private final BluetoothDevice device;
  private final int rssi;

  BlePeripheral(BluetoothDevice device, int rssi) {
    this.device = device;
    this.rssi = rssi;
  }

  public BluetoothDevice getDevice() {
    return device;
  }

  public int getRssi() {
    return rssi;
  }
}
