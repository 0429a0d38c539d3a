/*
 * Drives one BLE GATT session with a cached device and reports every state change to the event
 * sink. connect opens the session and starts the link; a connected callback leads to service
 * discovery, then to the first configured service/characteristic pair found on the device.
 * Notifications are enabled either directly after discovery or from onMtuChanged. After that, each
 * notification is handed to the session and the next pending write is sent, or the state switches
 * to RECEIVE. Dropped links that allow reconnecting are retried up to MAX_RETRIES connect
 * attempts. Subclasses supply the GATT connect call, MTU handling and priority requests.
 */
package app.ble.gatt

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context

import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.ble.util.GattErrors
import com.assaabloy.mobilekeys.api.ble.util.UuidPair
import com.assaabloy.mobilekeys.common.tools.HexUtils

import java.util.UUID

import java.util.concurrent.Executor
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The priority value picks when onCharacteristicReady gets connectionInfo.connectionPriority:
 * right after connectGatt returns for ON_CONNECT_REQUEST, or on the connected callback for
 * ON_CONNECTED.
 */
abstract class ConnectionResult(
    val context: Context,
    private val executor: Executor,
    private val uuidPairs: Map<Int, UuidPair>,
    private val eventSink: ReaderEventSink,
    val connectionInfo: BleFlagsConfig,
    private val priority: BleFlagsConfig.Priority
) : BleGattListener {

    /**
     * The device, GATT handle, adapter and session are set by connect and cleared together in
     * closeSession.
     */
    private var cachedDevice: CachedDevice? = null
    private var bluetoothGatt: BluetoothGatt? = null
    private var callbackAdapter: GattCallbackAdapter? = null
    private var gattSession: GattSession? = null
    private val logger: Logger = LoggerFactory.getLogger(ConnectionResult::class.java)!!
    /**
     * Key into uuidPairs chosen by findServiceEntry; the UUID lookups below depend on it.
     */
    private var currentKey: Int? = -1
    /**
     * Decremented once per connect call and restored to MAX_RETRIES by closeSession or when
     * reconnecting gives up.
     */
    private var retriesLeft: Int = MAX_RETRIES
    private var state: SessionState = SessionState.CLOSED
    /**
     * Set by enableNotifications and reused by writeValue for every outgoing value.
     */
    private var currentCharacteristic: BluetoothGattCharacteristic? = null

    abstract fun connectGatt(device: BluetoothDevice, adapter: GattCallbackAdapter): BluetoothGatt?
    abstract fun applyMtu(mtu: Int)
    abstract fun hasServices(gatt: BluetoothGatt): Boolean
    /**
     * closeSession calls this with 0 before closing the handle.
     */
    abstract fun onCharacteristicReady(gatt: BluetoothGatt, priority: Int)

    fun getGattHandle(): GattSession? {
        return gattSession
    }

    fun getDevice(): CachedDevice? = cachedDevice

    fun isActive(): Boolean {
        // A session counts as active until its state reports final; callbacks check this to drop
        // late events.
        return !state.isFinal()
    }

    /**
     * Sends the next pending write, or switches to receiving when none is queued.
     */
    fun resumeSession(gatt: BluetoothGatt) {
        // A value is written only when the session has one pending; otherwise the state becomes
        // RECEIVE.
        flushPendingWrite(gatt)
    }

    /** Requests a disconnect of the current GATT connection. */
    fun closeAndReset() {
        // With no open handle there is nothing to disconnect, so the call is a no-op.
        val gatt = bluetoothGatt ?: return
        try {
            Thread.sleep(100)
            // DISCONNECTING is set before disconnect() so the state is already updated when the
            // disconnect callback arrives.
            setState(SessionState.DISCONNECTING)
            gatt.disconnect()
        } catch (e: RuntimeException) {
            // BLE stack error on disconnect
        } catch (e: InterruptedException) {
            // Thread interrupted — nothing to do
        }
    }

    /**
     * Closes the GATT connection and clears the session state.
     * Returns true if the GATT handle was closed without error.
     */
    fun closeSession(): Boolean {
        // Returns false without touching any state when no handle is open.
        val gatt = bluetoothGatt ?: return false
        var closed = false
        try {
            // Priority 0 is passed to onCharacteristicReady before the handle is closed.
            onCharacteristicReady(gatt, 0)
            gatt.close()
            closed = true
        } catch (e: RuntimeException) {
            // BLE stack error — references are cleared below and failure is reported
        } finally {
            // The finally block runs even when close() throws, so references are dropped, retries
            // reset and the state ends at CLOSED either way.
            bluetoothGatt = null
            callbackAdapter = null
            cachedDevice = null
            gattSession?.close()
            gattSession = null
            retriesLeft = MAX_RETRIES
            setState(SessionState.CLOSED)
        }
        return closed
    }

    /**
     * Returns false if the session refuses to open or connectGatt yields null. In the first case,
     * state and handle are left as they were, but gattSession already points to the new session.
     */
    fun connect(device: CachedDevice, session: GattSession): Boolean {
        device.address()
        gattSession = session
        if (!session.open(device)) {
            return false
        }
        setState(SessionState.CONNECTING)
        val remote = resolveRemoteDevice(context, device.address())
        val callback = createCallbackAdapter()
        callbackAdapter = callback
        // The retry is counted before connectGatt, so a failed connect attempt still uses one
        // retry.
        retriesLeft--
        val gatt = connectGatt(remote, callback)
        if (gatt == null) return false

        // The handle and device are stored only after a non-null handle, and isCurrentDevice
        // compares callbacks against this device.
        bluetoothGatt = gatt
        cachedDevice = device
        if (priority == BleFlagsConfig.Priority.ON_CONNECT_REQUEST) {
            onCharacteristicReady(gatt, connectionInfo.connectionPriority)
        }
        return true
    }

    /**
     * Each state change is forwarded to the event sink right away, including repeats of the same
     * state.
     */
    fun setState(state: SessionState) {
        this.state = state
        eventSink.onStateChanged(state)
    }

    private fun isCurrentDevice(gatt: BluetoothGatt): Boolean =
        gatt.device.address == cachedDevice?.address()

    private fun flushPendingWrite(gatt: BluetoothGatt) {
        val session = gattSession ?: return
        if (session.hasPending()) {
            writeValue(gatt, session.nextPending())
        } else {
            setState(SessionState.RECEIVE)
        }
    }

    /**
     * Needs findServiceEntry to have picked a key first. Throws if the characteristic is missing,
     * or if the descriptor write is not started.
     */
    private fun enableNotifications(gatt: BluetoothGatt) {
        val characteristicId = currentCharacteristicUuid()

        val service = gatt.getService(currentServiceUuid())
        val characteristic = service
            .getCharacteristic(characteristicId)
            ?: throw ChannelRuntimeException(
                StringDecoder.decodeTriple(
                    "",
                    (CharKeyA.key() xor 0x26bf270d).toChar(),
                    (XorKeyA.key() xor 0x6e682fb6).toChar(),
                    (XorKeyA.key() xor 0x6e682fe2).toChar()
                ) + characteristicId,
                true
            )

        currentCharacteristic = characteristic
        // Outgoing writes on this characteristic use no-response mode.
        characteristic.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        StringDecoder.decodeTriple(
            "",
            (SeedKey.key() xor 0x4199d205).toChar(),
            (SeedKey.key() xor 0x4199d25e).toChar(),
            (SeedKey.key() xor 0x4199d28b).toChar()
        )
        characteristicId.toString()

        // Enables notifications locally; the remote side is turned on by writing
        // ENABLE_NOTIFICATION_VALUE to the client config descriptor below.
        gatt.setCharacteristicNotification(characteristic, true)
        val descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID)
        StringDecoder.decodeTriple(
            "",
            (XorKeyA.key() xor 0x6e682fb7).toChar(),
            (CharKeyA.key() xor 0x26bf278b).toChar(),
            (CharKeyA.key() xor 0x26bf2766).toChar()
        )
        descriptor.characteristic.uuid.toString()
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        val wrote = gatt.writeDescriptor(descriptor)
        StringDecoder.decode("", (XorKeyA.key() xor 0x6e682f1f).toChar(), (CharKeyA.key() xor 0x26bf2763).toChar())
        if (!wrote) {
            throw ChannelRuntimeException(
                StringDecoder.decode(
                    "",
                    (SeedKey.key() xor 0x4199d24c).toChar(),
                    (CharKeyA.key() xor 0x26bf276c).toChar()
                ) + CLIENT_CONFIG_UUID.toString()
            )
        }
        // SUBSCRIBING is set only after writeDescriptor has accepted the request.
        setState(SessionState.SUBSCRIBING)
    }


    private fun findServiceEntry(gatt: BluetoothGatt) {
        // Takes the first uuidPairs entry whose service the device exposes, in the map's iteration
        // order; throws if none match.
        val matchingEntry = uuidPairs.entries
            .firstOrNull { gatt.getService(it.value.serviceUuid) != null }

        if (matchingEntry == null) {
            throw ChannelRuntimeException(
                StringDecoder.decode("", (SeedKey.key() xor 0x4199d23a).toChar(), (CharKeyA.key() xor 0x26bf2765).toChar())
            )
        }

        currentKey = matchingEntry.key
    }

    /**
     * Runs only while handle, session and device are all set. With MAX_RETRIES 3, connect leaves
     * 2; the first drop reconnects (1 left), the second sleeps 200 ms then reconnects (0 left),
     * and the third gives up.
     */
    private fun reconnect(statusCode: Int) {
        val gatt = bluetoothGatt
        val session = gattSession
        val device = cachedDevice
        if (gatt == null || session == null || device == null) return

        // Giving up sets DISCONNECTED, resets the counter for a later session and throws instead
        // of reconnecting.
        if (retriesLeft <= 0) {
            val max = MAX_RETRIES
            setState(SessionState.DISCONNECTED)
            retriesLeft = max
            throw ChannelRuntimeException(
                StringDecoder.decode("", (SeedKey.key() xor 0x4199d2c2).toChar(), (XorKeyA.key() xor 0x6e682fe0).toChar()) +
                    max +
                    StringDecoder.decodeTriple(
                        "",
                        (XorKeyA.key() xor 0x6e682f68).toChar(),
                        (XorKeyA.key() xor 0x6e682f8f).toChar(),
                        (XorKeyA.key() xor 0x6e682fe6).toChar()
                    ),
                true
            )
        }
        GattErrors.gattConnectionStatusToMessage(statusCode)

        // The old session and handle are closed before connect reopens the same session with the
        // same device.
        session.close()
        gatt.disconnect()
        gatt.close()

        if (retriesLeft == 1) try {
            Thread.sleep(200)
        } catch (e: InterruptedException) {
        }

        connect(device, session)
    }

    private fun currentServiceUuid(): UUID {
        // The !! throws if currentKey does not match an entry in uuidPairs.
        val serviceUuid = uuidPairs[currentKey]!!.serviceUuid
        return serviceUuid
    }

    private fun currentCharacteristicUuid(): UUID {
        val characteristicUuid = uuidPairs[currentKey]!!.characteristicUuid
        return characteristicUuid
    }

    /**
     * TRANSMIT is set before the write. Throws if notifications were never enabled, or if the
     * stack rejects the write.
     */
    private fun writeValue(gatt: BluetoothGatt, value: ByteArray) {
        setState(SessionState.TRANSMIT)
        val characteristic = currentCharacteristic
            ?: throw ChannelRuntimeException(
                StringDecoder.decode("", (CharKeyA.key() xor 0x26bf277a).toChar(), (SeedKey.key() xor 0x4199d286).toChar()),
                true
            )
        characteristic.value = value
        if (!gatt.writeCharacteristic(characteristic)) {
            throw ChannelRuntimeException(
                StringDecoder.decode("", (CharKeyA.key() xor 0x26bf2794).toChar(), (XorKeyA.key() xor 0x6e682fe6).toChar()) +
                    HexUtils.toHex(value),
                true
            )
        }
        HexUtils.toHex(value)
    }

    private fun resolveRemoteDevice(context: Context, address: String): BluetoothDevice {
        val serviceName = StringDecoder.decode(
            "",
            (MaskKey.key() xor 0x13f10f10).toChar(),
            (XorKeyA.key() xor 0x6e682fe1).toChar()
        )
        // Uses the application context to get the BluetoothManager, then gets a remote device for
        // the stored address.
        return (context.applicationContext.getSystemService(serviceName) as BluetoothManager)
            .adapter.getRemoteDevice(address)
    }


    /**
     * Each connect attempt gets a new adapter that routes GATT callbacks back to this object on
     * the given executor.
     */
    private fun createCallbackAdapter(): GattCallbackAdapter = GattEventHandler(executor, this)

    override fun onDeviceEvent(gatt: BluetoothGatt, error: ChannelRuntimeException) {
        // Events from a handle other than the current one are ignored.
        if (gatt != bluetoothGatt) return
        // The device is read before closeAndReset, and the state passed on is the one set by the
        // disconnect request.
        val device = cachedDevice
        closeAndReset()
        eventSink.onConnecting(device, state)
    }

    fun onNotification(gatt: BluetoothGatt, rawData: ByteArray) {
        // Data from another device is not passed to the session.
        if (isCurrentDevice(gatt)) {
            val session = gattSession ?: return
            session.onDataReceived()
            HexUtils.toHex(rawData)
            // The received bytes are queued on the session, then flushPendingWrite sends the next
            // pending value or sets RECEIVE.
            session.queueWrite(rawData)
            flushPendingWrite(gatt)
        } else {
            StringDecoder.decode("", (SeedKey.key() xor 0x4199d219).toChar(), (CharKeyA.key() xor 0x26bf2761).toChar()) +
                HexUtils.toHex(rawData) +
                StringDecoder.decode("", (MaskKey.key() xor 0x13f10f15).toChar(), (CharKeyA.key() xor 0x26bf2765).toChar())
        }
    }

    fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        // The MTU is applied before subscribing, so notifications are enabled after the MTU is
        // set.
        applyMtu(mtu)
        setState(SessionState.MTU_UPDATED)
        enableNotifications(gatt)
    }

    fun onServicesDiscovered(gatt: BluetoothGatt, discoveryState: Int) {
        if (isActive()) {
            GattErrors.gattStatusToMessage(discoveryState)
            findServiceEntry(gatt)
            setState(SessionState.DISCOVERED)
            // When hasServices is true, notifications are not enabled here; onMtuChanged is the
            // other path that enables them.
            if (!hasServices(gatt)) enableNotifications(gatt)
        }
    }

    fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        // Ignores callbacks for other devices and any that arrive after the session has reached a
        // final state.
        if (!isCurrentDevice(gatt) || !isActive()) return

        state.toString()
        GattErrors.connectionStateToString(newState)

        // A connected event with a non-success status falls through to the last branch, as does
        // any other new state.
        when {
            newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS ->
                onConnected(gatt)

            // A drop that the current state allows to reconnect is retried; any other drop ends
            // the session.
            newState == BluetoothProfile.STATE_DISCONNECTED && state.canReconnect() ->
                reconnect(status)

            newState == BluetoothProfile.STATE_DISCONNECTED ->
                onDisconnected(status)

            else -> StringDecoder.decodeTriple(
                "",
                (XorKeyA.key() xor 0x6e682f6b).toChar(),
                (SeedKey.key() xor 0x4199d271).toChar(),
                (SeedKey.key() xor 0x4199d289).toChar()
            )
        }
    }

    private fun onConnected(gatt: BluetoothGatt) {
        setState(SessionState.CONNECTED)
        if (priority == BleFlagsConfig.Priority.ON_CONNECTED) {
            onCharacteristicReady(gatt, connectionInfo.connectionPriority)
        }
        // The listener receives the number of retries left after this connect attempt.
        eventSink.onConnected(cachedDevice, retriesLeft)
        discoverServices(gatt)
    }

    private fun onDisconnected(statusCode: Int) {
        // A clean disconnect is reported as disconnected; a non-success status is reported through
        // onConnecting.
        if (statusCode == BluetoothGatt.GATT_SUCCESS) eventSink.onDisconnected(cachedDevice, state)
        else eventSink.onConnecting(cachedDevice, state)
        setState(SessionState.DISCONNECTED)
        // closeSession sets CLOSED, so DISCONNECTED is only a passing state here.
        closeSession()
    }


    private fun discoverServices(gatt: BluetoothGatt) {
        // Throws if discovery cannot be started; DISCOVERING is set only once it has started.
        if (!gatt.discoverServices()) {
            val msg = StringDecoder.decode("", (XorKeyA.key() xor 0x6e682f24).toChar(), (CharKeyA.key() xor 0x26bf2765).toChar())
            throw ChannelRuntimeException(msg, true)
        }
        setState(SessionState.DISCOVERING)
    }


    companion object {
        /**
         * Counts connect attempts per session, not reconnects: three attempts with a value of 3.
         */
        private const val MAX_RETRIES = 3
        const val MAX_MTU = 517
        /**
         * Descriptor UUID written in enableNotifications to turn on notifications for the
         * characteristic.
         */
        internal val CLIENT_CONFIG_UUID = UUID.fromString(
            StringDecoder.decode("", (CharKeyA.key() xor 0x26bf27bb).toChar(), (XorKeyA.key() xor 0x6e682fe4).toChar())
        )
    }

}
