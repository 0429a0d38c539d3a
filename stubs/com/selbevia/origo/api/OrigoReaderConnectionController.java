// Stand-in for the HID-Origo-style mobile keys SDK (outside code, not served by any registry): only the members the app calls.
package com.selbevia.origo.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.util.Log;

import com.selbevia.origo.api.ble.OrigoOpeningTrigger;
import com.selbevia.origo.api.ble.OrigoScanConfiguration;
import com.selbevia.origo.reader.DoorReader;

import java.util.Collections;
import java.util.List;

/**
 * Scans over BLE for the readers of the configured lock service code; a reader seen close enough
 * for one of the configured opening gestures is opened with the endpoint's keys, one after the
 * other until the reader grants one.
 */
public class OrigoReaderConnectionController {
    private static final String TAG = "OrigoReaderConnection";

    private final Context mContext;
    private final OrigoMobileKeys mMobileKeys;
    private final OrigoScanConfiguration mScanConfiguration;
    private ScanCallback mScanCallback;

    OrigoReaderConnectionController(Context context, OrigoMobileKeys mobileKeys, OrigoScanConfiguration scanConfiguration) {
        mContext = context;
        mMobileKeys = mobileKeys;
        mScanConfiguration = scanConfiguration;
    }

    public OrigoScanConfiguration getScanConfiguration() {
        return mScanConfiguration;
    }

    /** Starts the BLE scan, unless one runs or Bluetooth is off. */
    public synchronized void startScanning() {
        BluetoothLeScanner scanner = scanner();
        if (mScanCallback != null || scanner == null || mScanConfiguration == null) {
            return;
        }
        mScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                onReaderSeen(result);
            }
        };
        scanner.startScan(Collections.emptyList(),
                new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), mScanCallback);
    }

    public synchronized void stopScanning() {
        BluetoothLeScanner scanner = scanner();
        if (mScanCallback != null && scanner != null) {
            scanner.stopScan(mScanCallback);
        }
        mScanCallback = null;
    }

    public synchronized boolean isScanning() {
        return mScanCallback != null;
    }

    private BluetoothLeScanner scanner() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }

    private void onReaderSeen(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] data = record == null ? null : record.getManufacturerSpecificData(DoorReader.MANUFACTURER_ID);
        if (data == null || data.length < 1 || (data[0] & 0xFF) != mScanConfiguration.getLockServiceCode()) {
            return;
        }
        String trigger = null;
        for (OrigoOpeningTrigger candidate : mScanConfiguration.getOpeningTriggers()) {
            if (candidate.opensAt(result.getRssi())) {
                trigger = candidate.getName();
                break;
            }
        }
        DoorReader reader = DoorReader.nearby(result.getDevice().getAddress());
        if (trigger == null || reader == null) {
            return;
        }
        try {
            List<OrigoMobileKey> keys = mMobileKeys.listMobileKeys();
            for (OrigoMobileKey key : keys) {
                if (reader.open(key.getAdditionalMetadata().getCredentialSerialNumber(), trigger)) {
                    Log.i(TAG, "Reader " + reader.getAddress() + " opened with " + key.getIdentifier());
                    return;
                }
            }
            Log.i(TAG, "Reader " + reader.getAddress() + " denied " + keys.size() + " key(s)");
        } catch (OrigoMobileKeysException e) {
            Log.w(TAG, "No keys to open " + reader.getAddress(), e);
        }
    }
}
