package com.mellarel.security.mobileaccess;

import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;
import android.util.SparseArray;

import java.util.List;
import java.util.UUID;

/**
 * One advertisement of a reader seen by a BLE scan.
 */
class BluetoothAdvertisement {
    /** Path loss given to a reader that advertises no transmit power. */
    static final int DEFAULT_TX_POWER = -59;

    private final BluetoothPeripheral mPeripheral;
    private final int mRssi;
    private final String mDeviceName;
    private final UUID mServiceUuid;
    private final BluetoothReaderParameters mBluetoothReaderParameters;
    private double mSensitivity;

    BluetoothAdvertisement(BluetoothPeripheral peripheral, ScanResult result, double sensitivity) {
        mPeripheral = peripheral;
        mRssi = result.getRssi();
        mSensitivity = sensitivity;
        ScanRecord record = result.getScanRecord();
        UUID serviceUuid = null;
        byte[] manufacturerData = null;
        String deviceName = null;
        if (record != null) {
            deviceName = record.getDeviceName();
            List<ParcelUuid> uuids = record.getServiceUuids();
            if (uuids != null) {
                for (ParcelUuid uuid : uuids) {
                    if (serviceUuid == null || Util.isMobileReaderServiceUuid(uuid.getUuid())) {
                        serviceUuid = uuid.getUuid();
                    }
                }
            }
            SparseArray<byte[]> data = record.getManufacturerSpecificData();
            if (data != null && data.size() > 0) {
                manufacturerData = data.valueAt(0);
            }
        }
        mDeviceName = deviceName;
        mServiceUuid = serviceUuid;
        mBluetoothReaderParameters = BluetoothReaderParameters.parse(manufacturerData, serviceUuid);
    }

    BluetoothPeripheral getPeripheral() {
        return mPeripheral;
    }

    int getRssi() {
        return mRssi;
    }

    String getDeviceName() {
        return mDeviceName;
    }

    UUID getServiceUUID() {
        return mServiceUuid;
    }

    BluetoothReaderParameters getBluetoothReaderParameters() {
        return mBluetoothReaderParameters;
    }

    void setSensitivity(double sensitivity) {
        mSensitivity = sensitivity;
    }

    /**
     * Transmit power at one metre less the received strength, less the sensitivity (a negative
     * sensitivity makes the reader seem further away). 0 when the reader sent no parameters.
     */
    double getPathLoss() {
        int txPower = mBluetoothReaderParameters != null ? mBluetoothReaderParameters.getTxPower() : DEFAULT_TX_POWER;
        return (txPower - mRssi) - mSensitivity;
    }

    /**
     * What a reader puts in the manufacturer-specific data of its advertisement (8 bytes):
     * facility id (3 bytes, big-endian), manual and auto connect path loss limits (1 byte each,
     * unsigned dB), flags (bit 0: second factor required, bit 1: NFC enabled), transmit power at
     * one metre (signed dBm) and a spare byte. All 8 bytes are also the ping challenge of the
     * connection.
     */
    static class BluetoothReaderParameters {
        static final int DEFAULT_MANUAL_CONNECT_PATH_LOSS = 80;
        static final int DEFAULT_AUTO_CONNECT_PATH_LOSS = 60;

        private final int mFacilityId;
        private final int mManualConnectPathLoss;
        private final int mAutoConnectPathLoss;
        private final boolean mSecondFactorRequired;
        private final boolean mNfcEnabled;
        private final int mTxPower;
        private final byte[] mRawData;

        /** Parameters of a reader met over NFC, which only says its facility. */
        BluetoothReaderParameters(int facilityId) {
            this(facilityId, DEFAULT_MANUAL_CONNECT_PATH_LOSS, DEFAULT_AUTO_CONNECT_PATH_LOSS, false, true, DEFAULT_TX_POWER, new byte[0]);
        }

        BluetoothReaderParameters(int facilityId, int manualConnectPathLoss, int autoConnectPathLoss,
                                  boolean secondFactorRequired, boolean nfcEnabled, int txPower, byte[] rawData) {
            mFacilityId = facilityId;
            mManualConnectPathLoss = manualConnectPathLoss;
            mAutoConnectPathLoss = autoConnectPathLoss;
            mSecondFactorRequired = secondFactorRequired;
            mNfcEnabled = nfcEnabled;
            mTxPower = txPower;
            mRawData = rawData;
        }

        /** Null unless the data holds the 8 bytes described above. */
        static BluetoothReaderParameters parse(byte[] data, UUID serviceUuid) {
            if (data == null || data.length != 8) {
                return null;
            }
            int facilityId = ((data[0] & 0xff) << 16) | ((data[1] & 0xff) << 8) | (data[2] & 0xff);
            return new BluetoothReaderParameters(facilityId, data[3] & 0xff, data[4] & 0xff,
                    (data[5] & 0x01) != 0, (data[5] & 0x02) != 0, data[6], data.clone());
        }

        int getFacilityId() {
            return mFacilityId;
        }

        int getManualConnectPathLoss() {
            return mManualConnectPathLoss;
        }

        int getAutoConnectPathLoss() {
            return mAutoConnectPathLoss;
        }

        boolean isSecondFactorRequired() {
            return mSecondFactorRequired;
        }

        boolean isNfcEnabled() {
            return mNfcEnabled;
        }

        int getTxPower() {
            return mTxPower;
        }

        byte[] getRawData() {
            return mRawData;
        }
    }
}
