package com.dallanex.kastlesdk.ble.bluetooth;

import android.os.Handler;

/**
 * Gives the scanners the background handler they post their work to.
 */
public interface KSBLEScannerHandler {
    Handler getHandler();
}
