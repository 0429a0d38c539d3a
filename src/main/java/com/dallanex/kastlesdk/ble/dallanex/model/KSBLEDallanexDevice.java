package com.dallanex.kastlesdk.ble.dallanex.model;

import android.bluetooth.BluetoothDevice;

import com.dallanex.kastlesdk.ble.model.KSBLEDevice;

import java.util.UUID;

/**
 * This class represents a Dallanex BLE device. It extends from {@link KSBLEDevice}.
 */
public class KSBLEDallanexDevice extends KSBLEDevice {
    /**
     * This is the {@link BluetoothDevice} class object. It contains the Bluetooth dependent
     * information of the scanned BLE device.
     */
    private BluetoothDevice bluetoothDevice;

    /**
     * These stay false and 0 until the scan record is parsed into this object.
     */
    private boolean rexFlag;
    private int txPower;
    private int dallanexFlag;
    private boolean dpsFlag;
    private boolean ePackFlag;
    private boolean cardinalDevice;

    /**
     * This variable holds the <b>Service UUID</b>.
     */
    private UUID serviceUuid;
    /**
     * This variable holds the <b>Scan Record Bytes</b> of the scanned device.
     */
    private byte[] scanRecordBytes;

    public KSBLEDallanexDevice() {
        // The scanner only processes a device whose type equals this same literal, so the two
        // strings must stay identical.
        super("DALLANEX");
    }

    public void setDallanexFlag(int dallanexFlag) {
        this.dallanexFlag = dallanexFlag;
    }

    public int getDallanexFlag() {
        return dallanexFlag;
    }

    public byte[] getScanRecordBytes() {
        return scanRecordBytes;
    }

    public void setRexFlag(boolean rexFlag) {
        this.rexFlag = rexFlag;
    }

    public int getTxPower() {
        return txPower;
    }

    public boolean isCardinalDevice() {
        return cardinalDevice;
    }

    public boolean isDpsFlag() {
        return dpsFlag;
    }

    public boolean isEPackFlag() {
        return ePackFlag;
    }

    public boolean isRexFlag() {
        return rexFlag;
    }

    public void setDpsFlag(boolean dpsFlag) {
        this.dpsFlag = dpsFlag;
    }

    public void setEPackFlag(boolean ePackFlag) {
        this.ePackFlag = ePackFlag;
    }

    public void setCardinalDevice(boolean cardinalDevice) {
        this.cardinalDevice = cardinalDevice;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    /**
     * The array is kept by reference; changing it after this call changes what the parser later
     * reads.
     */
    public void setScanRecordBytes(byte[] scanRecordBytes) {
        this.scanRecordBytes = scanRecordBytes;
    }

    public void setServiceUuid(UUID serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

}
