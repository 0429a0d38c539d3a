/*
 * Moves each platform GATT callback onto the connection's executor and forwards it to the
 * ConnectionResult. Descriptor-write and characteristic-write completions both just resume the
 * session. A notification's value is taken before the hop to the executor.
 */
package app.ble.gatt

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import java.util.concurrent.Executor

/**
 * Hands the platform's GATT callbacks to their connection on the connection's executor; a failure
 * in the connection's handling is reported back to it.
 */
class GattEventHandler(
    private val executor: Executor,
    private val connection: ConnectionResult,
) : GattCallbackAdapter() {
    /**
     * Only ChannelRuntimeException is caught and handed to onDeviceEvent with the same gatt; any
     * other exception escapes the task on the executor's thread.
     */
    private fun dispatch(gatt: BluetoothGatt, action: () -> Unit) {
        executor.execute {
            try {
                action()
            } catch (e: ChannelRuntimeException) {
                connection.onDeviceEvent(gatt, e)
            }
        }
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) =
        dispatch(gatt) { connection.onConnectionStateChange(gatt, status, newState) }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) =
        dispatch(gatt) { connection.onServicesDiscovered(gatt, status) }

    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) =
        dispatch(gatt) { connection.onMtuChanged(gatt, mtu, status) }

    /**
     * The write status is not looked at: a finished descriptor or characteristic write both let
     * the session go on with its next queued step.
     */
    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
        dispatch(gatt) { connection.resumeSession(gatt) }

    override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) =
        dispatch(gatt) { connection.resumeSession(gatt) }

    @Deprecated("Deprecated in API 33")
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        // The bytes are read on the callback thread before dispatch, so the task carries the value
        // of this notification; a null value dispatches nothing.
        val value = characteristic.value ?: return
        dispatch(gatt) { connection.onNotification(gatt, value) }
    }
}
