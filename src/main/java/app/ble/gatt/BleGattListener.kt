package app.ble.gatt

import android.bluetooth.BluetoothGatt

/** Hears of failures in a GATT connection's callbacks. */
interface BleGattListener {
    fun onDeviceEvent(gatt: BluetoothGatt, error: ChannelRuntimeException)
}
