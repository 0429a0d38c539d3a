/*
 * Makes one heartbeat service call per sendHeartBeat. An error in the answer becomes a
 * KSBLEReaderErrorModel with the heartbeat error code for the reader callback.
 */
package com.dallanex.kastlesdk.ble.process;

import com.dallanex.kastlesdk.DallanexManager;
import com.dallanex.kastlesdk.ble.KSBLECallback;
import com.dallanex.kastlesdk.ble.model.KSBLEReaderErrorModel;
import com.dallanex.kastlesdk.services.api.common.KSServiceCallback;
import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;
import com.dallanex.kastlesdk.DallanexConstants.KSBLEReaderErrorCode;

import java.lang.ref.WeakReference;

/**
 * Sends the BLE heartbeat when the app registers for reader callbacks, and tells that callback
 * (error code 6) when the server does not take it.
 */
public class KSHeartBeatPresenter {

    public void sendHeartBeat(KSBLECallback callback) {
        // The callback is held weakly, so the pending service call does not keep it alive. If it
        // has been collected by the time the answer arrives, nothing is reported.
        final WeakReference<KSBLECallback> callbackRef = new WeakReference<>(callback);
        DallanexManager.getInstance().fetchInternalServiceManagerInteractor().bleHeartBeat(new KSServiceCallback() {
            @Override
            public void onResponse(KSServiceResponse serviceResponse) {
                KSBLECallback readerCallback = callbackRef.get();
                // Only an answer that carries an error is reported. A null answer, a success or a
                // collected callback sends nothing.
                if (serviceResponse != null && serviceResponse.getError() != null && readerCallback != null) {
                    KSBLEReaderErrorModel errorModel = new KSBLEReaderErrorModel();
                    errorModel.setErrorCode(KSBLEReaderErrorCode.BLE_HEARTBEAT_ERROR);
                    errorModel.setErrorMessage(serviceResponse.getError().getDescription());
                    readerCallback.notifyState(errorModel);
                }
            }
        });
    }
}
