package com.dallanex.kastlesdk;

import com.dallanex.kastlesdk.ble.KSBLECallback;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderModel;
import com.dallanex.kastlesdk.services.api.model.response.KSElevatorFloor;

/**
 * The app's access to nearby readers (DallanexManager.fetchReaderInteractor()): reader updates,
 * tap to open and the touchless elevator floor.
 */
public interface KSReaderInteractor {
    void registerReaderCallback(KSBLECallback readerCallback);

    void unregisterReaderCallback();

    /**
     * Opens the door of a reader the app shows, as an app tap.
     */
    void connectToReader(KSBLEReaderModel readerModel);

    void selectTouchlessElevatorDestinationFloor(KSElevatorFloor floor);
}
