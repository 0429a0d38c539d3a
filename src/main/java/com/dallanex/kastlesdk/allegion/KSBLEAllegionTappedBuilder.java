package com.dallanex.kastlesdk.allegion;

import com.dallanex.kastlesdk.ble.KSBLEDeviceTappedBuilder;
import com.dallanex.kastlesdk.ble.model.KSBLEDevice;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;
import com.dallanex.kastlesdk.ble.util.constant.KSBLEConstants;
import com.dallanex.kastlesdk.allegion.model.KSBLEAllegionDevice;
import com.dallanex.kastlesdk.services.api.model.networkresponse.KSReaderNetworkData;

/**
 * Prepares an offline lock for an app tap: the lock is handed on when it has reader data and its
 * door was not opened within the door wait time.
 */
public class KSBLEAllegionTappedBuilder implements KSBLEDeviceTappedBuilder {

    @Override
    public KSBLEDevice buildTappedDeviceInstance(KSBLEDevice device) {
        KSBLEDevice tappedDevice = null;
        if (device instanceof KSBLEAllegionDevice) {
            KSReaderNetworkData readerData = device.getAuthorizeReader();
            long now = System.currentTimeMillis();
            if (readerData != null && readerData.getDoorOpenTime() + KSBLEConstants.DOOR_PROCESS_WAIT_TIME_IN_MILLISECONDS < now) {
                readerData.setIntentGiven(true);
                device.setStartProcessingTime(now);
                tappedDevice = device;
            }
        }
        KSBLEServiceDataModel.getInstance().clearScanningDeviceMapping();
        return tappedDevice;
    }
}
