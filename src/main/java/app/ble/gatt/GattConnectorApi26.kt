package app.ble.gatt

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context

import android.os.Build
import com.assaabloy.mobilekeys.api.ble.util.UuidPair
import java.util.concurrent.Executor

/**
 * An implementation of class that defines how to connect to the Gatt in
 * a BLE connection on API 26 and above, passing the transport and PHY flags.
 */
@TargetApi(Build.VERSION_CODES.O)
class GattConnectorApi26(context: Context,
                         executor: Executor,
                         uuidMap: Map<Int, UuidPair>,
                         eventSink: ReaderEventSink,
                         config: BleFlagsConfig,
                         listener: BleFlagsConfig.Priority
) : GattConnectorApi23(context, executor, uuidMap, eventSink, config, listener) {
    override fun connectGatt(
        device: BluetoothDevice,
        callback: GattCallbackAdapter
    ): BluetoothGatt {
        return device.connectGatt(
            context,
            connectionInfo.autoConnect(),
            callback,
            connectionInfo.transportFlags(),
            connectionInfo.physicalFlags()
        )
    }
}
