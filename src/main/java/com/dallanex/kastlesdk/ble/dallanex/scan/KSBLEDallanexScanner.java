/*
 * Runs BLE scanning for readers and filters what it finds before passing it on. startScan uses the
 * pre-Lollipop adapter scan or the BluetoothLeScanner API with service UUID filters, and both
 * platform callback objects feed raw devices back into onScanBLEDevice. That method moves the work
 * onto the scanner handler's thread, drops weak signals and non-Dallanex types, and calls process.
 * process parses the scan record, checks the reader against the shared service data model and
 * forwards authorized readers to the callback given at construction. The scanning flag and start
 * time are shared state: a successful start sets them, stopScan clears them, and the update
 * methods can overwrite them.
 */
package com.dallanex.kastlesdk.ble.dallanex.scan;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.ble.bluetooth.KSBLEDeviceScanCallback;
import com.dallanex.kastlesdk.ble.bluetooth.KSBLEScanner;
import com.dallanex.kastlesdk.ble.bluetooth.KSBLEScannerHandler;
import com.dallanex.kastlesdk.ble.dallanex.model.KSBLEDallanexDevice;
import com.dallanex.kastlesdk.ble.dallanex.util.KSReaderScanHelper;
import com.dallanex.kastlesdk.ble.model.KSBLEDevice;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.ble.util.constant.KSBLEConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own KSBLEDeviceScanCallback so the platform callback objects can hand raw devices
 * back to it, while deviceScanCallback receives only the devices that pass filtering.
 */
public class KSBLEDallanexScanner implements KSBLEScanner, KSBLEDeviceScanCallback {
    private static final String LOG_TAG = KSBLEDallanexScanner.class.getCanonicalName();

    /**
     * This variable holds the current time when BLE Scanning has started or restarted.
     */
    private long lastBleScanStartTime;
    /**
     * This variable holds a value which represents whether the BLE Scanning is in progress or not.
     */
    private boolean scanningInProgress;
    /**
     * Fetched lazily by initBluetoothAdapter and kept once obtained.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Downstream receiver that gets only readers that are authorized and have a matching service
     * UUID.
     */
    private KSBLEDeviceScanCallback deviceScanCallback;
    /**
     * Supplies the Handler whose thread runs the filtering in onScanBLEDevice.
     */
    private KSBLEScannerHandler scannerHandler;

    // scan callback objects
    private KSDeviceScanCallback scanCallback;
    /**
     * Created on first start and then reused, because stopping a scan must pass the same callback
     * instance that started it.
     */
    private KSDeviceScanCallbackL scanCallbackL;

    /**
     * Tries to obtain the adapter right away; a failure here is tolerated because startLeScanning
     * calls initBluetoothAdapter again.
     */
    public KSBLEDallanexScanner(KSBLEDeviceScanCallback scanCallback, KSBLEScannerHandler scannerHandler) {
        this.deviceScanCallback = scanCallback;
        this.scannerHandler = scannerHandler;

        initBluetoothAdapter();
    }

    /**
     * Builds one filter per non-empty configured UUID and appends the fixed default UUID if the
     * configuration lacks it. For example, {A} gives filters A and default, while {A, default}
     * gives just those two. The builder is reused, so each build() captures whichever UUID was set
     * last. A null data model or UUID array yields an empty list.
     */
    @TargetApi(21)
    private List<ScanFilter> buildServiceFilters() {
        List<ScanFilter> list = new ArrayList<>();

        ScanFilter.Builder builder = new ScanFilter.Builder();

        KSBLEServiceDataModel serviceDataModel = KSBLEServiceDataModel.getInstance();

        boolean isDefaultAdded = false;
        if (serviceDataModel != null && serviceDataModel.getServiceUUID() != null) {
            String[] serviceUUIDs = serviceDataModel.getServiceUUID();
            for (String serviceUUID : serviceUUIDs) {
                if (!TextUtils.isEmpty(serviceUUID)) {
                    builder.setServiceUuid(ParcelUuid.fromString(serviceUUID));
                    list.add(builder.build());

                    // The comparison ignores case, so a configured copy of the default in
                    // different case still stops it from being added a second time.
                    if (serviceUUID.equalsIgnoreCase("41fb60a1-d4d0-4ae9-8cbb-b62b5ae81810")) {
                        isDefaultAdded = true;
                    }
                }
            }
            if (!isDefaultAdded) {
                builder.setServiceUuid(ParcelUuid.fromString("41fb60a1-d4d0-4ae9-8cbb-b62b5ae81810"));
                list.add(builder.build());
            }
        }
        return list;
    }

    private boolean isBluetoothEnabled() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    /**
     * This method starts the BLE Scanning of the Bluetooth devices depending upon the SDK version.
     *
     * @return              If a value is <code>true</code> then BLE Scanning has started
     *                      successfully, otherwise it has failed.
     */
    private boolean startLeScanning() {
        //Initialize Bluetooth Adapter
        boolean bluetoothAdapterAvailable = initBluetoothAdapter();

        // Stays false on every path that never reaches a platform start call, and that includes a
        // disabled adapter.
        boolean startScanning = false;

        if (!bluetoothAdapterAvailable) {
            KSLogger.i(null, LOG_TAG, "KSBluetoothScanManager initialization failed. starting Scanning Failed");
        } else {
            if (isBluetoothEnabled()) {
                // Below API 21 the boolean returned by BluetoothAdapter.startLeScan is used
                // directly as the result.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                    if (scanCallback == null) scanCallback = new KSDeviceScanCallback(this);

                    // A scan starts only while the data model reports the BLE service as running;
                    // otherwise the method returns false and logs nothing.
                    if (KSBLEServiceDataModel.getInstance().isBLEServiceRunning()) {
                        startScanning = bluetoothAdapter.startLeScan(scanCallback);
                    }
                } else {

                    if (scanCallbackL == null) scanCallbackL = new KSDeviceScanCallbackL(this);

                    ScanSettings.Builder builder = new ScanSettings.Builder();
                    // Low-latency mode scans most aggressively, so results arrive fastest but with
                    // the highest power use.
                    builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                    ScanSettings scanSettings = builder.build();

                    List<ScanFilter> scanFilters = buildServiceFilters();

                    if (KSBLEServiceDataModel.getInstance().isBLEServiceRunning()) {
                        BluetoothLeScanner leScanner = bluetoothAdapter.getBluetoothLeScanner();
                        if (leScanner != null) {
                            // startScan returns nothing, so success is assumed when no exception
                            // is thrown; any exception is logged and the result stays false.
                            try {
                                leScanner.startScan(scanFilters, scanSettings, scanCallbackL);
                                startScanning = true;
                            } catch (Exception ex) {
                                KSLogger.exception(null, LOG_TAG, ex);
                            }
                        }
                    }
                }

                if (startScanning) {
                    KSLogger.i(null, LOG_TAG, "Dallanex System : Start BLE Scanning");
                }
            }
        }

        // Shared state changes only on success; a failed start leaves the earlier flag and start
        // time untouched.
        if (startScanning) {
            scanningInProgress = true;
            lastBleScanStartTime = System.currentTimeMillis();
        }

        return startScanning;
    }

    /**
     * This method stops the BLE Scanning of the Bluetooth devices depending upon the SDK version.
     *
     * @return              If a value is <code>true</code> then BLE Scanning was in progress
     *                      when this method was called, otherwise not.
     */
    private boolean stopLeScanning() {
        // The return value is the flag as it was before this call clears it.
        boolean isRunning = scanningInProgress;
        // The platform stop call is made only when the stored flag says a scan is running; if the
        // flag is false, the method only logs.
        if (isRunning && bluetoothAdapter != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                if (scanCallback != null) {
                    KSLogger.i(null, LOG_TAG, "Dallanex System : Stop BLE Scanning");
                    bluetoothAdapter.stopLeScan(scanCallback);
                }
            } else {
                BluetoothLeScanner leScanner = bluetoothAdapter.getBluetoothLeScanner();
                if (leScanner != null && scanCallbackL != null) {
                    try {
                        // Flushing first delivers any batched results to scanCallbackL before the
                        // scan is stopped.
                        leScanner.flushPendingScanResults(scanCallbackL);

                        KSLogger.i(null, LOG_TAG, "Dallanex System : Stop BLE Scanning");
                        leScanner.stopScan(scanCallbackL);
                    } catch (Exception ex) {
                        KSLogger.exception(null, LOG_TAG, ex);
                    }
                }
            }
        } else {
            KSLogger.i(null, LOG_TAG, "Dallanex System : Dallanex BLE Scanning not in progress or null adapter");
        }

        // The time and flag are reset whether or not the platform stop call succeeded.
        lastBleScanStartTime = 0;
        if (scanningInProgress) {
            scanningInProgress = false;
        }
        return isRunning;
    }

    /**
     * Once an adapter is obtained it is never queried again. A null context or BluetoothManager
     * returns false and leaves the field null, so the next call tries again.
     */
    public boolean initBluetoothAdapter() {
        Context context = DallanexManager.getInstance().getAppContext();
        if (bluetoothAdapter == null) {
            if (context != null) {
                BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager != null) {
                    bluetoothAdapter = bluetoothManager.getAdapter();
                }
            }
        }

        return bluetoothAdapter != null;
    }

    @Override
    public long getLastBLEScannedStartTime() {
        return lastBleScanStartTime;
    }

    @Override
    public boolean isScanningInProgress() {
        return scanningInProgress;
    }

    /**
     * Platform callbacks arrive here, and the checks run later on the handler's thread. When the
     * scanner handler or its Handler is null, the device is dropped without a log.
     */
    @Override
    public void onScanBLEDevice(final KSBLEDevice scannedDevice) {
        if (scannerHandler != null) {
            Handler handler = scannerHandler.getHandler();
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (scannedDevice != null) {
                            int rssiValue = scannedDevice.getRssi();

                            KSLogger.d(null, LOG_TAG, "Device RSSI : " + rssiValue);

                            // A device is accepted only if its RSSI lies strictly between this
                            // threshold and 0, and the threshold depends on whether the app screen
                            // is on. With a threshold of -80, for example, -70 passes, while -80,
                            // -85 and 0 are rejected.
                            int acceptableRSSI = KSBLEConstants.RSSI_VALUE_IGNORABLE_SCREEN_OFF;
                            if (KSBLEServiceDataModel.getInstance().isIsAppScreenOn()) {
                                acceptableRSSI = KSBLEConstants.RSSI_VALUE_IGNORABLE_SCREEN_ON;
                            }

                            KSLogger.d(null, LOG_TAG, "ignorableRssi RSSI : " + acceptableRSSI);

                            // check device rssi value
                            if (rssiValue < 0 && rssiValue > acceptableRSSI) {
                                // This is the type string the KSBLEDallanexDevice constructor
                                // passes to its base class, so only Dallanex devices reach
                                // process.
                                if (scannedDevice.getDeviceType().equals("DALLANEX")) {
                                    process(scannedDevice);
                                }
                            }
                        } else {
                            KSLogger.d(null, LOG_TAG, "Scanned Device is null");
                        }
                    }
                });
            }
        }
    }

    /**
     * Devices of any other class are ignored without logging.
     */
    @Override
    public void process(final KSBLEDevice scannedDevice) {
        if (scannedDevice instanceof KSBLEDallanexDevice) {
            KSBLEDallanexDevice readerDevice = (KSBLEDallanexDevice) scannedDevice;

            try {
                KSLogger.d(null, LOG_TAG, "Getting Device Info from received bytes");

                byte[] manufacturerData = readerDevice.getScanRecordBytes();
                if (manufacturerData != null && manufacturerData.length > 0) {
                    // The checks below read the reader id, service UUID and flags from the device
                    // after this call.
                    KSReaderScanHelper.parseScanRecord(readerDevice, manufacturerData);
                    // A reader id of zero or below stops processing here: nothing is forwarded and
                    // nothing is logged.
                    if (readerDevice.getReaderId() > 0) {

                        boolean isAuthorized = false;
                        // Order matters. isReaderAuthorized runs first and attaches the matching
                        // network data to the device even when the reader is unassigned, and the
                        // UUID check runs only if the reader is assigned.
                        if (isReaderAuthorized(readerDevice)
                                && isServiceUuidMatched(readerDevice.getServiceUuid().toString())) {
                            // The counter is updated before the callback so the forwarded device
                            // already carries its incremented count.
                            isAuthorized = true;

                            // set scan counter
                            updateScanCounter(readerDevice);
                            KSLogger.d(null, LOG_TAG, "ServiceUUID matched " + readerDevice.getReaderId());


                            deviceScanCallback.onScanBLEDevice(readerDevice);
                        }

                        // display info
                        if (isAuthorized) {
                            // Authorized readers are logged at info level and the rest at debug,
                            // with the same fields.
                            KSLogger.i(null, LOG_TAG, "Reader Id - "
                                    + readerDevice.getReaderId()
                                    + " Dallanex Flag - "
                                    + readerDevice.getDallanexFlag()
                                    + " Rex Flag - "
                                    + readerDevice.isRexFlag()
                                    + " DPS Flag - "
                                    + readerDevice.isDpsFlag()
                                    + " E-PACK Flag - "
                                    + readerDevice.isEPackFlag()
                                    + " Rex Flag - "
                                    + readerDevice.isRexFlag()
                                    + " Tx Power - "
                                    + readerDevice.getTxPower()
                                    + " Cardinal Device - "
                                    + readerDevice.isCardinalDevice()
                            );
                        } else {
                            KSLogger.d(null, LOG_TAG, "Reader Id - "
                                    + readerDevice.getReaderId()
                                    + " Dallanex Flag - "
                                    + readerDevice.getDallanexFlag()
                                    + " Rex Flag - "
                                    + readerDevice.isRexFlag()
                                    + " DPS Flag - "
                                    + readerDevice.isDpsFlag()
                                    + " E-PACK Flag - "
                                    + readerDevice.isEPackFlag()
                                    + " Rex Flag - "
                                    + readerDevice.isRexFlag()
                                    + " Tx Power - "
                                    + readerDevice.getTxPower()
                                    + " Cardinal Device - "
                                    + readerDevice.isCardinalDevice()
                            );
                        }
                    }
                }
            } catch (Exception ex) {
                // Any exception from parsing or authorization drops only this result; scanning
                // itself is not affected.
                KSLogger.e(null, LOG_TAG, "Exception occurred while parsing scan result. Exception Message - "
                        + ex.getMessage());
                KSLogger.exception(null, LOG_TAG, ex);
            }
        }
    }

    /**
     * The result is true only when the platform scan actually started (see startLeScanning).
     */
    @Override
    public boolean startScan() {
        return startLeScanning();
    }

    @Override
    public boolean startScan(long scanStartDelay) {
        return false;
    }

    /**
     * The return value of stopLeScanning, which tells whether a scan was running, is discarded
     * here.
     */
    @Override
    public void stopScan() {
        stopLeScanning();
    }

    /**
     * These setters only change the stored values; no scan is started or stopped.
     */
    @Override
    public void updateLastBLEScannedStartTime(long scanningStartTime) {
        this.lastBleScanStartTime = scanningStartTime;
    }

    @Override
    public void updateScanningInProgress(boolean isScanning) {
        scanningInProgress = isScanning;
    }

    /**
     * This method checks if the reader is authorized to access depending upon
     * Reader Access list and <code>isAssigned</code> flag.
     * <p>
     * If a flag is <code>true</code>, then the reader is authorized, otherwise not.
     *
     * @param serviceDevice     This parameter holds the {@link KSBLEDevice} device.
     * @return                  If a value is <code>true</code>, then the reader is authorized,
     *                          otherwise not.
     */
    private boolean isReaderAuthorized(KSBLEDevice serviceDevice) {
        // Returns false when the data model or reader list is null, when no entry matches, or when
        // the matching entry is not assigned.
        KSBLEServiceDataModel dataModel = KSBLEServiceDataModel.getInstance();

        boolean isAuthorized = false;
        if (dataModel != null && dataModel.getBLEReaderList() != null) {
            KSReaderNetworkData tempReader = new KSReaderNetworkData();
            tempReader.setReaderId(serviceDevice.getReaderId());

            // The lookup compares against a probe that carries only the reader id, so whether a
            // match is found depends on how KSReaderNetworkData defines equality.
            int index = dataModel.getBLEReaderList().indexOf(tempReader);
            if (index != -1) {

                KSReaderNetworkData readerData =
                        dataModel.getBLEReaderList().get(index);
                serviceDevice.setAuthorizeReader(readerData);

                // The reader data is attached to the device before this test, so an unassigned
                // reader still carries its data afterwards.
                if (readerData.getIsAssigned()) {
                    isAuthorized = true;
                }
            }
        }

        return isAuthorized;
    }

    /**
     * This method checks if the scanned service uuid of processing device is accessible or not.
     *
     * @param scannedServiceUUID    This is the service uuid of scanned BLE device.
     * @return                      If a value is <code>true</code>, then compared service uuid is
     *                              supported UUID otherwise not.
     */
    private boolean isServiceUuidMatched(String scannedServiceUUID) {
        // Compares the scanned UUID with each configured UUID ignoring case, and also accepts the
        // fixed default UUID. The default check sits inside the loop, so it applies only when the
        // configured array is non-null and has at least one entry.
        KSBLEServiceDataModel serviceDataModel =
                KSBLEServiceDataModel.getInstance();

        boolean isServiceUuidMatched = false;
        if (serviceDataModel != null && serviceDataModel.getServiceUUID() != null) {
            String[] serviceUUIDs = serviceDataModel.getServiceUUID();
            for (String serviceUUID : serviceUUIDs) {
                if (scannedServiceUUID.equalsIgnoreCase(serviceUUID)
                        || scannedServiceUUID.equalsIgnoreCase("41fb60a1-d4d0-4ae9-8cbb-b62b5ae81810")) {
                    isServiceUuidMatched = true;
                    break;
                }
            }
        }

        return isServiceUuidMatched;
    }

    /**
     * Update scan counter of provided reader id depending upon previously scanned information.
     *
     * @param readerDevice      This parameter contains the scanned reader device information.
     */
    private void updateScanCounter(KSBLEDevice readerDevice) {
        // Looks up the earlier entry for the same reader id through a probe device and sets this
        // device's counter to that entry's count plus one; a stored 3 gives 4, for example. If no
        // entry is found, the counter is left unchanged, and the list itself is never modified
        // here.
        KSBLEServiceDataModel serviceDataModel =
                KSBLEServiceDataModel.getInstance();

        if (serviceDataModel != null && serviceDataModel.getScannedReaderInfoList() != null) {
            KSBLEDevice tempDevice = new KSBLEDallanexDevice();
            tempDevice.setReaderId(readerDevice.getReaderId());
            int index = serviceDataModel.getScannedReaderInfoList().indexOf(tempDevice);
            if (index != -1) {
                int scanCount = serviceDataModel.getScannedReaderInfoList().get(index).getScanCounter();
                readerDevice.setScanCounter(scanCount + 1);
            }
        }
    }
}
