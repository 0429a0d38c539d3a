/*
 * Wraps the platform BLE scanner behind a three-event Callback. startScan looks up the adapter and
 * starts an unfiltered scan, or reports a failure when Bluetooth is off or missing. startTimedScan
 * does the same and also posts stopTask on the main-thread handler. Every scan result becomes a
 * BlePeripheral. stopScan cancels any pending timed stop before stopping a running scan.
 */
package app.access;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.allegion.core.exception.BleException;

/**
 * Scans for BLE devices and reports each one found, until stopped or, for a timed scan, until the
 * time is up.
 */
final class BleScanner {

  interface Callback {
    void onScanFailed(BleException error);

    void onScanningChanged(boolean running);

    void onDeviceFound(BlePeripheral peripheral);
  }

  private final Context context;
  private final Callback callback;
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * This is kept as one instance so that removeCallbacks in stopScan cancels exactly the stop that
   * startTimedScan posted.
   */
  private final Runnable stopTask = this::stopScan;
  private BluetoothLeScanner scanner;
  private boolean scanning;

  private final ScanCallback scanCallback = new ScanCallback() {
    @Override
    public void onScanResult(int callbackType, ScanResult result) {
      ScanRecord record = result.getScanRecord();
      SparseArray<byte[]> data = record == null ? null : record.getManufacturerSpecificData();
      // Only the first manufacturer-specific entry is kept. An empty or missing set gives null,
      // and a result without a scan record also gives a null name.
      callback.onDeviceFound(new BlePeripheral(result.getDevice(), result.getRssi(),
          record == null ? null : record.getDeviceName(),
          data == null || data.size() == 0 ? null : data.valueAt(0)));
    }

    @Override
    public void onScanFailed(int errorCode) {
      scanning = false;
      callback.onScanFailed(new BleException("Scan failed", errorCode));
      callback.onScanningChanged(false);
    }
  };

  BleScanner(Context context, Callback callback) {
    this.context = context;
    this.callback = callback;
  }

  void startTimedScan(int durationMillis) {
    if (startScan()) {
      // The stop is scheduled only when the scan really started, so a failed start leaves no
      // pending task.
      handler.postDelayed(stopTask, durationMillis);
    }
  }

  boolean startScan() {
    BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
    // The scanner is looked up again on every start, so one instance can scan after Bluetooth is
    // switched on.
    scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    if (scanner == null) {
      callback.onScanFailed(new BleException("Bluetooth is not available", ScanCallback.SCAN_FAILED_INTERNAL_ERROR));
      callback.onScanningChanged(false);
      return false;
    }
    scanner.startScan(scanCallback);
    scanning = true;
    callback.onScanningChanged(true);
    return true;
  }

  void stopScan() {
    handler.removeCallbacks(stopTask);
    if (scanning && scanner != null) {
      scanner.stopScan(scanCallback);
      scanning = false;
      callback.onScanningChanged(false);
    }
  }
}
