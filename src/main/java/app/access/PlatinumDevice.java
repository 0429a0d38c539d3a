package app.access;

import com.allegion.accesssdk.enums.AlDeviceType;
import com.allegion.accesssdk.enums.AlErrorCode;
import com.allegion.accesssdk.exceptions.AlDeviceException;

/**
 * A BLE_Platinum lock found by a device search.
 */
public final class PlatinumDevice implements AccessDevice {
  private final BlePeripheral peripheral;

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
}
