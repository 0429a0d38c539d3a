package com.dallanex.kastlesdk.ble;

import com.dallanex.kastlesdk.ble.model.KSBLEReaderErrorModel;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderModel;

/**
 * For touring, KSBLEManager receives access state 1 on start, 2 after a touring-only success and 3
 * on any error. Errors carry code 8.
 */
public interface KSBLECallback {

    /**
     * Method to notify to client whenever bluetooth process reached to passed, failed or unknown state.
     * @param errorModel - Object that has contains the error details that has controller data.
     */
    void notifyState(KSBLEReaderErrorModel errorModel);

    /**
     * Method to notify the client whenever bluetooth process is completed
     * @param readerModel - Updated reader properties with result,error details and process details
     */
    void onReaderProcessUpdate(KSBLEReaderModel readerModel);

    /**
     * Method to notify that reader is completed with process but lock is not open yet.
     * @param readerModel - Reader details which is not completed yet but lock is in wait to be open.
     */
    void onReaderUnlocked(KSBLEReaderModel readerModel);

    /**
     * Method to update the state of reader whenever reader is in process.
     * @param reader - that specifies reader is under what state.
     * @param accessState - State of reader.
     */
    void onReaderAccessStateUpdate(KSBLEReaderModel reader, int accessState);
}
