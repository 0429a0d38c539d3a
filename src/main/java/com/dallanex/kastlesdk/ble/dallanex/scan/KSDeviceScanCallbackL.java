package com.dallanex.kastlesdk.ble.dallanex.scan;

import android.annotation.TargetApi;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.R;
import com.dallanex.kastlesdk.ble.KSBLEManager;
import com.dallanex.kastlesdk.ble.bluetooth.KSBLEDeviceScanCallback;
import com.dallanex.kastlesdk.ble.dallanex.model.KSBLEDallanexDevice;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderErrorModel;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.DallanexConstants.KSBLEReaderErrorCode;
import com.dallanex.kastlesdk.ble.util.constant.KSBLEConstants;

import java.util.List;

/**
 * This class holds the callback methods of BLE Scanning for API Level greater than or equal to 21
 * (Lollipop). Whenever scanning method from {@link android.bluetooth.le.BluetoothLeScanner} is
 * called, then the data is returned in these callback methods.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class KSDeviceScanCallbackL extends ScanCallback {
    private static final String LOG_TAG = KSDeviceScanCallbackL.class.getCanonicalName();

    private KSBLEDeviceScanCallback deviceScanCallback;

    public KSDeviceScanCallbackL(KSBLEDeviceScanCallback deviceScanCallback) {
        this.deviceScanCallback = deviceScanCallback;
    }

    /**
     * Batches are not forwarded. They only come when a report delay is set, and the scanner's
     * settings set only the scan mode.
     */
    @Override
    public void onBatchScanResults(List<ScanResult> results) {
        super.onBatchScanResults(results);
    }

    @Override
    public void onScanFailed(int errorCode) {
        // This clears the data model's flag, not the flag kept by KSBLEDallanexScanner.
        KSBLEServiceDataModel.getInstance().setScanningInProgress(false);

        KSLogger.e(null, LOG_TAG, "Error Code - " + errorCode);

        if (errorCode == SCAN_FAILED_APPLICATION_REGISTRATION_FAILED) {
            KSLogger.e(null, LOG_TAG, "Error Code - " + "SCAN_FAILED_APPLICATION_REGISTRATION_FAILED");

            /*
             *  increase the value of scan failed counter; after repeated failures the BLE
             *  service is restarted and the app is notified
             */
            KSBLEServiceDataModel serviceDataModel =
                    KSBLEServiceDataModel.getInstance();

            // Only registration failures are counted, and every onScanResult resets the count to
            // 0. So three failures in a row with no result between them set off recovery.
            int scanFailCounter = serviceDataModel.getScanFailedCounter();
            scanFailCounter = scanFailCounter + 1;
            serviceDataModel.setScanFailedCounter(scanFailCounter);

            if (serviceDataModel.getScanFailedCounter() >= KSBLEConstants.KS_MAX_SCAN_FAILED_COUNTER) {
                /*
                 *  reset value of scan failed counter, so that next time we can restart app
                 *  if we get same error
                 */
                serviceDataModel.setScanFailedCounter(0);

                // On Android O and later the count is reset but no restart or notification
                // follows.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    KSBLEReaderErrorModel bleReaderError = new KSBLEReaderErrorModel();
                    bleReaderError.setErrorCode(KSBLEReaderErrorCode.RESTART_PROCESS_ON_SCANNING_FAILED);

                    Context context = DallanexManager.getInstance().getAppContext();
                    // With no app context the error is sent to the app without a message.
                    if (context != null) {
                        bleReaderError.setErrorMessage(context.getString(
                                R.string.notification_restart_app_on_reader_scanning_failed));
                    }

                    KSLogger.i(null, LOG_TAG, "Notify App - To Restart App Process");
                    DallanexManager.getInstance().notifyBLEFailure(bleReaderError);

                    // Stop, wait, then start. The 50 ms sleep blocks the thread that delivered
                    // this callback.
                    KSBLEManager.getInstance().stopBLEService();
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException ie) {
                        KSLogger.exception(null, LOG_TAG, ie);
                    }

                    KSLogger.i(null, LOG_TAG, "Restart BLE Service after failure of start scanning");
                    KSBLEManager.getInstance().startBLEService(1);
                }
            }
        }
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        /**
         * Reset the fail counter on valid scanResult response
         */
        KSBLEServiceDataModel.getInstance().setScanFailedCounter(0);

        // A result without a scan record is dropped. Each result makes a new device object, so
        // repeated adverts from one reader are forwarded each time.
        if (result != null && result.getScanRecord() != null) {
            KSBLEDallanexDevice bleReaderDevice = new KSBLEDallanexDevice();
            bleReaderDevice.setBluetoothDevice(result.getDevice());
            bleReaderDevice.setRssi(result.getRssi());
            // getBytes returns the whole raw advertisement, and process() hands it to the parser
            // unchanged.
            bleReaderDevice.setScanRecordBytes(result.getScanRecord().getBytes());
            bleReaderDevice.setHardwareAddress(result.getDevice().getAddress());

            deviceScanCallback.onScanBLEDevice(bleReaderDevice);
        }
    }
}
