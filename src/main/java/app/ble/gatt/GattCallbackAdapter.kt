package app.ble.gatt

import android.bluetooth.BluetoothGattCallback

/** The platform GATT callback of one reader connection. */
abstract class GattCallbackAdapter : BluetoothGattCallback()
