/*
 * Connects to a reader's GATT server with the transport flags of the connection settings. The
 * four-argument connectGatt takes a transport only from API 23 on. Everything else is inherited
 * from MobileKeyGattCallback.
 */
package app.ble.gatt

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.os.Build
import com.assaabloy.mobilekeys.api.ble.util.UuidPair
import java.util.concurrent.Executor

@TargetApi(Build.VERSION_CODES.M)
open class GattConnectorApi23(
    context: Context,
    executor: Executor,
    uuids: Map<Int, UuidPair>,
    operation: ReaderEventSink,
    connectionInfo: BleFlagsConfig,
    displayData: BleFlagsConfig.Priority,
) : MobileKeyGattCallback(
    context,
    executor,
    uuids,
    operation,
    connectionInfo,
    displayData,
) {
    override fun connectGatt(device: BluetoothDevice, callback: GattCallbackAdapter): BluetoothGatt {
        // autoConnect from the settings decides whether the platform connects at once or waits
        // until the device is in range; the platform reports on callback.
        return device.connectGatt(
            context,
            connectionInfo.autoConnect(),
            callback,
            connectionInfo.transportFlags()
        )
    }
}
