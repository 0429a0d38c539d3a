package com.dallanex.kastlesdk.ble.process;

import com.dallanex.kastlesdk.ble.KSBLEServiceEngine;
import com.dallanex.kastlesdk.ble.dallanex.KSBLEDeviceDallanexProcessor;
import com.dallanex.kastlesdk.ble.model.KSBLEDevice;
import com.dallanex.kastlesdk.ble.model.KSBLEServiceDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Runs every 200 ms while the BLE service runs: hands each reader seen in the current scan to its
 * processor, then drops the readers not seen for a second.
 */
public class KSReaderProcessTimerTask extends TimerTask {

    @Override
    public void run() {
        KSBLEServiceDataModel dataModel = KSBLEServiceDataModel.getInstance();
        List<KSBLEDevice> scanned = dataModel.getScannedReaderInfoList();
        if (scanned == null || scanned.isEmpty()) {
            return;
        }
        KSBLEServiceEngine engine = KSBLEServiceEngine.getInstance();
        KSBLEDeviceDallanexProcessor dallanexProcessor = new KSBLEDeviceDallanexProcessor();
        for (KSBLEDevice device : new ArrayList<>(scanned)) {
            if (engine.isConnectionActive()) {
                break;
            }
            if ("ALLEGION".equals(device.getDeviceType())) {
                engine.processAllegionDevice(device);
            } else {
                dallanexProcessor.process(device);
            }
        }
        dataModel.getScannedReaderInfoList(true);
    }
}
