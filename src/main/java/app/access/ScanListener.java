package app.access;

/**
 * Hears a DeviceScanner: the scan starting and ending, each device found, and a failure.
 */
public interface ScanListener {
  void onScanStateChange(Boolean scanning);

  void onAccessDeviceFound(AccessDevice device);

  void onError(Throwable error);
}
