/*
 * Supplies the Lollipop-level session steps by overriding hooks of ConnectionResult: it requests a
 * connection priority, optionally negotiates MTU once services are in, opens the connection and
 * passes a new MTU to the handle. Each request first records a SessionState through setState, so
 * the state names the request in flight before the platform call is made.
 */
package app.ble.gatt

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.os.Build

import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.ble.util.GattErrors
import com.assaabloy.mobilekeys.api.ble.util.UuidPair

import java.util.concurrent.Executor
import org.slf4j.LoggerFactory

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
open class MobileKeyGattCallback(
    context: Context,
    executor: Executor,
    characteristicsUuids: Map<Int, UuidPair>,
    scanSettings: ReaderEventSink,
    connectionCallback: BleFlagsConfig,
    stateListener: BleFlagsConfig.Priority
) : ConnectionResult(context, executor, characteristicsUuids, scanSettings, connectionCallback, stateListener) {

    private val serviceLocator =
        LoggerFactory.getLogger(MobileKeyGattCallback::class.java)!!

    override fun onCharacteristicReady(gatt: BluetoothGatt, charId: Int) {
        when (charId) {
            -1 -> return
            else -> {
                // The string this returns is discarded; only the state change and the request
                // follow.
                GattErrors.connectionPriorityToString(charId)
                this.setState(SessionState.REQUEST_CONNECTION_PRIORITY)
                gatt.requestConnectionPriority(charId)
            }
        }
    }

    override fun hasServices(gatt: BluetoothGatt): Boolean {
        if (connectionInfo.shouldNegotiateMtu()) {
            setState(SessionState.REQUESTING_MTU_UPDATE)
            // The Boolean from requestMtu says whether the request was started. False is also
            // returned when negotiation is turned off.
            return gatt.requestMtu(517)
        }

        return false
    }

    override fun connectGatt(device: BluetoothDevice, callback: GattCallbackAdapter): BluetoothGatt {
        // autoConnect comes from connectionInfo. The given adapter receives the platform callbacks
        // for this connection.
        return device.connectGatt(context, connectionInfo.autoConnect(), callback)
    }

    override fun applyMtu(mtu: Int) {
        // Nothing happens when getGattHandle returns null.
        getGattHandle()?.updateMtu(mtu)
    }
}
