/*
 * Opens a GATT connection to a BLE device, passing the stored context, the autoConnect flag from
 * connectionInfo and the supplied callback adapter to the platform call. Right after connecting,
 * it calls one further no-argument BluetoothGatt method through reflection, using a name built at
 * run time, and then returns the handle. The other overrides do no work of their own: the service
 * check reports false and characteristic readiness is ignored.
 */
package app.ble.gatt

import android.annotation.TargetApi
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.content.Context
import android.os.Build

import com.assaabloy.mobilekeys.api.ble.util.UuidPair

import java.util.concurrent.Executor
import org.slf4j.LoggerFactory

@TargetApi(Build.VERSION_CODES.KITKAT)
open class GattConnector(
    context: Context,
    bluetoothAdapter: Executor,
    characteristics: Map<Int, UuidPair>,
    callback: ReaderEventSink,
    connectionInfo: BleFlagsConfig,
    stateListener: BleFlagsConfig.Priority
) : ConnectionResult(context, bluetoothAdapter, characteristics, callback, connectionInfo, stateListener) {

    private val logger = LoggerFactory.getLogger(GattConnector::class.java)!!

    // Calls a BluetoothGatt method looked up by name; failures are ignored.
    private fun invokeGattMethodByName(gatt: BluetoothGatt) {
        // The name is rebuilt on every call from key values, so nothing is cached between
        // connections.
        val methodName = StringDecoder.decodeTwoKeys("", (CharKeyB.key() xor 0x26bf2780).toChar(), (CharKeyB.key() xor 0x26bf2767).toChar())
        try {
            // getMethod finds only public methods, and it is looked up with no parameter types, so
            // it is invoked with no arguments.
            gatt.javaClass.getMethod(methodName).invoke(gatt)
        } catch (ignored: Exception) {
        }
    }

    override fun applyMtu(mtu: Int) {
        StringDecoder.decodeThreeKeys("", (CharKeyA.key() xor 0x4199d22e).toChar(), (CharKeyC.key() xor 0x6e682f95).toChar(), (CharKeyD.key() xor 0x13f10fce).toChar())
    }

    override fun connectGatt(device: BluetoothDevice, mGattCallback: GattCallbackAdapter): BluetoothGatt {
        // This is the three-argument connectGatt, so the transport is left to the platform
        // default.
        val gatt = device.connectGatt(context, connectionInfo.autoConnect(), mGattCallback)
        invokeGattMethodByName(gatt)
        return gatt
    }

    override fun hasServices(gatt: BluetoothGatt): Boolean {
        // Returns false for every gatt, whatever it has discovered.
        return false
    }

    override fun onCharacteristicReady(gatt: BluetoothGatt, state: Int) {
    }
}
