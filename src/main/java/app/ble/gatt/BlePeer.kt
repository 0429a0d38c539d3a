package app.ble.gatt

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattDescriptor

/** The side of this device's GATT server that talks to a connected reader. */
interface BlePeer {
    fun onConnected(device: BluetoothDevice)

    fun onDisconnected(device: BluetoothDevice)

    fun onWrite(device: BluetoothDevice, value: ByteArray)

    fun onSubscribe(device: BluetoothDevice, descriptor: BluetoothGattDescriptor)

    fun onUnsubscribe(device: BluetoothDevice)

    fun onNotificationSent(device: BluetoothDevice)

    fun onMtu(device: BluetoothDevice, mtu: Int)
}
