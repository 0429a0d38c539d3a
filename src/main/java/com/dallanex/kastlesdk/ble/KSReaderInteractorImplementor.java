/*
 * Forwards each reader call from the app to the KSBLEManager singleton and keeps no state of its
 * own. Registering a callback, connecting to a reader and choosing an elevator floor therefore all
 * act on the one manager instance.
 */
package com.dallanex.kastlesdk.ble;

import com.dallanex.kastlesdk.KSReaderInteractor;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderModel;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor;

/**
 * KSReaderInteractor on top of KSBLEManager.
 */
public class KSReaderInteractorImplementor implements KSReaderInteractor {

    @Override
    public void registerReaderCallback(KSBLECallback readerCallback) {
        KSBLEManager.getInstance().registerReaderCallback(readerCallback);
    }

    @Override
    public void unregisterReaderCallback() {
        KSBLEManager.getInstance().unregisterReaderCallback();
    }

    @Override
    public void connectToReader(KSBLEReaderModel readerModel) {
        KSBLEManager.getInstance().connectToDevice(readerModel);
    }

    @Override
    public void selectTouchlessElevatorDestinationFloor(KSElevatorFloor floor) {
        KSBLEManager.getInstance().selectTouchlessElevatorDestinationFloor(floor);
    }
}
