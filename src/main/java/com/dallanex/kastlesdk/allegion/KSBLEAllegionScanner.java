/*
 * Filters Allegion lock advertisements reported by a KSOfflineLockManager scan and forwards the
 * ones that match a stored reader to the injected callback. Scan results come back through
 * onScanBLEDevice, which posts to the scanner handler's thread, applies an RSSI cutoff that
 * depends on screen state, and passes devices of type "ALLEGION" to process. process then calls
 * matchReader, which resolves the lock to a reader, first by decoded serial number and then by
 * lock name. It updates the scan counter and calls the callback. startScan and stopScan drive the
 * lock manager and keep the scanning flag and start time in step with it.
 */
package com.dallanex.kastlesdk.allegion;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import app.access.LockAdvertisement;

import com.dallanex.kastlesdk.allegion.model.KSBLEAllegionDevice;
import com.dallanex.kastlesdk.ble.KSBLEServiceEngine;
import com.dallanex.kastlesdk.ble.bluetooth.KSBLEDeviceScanCallback;
import com.dallanex.kastlesdk.ble.bluetooth.KSBLEScanner;
import com.dallanex.kastlesdk.ble.bluetooth.KSBLEScannerHandler;
import com.dallanex.kastlesdk.ble.model.KSBLEDevice;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.ble.util.KSBLEServiceHelper;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.ble.util.constant.KSBLEConstants;

import java.util.Arrays;
import java.util.List;

public class KSBLEAllegionScanner implements KSBLEScanner, KSBLEDeviceScanCallback {
    private static final String TAG = KSBLEAllegionScanner.class.getName();

    /**
     * Created lazily by either start method or by stopScan, so stopScan works even when no scan
     * was started.
     */
    private KSOfflineLockManager offlineLockManager;
    private long lastBLEScannedStartTime;
    private boolean scanningInProgress;

    private KSBLEDeviceScanCallback callback;
    private KSBLEScannerHandler scannerHandler;

    public KSBLEAllegionScanner(KSBLEDeviceScanCallback callback, KSBLEScannerHandler scannerHandler) {
        this.callback = callback;
        this.scannerHandler = scannerHandler;
    }

    @Override
    public long getLastBLEScannedStartTime() {
        return lastBLEScannedStartTime;
    }

    @Override
    public boolean isScanningInProgress() {
        return scanningInProgress;
    }

    @Override
    public void onScanBLEDevice(final KSBLEDevice device) {
        // Reads the field into a local once, so the null check and the getHandler call use the
        // same handler object.
        final KSBLEScannerHandler currentHandler = this.scannerHandler;

        if (currentHandler == null) return;

        Handler handler = currentHandler.getHandler();

        if (handler != null) {
            // The filtering and matching run on the handler's thread, not on the thread that
            // delivered the scan result. Nothing runs if the handler has no Handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (device != null) {
                        int rssi = device.getRssi();
                        KSLogger.d(null, TAG, "Device RSSI : " + rssi);

                        int ignorableRssi = KSBLEConstants.RSSI_VALUE_IGNORABLE_SCREEN_ON;

                        //Foreground
                        boolean isAppScreenOn = KSBLEServiceDataModel.getInstance().isIsAppScreenOn();

                        if (!isAppScreenOn) {
                            //Background
                            ignorableRssi = KSBLEConstants.RSSI_VALUE_IGNORABLE_SCREEN_OFF;
                        }

                        KSLogger.d(null, TAG, "ignorableRssi RSSI : " + ignorableRssi);

                        // The RSSI must be negative and strictly above the cutoff. With a cutoff
                        // of -80, for example, -70 passes, while -80, -85 and 0 are dropped.
                        if (rssi < 0 && rssi > ignorableRssi) {
                            if (device.getDeviceType().equals("ALLEGION")) {
                                process(device);
                            }
                        }
                    } else {
                        KSLogger.d(null, TAG, "Scanned Device is null");
                    }
                }
            });
        }
    }


    @Override
    public void process(KSBLEDevice device) {
        // Only Allegion devices whose key is a LockAdvertisement go further. Anything else is
        // ignored without a log entry.
        if (device instanceof KSBLEAllegionDevice) {
            KSBLEAllegionDevice allegionDevice = (KSBLEAllegionDevice) device;
            try {
                KSLogger.d(null, TAG, "Getting Device Info from received bytes");
                if (allegionDevice.getKey() instanceof LockAdvertisement) {
                    // Besides deciding, matchReader fills the device's reader id, name and device
                    // id. updateScanCounter looks the device up by that name, so the order
                    // matters.
                    if (matchReader(allegionDevice)) {
                        updateScanCounter(allegionDevice);
                        KSLogger.d(null, TAG, "ServiceUUID matched " + allegionDevice.getReaderId());
                        callback.onScanBLEDevice(allegionDevice);
                    }
                }
            } catch (Exception e) {
                KSLogger.e(null, TAG, "Exception occurred while parsing scan result. Exception Message - " + e.getMessage());
                KSLogger.exception(null, TAG, e);
            }
        }
    }

    @Override
    public boolean startScan() {
        if (offlineLockManager == null) {
            offlineLockManager = new KSOfflineLockManager();
        }
        KSLogger.i(null, TAG, "Request to start allegion scanning");
        // getScanTime() is divided by 1000, so the lock manager is given whole seconds; 30000
        // becomes 30, and fractions are dropped.
        offlineLockManager.startScan(this,KSBLEServiceEngine.getInstance().getScanTime() / 1000);
        scanningInProgress = true;
        lastBLEScannedStartTime = System.currentTimeMillis();
        return true;
    }

    @Override
    public void stopScan() {
        KSLogger.i(null, TAG, "Request to stop allegion scanning");
        if (offlineLockManager == null) {
            offlineLockManager = new KSOfflineLockManager();
        }
        scanningInProgress = false;
        // Resetting to 0 marks that no scan is active for callers reading
        // getLastBLEScannedStartTime.
        lastBLEScannedStartTime = 0;
        offlineLockManager.stopScan();
    }

    @Override
    public void updateLastBLEScannedStartTime(long lastBLEScannedStartTime) {
        this.lastBLEScannedStartTime = lastBLEScannedStartTime;
    }

    @Override
    public void updateScanningInProgress(boolean scanningInProgress) {
        this.scanningInProgress = scanningInProgress;
    }

    /**
     * Returns true only when a valid reader is found and that reader reports itself assigned. It
     * returns false, without changing the device, when the stored reader list is null.
     */
    private boolean matchReader(KSBLEAllegionDevice allegionDevice) {
        boolean isReaderMapped = false;

        List<KSReaderNetworkData> readerList = KSBLEServiceDataModel.getInstance().getBLEReaderList();

        if (readerList != null && allegionDevice.getKey() instanceof LockAdvertisement) {

            LockAdvertisement lockAdvertisement = (LockAdvertisement) allegionDevice.getKey();

            String lockNum = lockAdvertisement.getLockInfo().getName();
            String serialNumber = lockAdvertisement.getLockInfo().getEncodedSerialNumber();

            KSLogger.d(null, TAG, "Device lock Number: " + lockNum);
            KSLogger.d(null, TAG, "Encoded Device Serial Number: " + serialNumber);

            KSReaderNetworkData deviceReader = null;
            String deviceDecodedSerialNumberStr = null;

            if (serialNumber != null) {
                // Decodes the advertised serial, drops its first 8 bytes and turns the rest into
                // uppercase hex. With exactly 8 bytes the hex string is empty, and the
                // serial-number lookup then finds nothing.
                byte[] nonceData = Base64.decode(serialNumber, Base64.NO_WRAP);

                if (nonceData != null && nonceData.length >= 8) {
                    byte[] subData = Arrays.copyOfRange(nonceData, 8, nonceData.length);
                    deviceDecodedSerialNumberStr = toHexString(subData);

                    KSLogger.i(null, TAG, "Device decoded serial number(Str): " + deviceDecodedSerialNumberStr + " and Device Lock Number : " + lockNum);

                    if (deviceDecodedSerialNumberStr != null) {
                        deviceReader = findReaderBySerialNumber(deviceDecodedSerialNumberStr, readerList);
                    }

                    if (deviceReader != null) {
                        KSLogger.i(null, TAG, "Stored Reader mapped with allegion scan records on the basis of serial number. " + deviceReader.getSerialNumber());
                    }
                }
            }

            // Falls back to matching the lock name against reader numbers when there was no
            // serial, it was too short, or it had no match.
            if (deviceReader == null) {
                if (lockNum != null) {
                    deviceReader = findReaderByReaderNumber(lockNum, readerList);
                }

                if (deviceReader != null) {
                    KSLogger.i(null, TAG, "Stored Reader mapped with allegion scan records on the basis of reader number. " + deviceReader.getReaderNumber());
                }
            }

            if (deviceReader != null) {
                allegionDevice.setReaderId(deviceReader.getReaderId());
                allegionDevice.setAuthorizeReader(deviceReader);

                // Prefers the stored reader's serial number as the display name and uses the
                // decoded hex only when that is null. The decoded hex is itself null when the
                // reader matched by lock name and no usable serial was decoded.
                String deviceName = deviceReader.getSerialNumber();

                if (deviceName == null) {
                    deviceName = deviceDecodedSerialNumberStr;
                }

                allegionDevice.setDeviceName(deviceName);
                allegionDevice.setDeviceId(deviceReader.getReaderNumber());

                isReaderMapped = deviceReader.getIsAssigned();
            } else {
                KSLogger.i(null, TAG, "No Stored Reader mapping found with scanned  Allegion Records");
                isReaderMapped = false;
            }
        }

        return isReaderMapped;
    }

    /**
     * Returns the first reader whose non-empty serial number equals the given one, ignoring case,
     * and that KSBLEServiceHelper accepts as valid. A match that fails validation is skipped, and
     * the search continues.
     */
    private KSReaderNetworkData findReaderBySerialNumber(String serialNumber, List<KSReaderNetworkData> readerList) {
        KSReaderNetworkData deviceReader = null;
        if (!TextUtils.isEmpty(serialNumber)) {
            for (KSReaderNetworkData reader : readerList) {

                String readerSerialNumber = reader.getSerialNumber();

                if (!TextUtils.isEmpty(readerSerialNumber)) {
                    if (readerSerialNumber.equalsIgnoreCase(serialNumber)) {

                        if (KSBLEServiceHelper.isReaderValid(reader)) {
                            deviceReader = reader;
                            break;
                        }
                    }
                }
            }
        }
        return deviceReader;
    }

    /**
     * Same first-valid-match search as findReaderBySerialNumber, but on reader numbers compared
     * with the lock name, ignoring case.
     */
    private KSReaderNetworkData findReaderByReaderNumber(String readerNumber, List<KSReaderNetworkData> readerList) {
        KSReaderNetworkData deviceReader = null;
        if (!TextUtils.isEmpty(readerNumber)) {
            for (KSReaderNetworkData reader : readerList) {

                String readerNum = reader.getReaderNumber();

                if (!TextUtils.isEmpty(readerNum)) {
                    if (readerNum.equalsIgnoreCase(readerNumber)) {
                        if (KSBLEServiceHelper.isReaderValid(reader)) {
                            deviceReader = reader;
                            break;
                        }
                    }
                }
            }
        }
        return deviceReader;
    }

    private void updateScanCounter(KSBLEAllegionDevice device) {
        KSBLEServiceDataModel dataModel = KSBLEServiceDataModel.getInstance();
        if (dataModel != null && dataModel.getScannedReaderInfoList() != null) {
            // Builds a probe carrying only the device name. indexOf compares it with entries of
            // the shared scanned-reader list through equals.
            KSBLEAllegionDevice searchedDevice = new KSBLEAllegionDevice();
            searchedDevice.setDeviceName(device.getDeviceName());

            int index = dataModel.getScannedReaderInfoList().indexOf(searchedDevice);
            if (index != -1) {
                KSBLEDevice scannedDevice = dataModel.getScannedReaderInfoList().get(index);
                // The counter becomes the stored entry's count plus one, so a stored count of 4
                // yields 5. When no entry is found the device's own counter is left unchanged.
                device.setScanCounter(scannedDevice.getScanCounter() + 1);
            }
        }
    }

    /**
     * @param time in milliseconds
     * */
    @Override
    public boolean startScan(long time) {
        if (offlineLockManager == null) {
            offlineLockManager = new KSOfflineLockManager();
        }
        KSLogger.i(null, TAG, "Request to start allegion scanning");
        // The cast binds before the division, so time is narrowed to int first and then converted
        // to seconds; 45500 ms gives 45.
        offlineLockManager.startScan(this,(int)time / 1000);
        scanningInProgress = true;
        lastBLEScannedStartTime = System.currentTimeMillis();
        return true;
    }

    private String toHexString(byte[] bytes) {
        final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF keeps negative bytes from sign-extending. A byte of -89 becomes
            // 167 (0xA7), which produces the characters A and 7.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }

        return new String(hexChars);
    }
}
