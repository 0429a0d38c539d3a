package app.access;

import app.access.models.DeviceTypesInput;

import com.allegion.accesssdk.enums.AlDeviceType;

/**
 * Public face of the device search: scans until stopped and reports the devices heard at or above
 * a signal strength. Stopping ends the SDK's current search, whichever scanner started it.
 */
public class DeviceScanner {
  private ScanListener listener;

  public void setListener(final ScanListener listener) {
    this.listener = listener;
  }

  public void startScan(final AlDeviceType[] deviceTypes, final int minSignal) {
    final ScanListener current = listener;
    current.onScanStateChange(true);
    new DeviceSearchAction()
        .search(new DeviceTypesRequest(new DeviceTypesInput(deviceTypes, 0)))
        .filter(found -> found.getDevice().getPeripheral().getRssi() >= minSignal)
        .subscribe(found -> current.onAccessDeviceFound(found.getDevice()), current::onError,
            () -> current.onScanStateChange(false));
  }

  public void stopScan(final AlDeviceType[] deviceTypes) {
    AccessSdk.getServices().get(DeviceStatusSource.class).close();
  }
}
