/*
 * Prepares a reader the user tapped in the app for connection. It looks the Bluetooth device up
 * again from its address through the system adapter, marks the reader's network data as intent
 * given with notify status 2, and returns the device only when connecting may go ahead. The
 * processing reader id saved here is later compared by KSBLEDeviceDallanexProcessor, which can run
 * the pending tap for that reader on a later scan. The scanning device mapping is cleared on every
 * call.
 */
package com.dallanex.kastlesdk.ble.dallanex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.text.TextUtils;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.ble.KSBLEDeviceTappedBuilder;
import com.dallanex.kastlesdk.ble.dallanex.model.KSBLEDallanexDevice;
import com.dallanex.kastlesdk.ble.model.KSBLEDevice;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.ble.util.constant.KSBLEConstants;
import com.dallanex.kastlesdk.logging.KSLogger;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;
import com.dallanex.kastlesdk.storage.preference.KSAppPreference;

public class KSBLEDallanexTappedBuilder implements KSBLEDeviceTappedBuilder {
    private static final String logTag = KSBLEDallanexTappedBuilder.class.getName();

    @Override
    public KSBLEDevice buildTappedDeviceInstance(KSBLEDevice device) {
        return prepareTappedDevice(device);
    }

    /**
     * Returns null unless the reader is a Dallanex device with an address, has reader data, is not a
     * turnstile, resolves through an enabled adapter and is past the door wait time. Intent,
     * notify status and the saved id are set even when null is returned.
     */
    private KSBLEDevice prepareTappedDevice(KSBLEDevice device) {
        KSBLEDallanexDevice dallanexDevice = null;
        if (device instanceof KSBLEDallanexDevice) {
            KSBLEDallanexDevice deviceData = (KSBLEDallanexDevice) device;
            String address = deviceData.getBluetoothDevice() != null ? deviceData.getBluetoothDevice().getAddress() : null;
            if (!TextUtils.isEmpty(address)) {
                // The start time is stamped before the lookup, so it is set even when the device
                // is rejected further down.
                deviceData.setStartProcessingTime(System.currentTimeMillis());
                // The scanned BluetoothDevice is replaced by one looked up from the same address.
                // When there is no context or the adapter is off, null is stored, and the check
                // below then makes the method return null.
                BluetoothDevice btDevice = getRemoteBluetoothDevice(address);
                deviceData.setBluetoothDevice(btDevice);

                KSReaderNetworkData readerData = deviceData.getAuthorizeReader();
                if (readerData != null && !readerData.isTurnsTileReader()) {
                    readerData.setIntentGiven(true);
                    readerData.setNotifyDoorOpen(2);
                    int modeOfOperation = readerData.getModeOfOperation();
                    // For modes 4 and 5 no id is saved, so any previously saved id stays in place.
                    // For every other mode this reader's id is saved for the processor's
                    // pending-tap check.
                    if (modeOfOperation != 4 &&
                        modeOfOperation != 5) {
                        // Save current processing reader ID
                        KSAppPreference.saveCurrentProcessingReaderId(readerData.getReaderId());
                    }

                    if (deviceData.getBluetoothDevice() != null) {
                        final long currentTime = System.currentTimeMillis();
                        // Connecting is allowed only once the full door wait time has passed since
                        // the last door open time.
                        if (readerData.getDoorOpenTime() + KSBLEConstants.DOOR_PROCESS_WAIT_TIME_IN_MILLISECONDS < currentTime) {
                            KSLogger.i(null, logTag, "Connect to Reader - from APP TAP / APP TAP WITH PIN / APP TAP BIOMETRIC");
                            dallanexDevice = deviceData;
                        }
                    }
                }
            }
        }
        // Runs on every path, including non-Dallanex devices and rejected readers.
        KSBLEServiceDataModel.getInstance().clearScanningDeviceMapping();
        return dallanexDevice;
    }

    /**
     * Returns null when there is no app context, no BluetoothManager, or the adapter is disabled.
     */
    private BluetoothDevice getRemoteBluetoothDevice(String address) {
        BluetoothDevice btDevice = null;
        Context context = DallanexManager.getInstance().getAppContext();
        if (context != null) {
            BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager != null) {
                BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
                if (bluetoothAdapter.isEnabled()) {
                    btDevice = bluetoothAdapter.getRemoteDevice(address);
                }
            }
        }
        return btDevice;
    }
}
