/*
 * Bridges Android GATT server events, with this device acting as peripheral, to a BlePeer.
 * Connection, write, subscription, MTU and notification-completion events are passed to the peer
 * as tasks on the executor, which is held only weakly, so once it is collected those events are
 * dropped. Service-added results go straight to the optional callback on the calling thread.
 * Writes that need a reply are answered by echoing the written bytes with success through the
 * server given to setServer, so setServer must be called before any reply can go out.
 */
package app.ble.gatt

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import java.lang.ref.WeakReference
import java.util.Objects
import java.util.concurrent.Executor
import org.slf4j.LoggerFactory

/**
 * The callback for events whereby this is a peripheral.
 */
class BleServerCallback(
    context: Executor,
    private val peer: BlePeer,
    private val serviceAddedCallback: ((Int, BluetoothGattService) -> Unit)? = null,
) : MobileKeyGattServerCallback() {
    /** For sending a response. */
    private var server: BluetoothGattServer? = null

    /** Instance obtained for this class. */
    private val selfClass = LoggerFactory.getLogger(BleServerCallback::class.java)!!

    /** The calling context. */
    private val contextRef = WeakReference(context)

    override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
        super.onConnectionStateChange(device, status, newState)

        // Only the connected and disconnected states reach the peer; other states such as
        // connecting are ignored.
        contextRef.get()?.execute {
            when (newState) {
                BluetoothProfile.STATE_CONNECTED ->
                    peer.onConnected(device)
                BluetoothProfile.STATE_DISCONNECTED ->
                    peer.onDisconnected(device)
            }
        }
    }

    override fun onServiceAdded(status: Int, service: BluetoothGattService) {
        super.onServiceAdded(status, service)

        // Called directly rather than through the executor, so it runs on the thread that
        // delivered the event and still fires after the executor is gone.
        serviceAddedCallback?.invoke(status, service)
    }

    override fun onCharacteristicWriteRequest(
        device: BluetoothDevice,
        requestId: Int,
        characteristic: BluetoothGattCharacteristic,
        preparedWrite: Boolean,
        responseNeeded: Boolean,
        offset: Int,
        value: ByteArray) {
        super.onCharacteristicWriteRequest(device, requestId, characteristic,
                preparedWrite, responseNeeded, offset, value)

        // The peer always gets the whole value, whatever the offset or preparedWrite flag.
        contextRef.get()?.execute {
            peer.onWrite(device, value)
        }

        // The response is sent on the callback thread and does not wait for the posted peer task,
        // so it can go out before onWrite runs.
        if (responseNeeded) {
            respond(device, requestId, value)
        }
    }

    override fun onDescriptorWriteRequest(device: BluetoothDevice,
                                          requestId: Int,
                                          descriptor: BluetoothGattDescriptor,
                                          preparedWrite: Boolean,
                                          responseNeeded: Boolean,
                                          offset: Int,
                                          value: ByteArray) {
        super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite,
                responseNeeded, offset, value)

        // Only exact matches of the enable or disable byte values are acted on; any other value,
        // such as an indication request, changes no subscription but is still answered below.
        if (BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE.contentEquals(value)) {
            Objects.toString(device)

            contextRef.get()?.execute {
                // onNotificationSent follows right after subscribing, so the peer gets the same
                // signal it receives after a completed notification.
                peer.onSubscribe(device, descriptor)
                peer.onNotificationSent(device)
            }
        } else if (BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE.contentEquals(value)) {
            Objects.toString(device)

            contextRef.get()?.execute {
                peer.onUnsubscribe(device)
            }
        }

        if (responseNeeded) {
            // Stores the written value on the descriptor before echoing it back.
            descriptor.value = value

            respond(device, requestId, value)
        }
    }

    override fun onMtuChanged(device: BluetoothDevice, mtu: Int) {
        // Unlike the other overrides, the superclass method is not called here.
        contextRef.get()?.execute {
            selfClass

            peer.onMtu(device, mtu)
        }
    }

    override fun onNotificationSent(device: BluetoothDevice, status: Int) {
        super.onNotificationSent(device, status)

        contextRef.get()?.execute {
            // Failed sends never reach the peer.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                peer.onNotificationSent(device)
            } else {
                selfClass
            }
        }
    }

    fun setServer(server: BluetoothGattServer) {
        this.server = server
    }

    /**
     * Respond to the request.
     *
     * @param device    The device.
     * @param requestId The request identifier.
     * @param value     The response value.
     */
    private fun respond(device: BluetoothDevice, requestId: Int, value: ByteArray) {
        // Does nothing while no server is set; the reply always reports success with offset 0 and
        // echoes the request's bytes.
        server?.sendResponse(
                device,
                requestId,
                BluetoothGatt.GATT_SUCCESS,
                0,
                value
        )
    }
}
