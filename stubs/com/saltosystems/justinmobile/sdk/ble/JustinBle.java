// Stand-in for the Salto JustinMobile BLE SDK (outside code, not served by any registry): only the members the Gallagher-style SDK calls.
package com.saltosystems.justinmobile.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.saltosystems.justinmobile.sdk.exceptions.JustinException;
import com.saltosystems.justinmobile.sdk.model.MobileKey;

/**
 * Opens a Salto lock over BLE. This host has no Salto lock to talk to, so an opening fails: at
 * once when Bluetooth is missing or off, else because no lock answered.
 */
public final class JustinBle {
    private final Context mContext;

    private JustinBle(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static JustinBle getInstance(Context context) throws JustinException {
        if (context == null) {
            throw new JustinException("No context");
        }
        return new JustinBle(context);
    }

    public void startOpening(MobileKey mobileKey, final IJustinBleResultAndDiscoverCallbacks callbacks) {
        final BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        final String failure = adapter == null || !adapter.isEnabled()
                ? "Bluetooth is not available"
                : "No lock found in range";
        new Handler(Looper.getMainLooper()).post(() -> callbacks.onFailure(new JustinException(failure)));
    }
}
