/*
 * Adapts a two-argument function into a service-found callback. The callback ignores both values
 * and releases one permit on the shared semaphore.
 */
package app.ble.gatt

import android.bluetooth.BluetoothGattService

import java.util.concurrent.Semaphore

class ServicesDiscoveredAction(val semaphore: Semaphore) : (Any?, Any?) -> Any {
    fun onServiceFound(characteristicType: Int, characteristic: BluetoothGattService) {
        semaphore.release()
    }

    override fun invoke(p1: Any?, p2: Any?): Any {
        // This throws unless p1 is a Number and p2 a BluetoothGattService.
        onServiceFound((p1 as Number).toInt(), p2 as BluetoothGattService)
        return Unit
    }
}
