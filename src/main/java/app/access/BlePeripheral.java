package app.access;

import android.bluetooth.BluetoothDevice;

/**
 * A BLE device seen by a scan, with the signal strength it was seen at and what it advertised.
 */
public final class BlePeripheral {
  private final BluetoothDevice device;
  private final int rssi;
  private final String name;
  private final byte[] manufacturerData;

  BlePeripheral(BluetoothDevice device, int rssi, String name, byte[] manufacturerData) {
    this.device = device;
    this.rssi = rssi;
    this.name = name;
    this.manufacturerData = manufacturerData;
  }

  public BluetoothDevice getDevice() {
    return device;
  }

  public int getRssi() {
    return rssi;
  }

  /** The advertised local name, or null. */
  String getName() {
    return name;
  }

  /** The advertised manufacturer-specific data, or null. */
  byte[] getManufacturerData() {
    return manufacturerData;
  }
}
