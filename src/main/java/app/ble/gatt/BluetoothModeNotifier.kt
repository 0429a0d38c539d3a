/*
 * Forwards Bluetooth mode changes and resets to at most one listener. Setting a listener replaces
 * the previous one, and clearing it makes both notify calls do nothing.
 */
package app.ble.gatt

import com.assaabloy.mobilekeys.api.ble.BluetoothMode

open class BluetoothModeNotifier {
    private var listener: Listener? = null

    interface Listener {
        fun onModeChanged(oldMode: BluetoothMode, newMode: BluetoothMode)
        fun onReset()
    }

    fun notifyModeChanged(oldMode: BluetoothMode, newMode: BluetoothMode) {
        // The field is read once into a local, so the null check and the call use the same
        // listener.
        val current = listener
        if (current != null) {
            current.onModeChanged(oldMode, newMode)
        }
    }

    fun notifyReset() {
        val current = listener
        if (current != null) {
            current.onReset()
        }
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun clearListener() {
        listener = null
    }
}
