/*
 * Fallback bodies for the two reader callbacks: each ignores its callback, reader model and status
 * arguments and only writes a debug log saying the subscriber supplied no behavior.
 */
package com.dallanex.kastlesdk.ble;

import com.dallanex.kastlesdk.ble.model.KSBLEReaderModel;
import com.dallanex.kastlesdk.logging.KSLogger;

public final class KSBLECallbackDefaults {
    public static void onStatusChanged(KSBLECallback callback, KSBLEReaderModel readerModel, int status) {
        KSLogger.d(null, "KSBLECallback", "Subscriber does not provide behavior for this");
    }

    public static void onReaderEvent(KSBLECallback callback, KSBLEReaderModel readerModel) {
        KSLogger.d(null, "KSBLECallback", "Subscriber does not provide behavior for this");
    }
}
