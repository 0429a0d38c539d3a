package app.ble.gatt

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.content.Context
import android.os.ParcelUuid
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.hce.NfcSupportHelper
import com.assaabloy.seos.access.apdu.ApduCommand
import java.util.ArrayDeque
import java.util.concurrent.Executor

/**
 * The peripheral side of the background reader controller: the phone offers the lock services of
 * its scan configuration in a GATT server and advertises them; a reader that connects subscribes to
 * a service's characteristic and writes its command APDUs to it, and the applet's answers go back as
 * notifications (in fragments of the connection's payload). Its work runs on the reader session's
 * worker, one task after the other.
 */
class OpeningSession(
    private val readerSession: ReaderWorker,
    private val timeoutPolicy: ConnectionTimeoutPolicy,
    private val retryPolicy: RetryPolicy,
    engine: ApduEngine,
    private val modeHolder: BleNfcReaderController.ModeHolder,
) : BlePeer {
    /** A reader is connected. */
    @Volatile
    var isActive = false
        private set

    /** The GATT server offers the lock services. */
    @Volatile
    var isReady = false
        private set

    /** The device can also answer readers over NFC. */
    @Volatile
    var hasNfc = false
        private set

    private val transport = EngineTransport(engine, CommandSource.DEFAULT)
    private val worker = Executor { readerSession.submitTask(it) }
    private var context: Context? = null
    private var scanConfiguration: ScanConfiguration? = null
    private var server: BluetoothGattServer? = null
    private var advertiser: AdvertiseCallback? = null
    private var subscribed: BluetoothGattCharacteristic? = null
    private val pending = ArrayDeque<ByteArray>()
    private var payload = DEFAULT_PAYLOAD

    fun addTask(task: Runnable) = readerSession.submitTask(task)

    fun startOpening(context: Context, scanConfiguration: ScanConfiguration) = addTask { setUp(context, scanConfiguration) }

    /** Stops offering the services; the session can be started again. */
    fun stopAttempt() = addTask { tearDown() }

    /** Stops offering the services for now, keeping what it was started with. */
    fun pause() = addTask { closeServer() }

    fun restart() = addTask {
        val lastContext = context
        val lastConfiguration = scanConfiguration
        if (lastContext != null && lastConfiguration != null) setUp(lastContext, lastConfiguration)
    }

    private fun setUp(context: Context, configuration: ScanConfiguration) {
        tearDown()
        this.context = context
        scanConfiguration = configuration
        hasNfc = NfcSupportHelper.isNfcHceEnabled(context)
        val manager = context.getSystemService(BluetoothManager::class.java) ?: return
        val callback = BleServerCallback(worker, this)
        val gattServer = manager.openGattServer(context, callback) ?: return
        callback.setServer(gattServer)
        server = gattServer
        val data = AdvertiseData.Builder()
        for (uuids in configuration.lockServiceCodeUuids().values) {
            val service = BluetoothGattService(uuids.serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
            val characteristic = BluetoothGattCharacteristic(uuids.characteristicUuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE)
            characteristic.addDescriptor(BluetoothGattDescriptor(ConnectionResult.CLIENT_CONFIG_UUID,
                BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
            service.addCharacteristic(characteristic)
            gattServer.addService(service)
            data.addServiceUuid(ParcelUuid(uuids.serviceUuid))
        }
        val advertising = object : AdvertiseCallback() {}
        manager.adapter?.bluetoothLeAdvertiser?.let {
            it.startAdvertising(AdvertiseSettings.Builder().setConnectable(true).build(), data.build(), advertising)
            advertiser = advertising
        }
        isReady = true
    }

    private fun closeServer() {
        val manager = context?.getSystemService(BluetoothManager::class.java)
        advertiser?.let { manager?.adapter?.bluetoothLeAdvertiser?.stopAdvertising(it) }
        advertiser = null
        server?.close()
        server = null
        subscribed = null
        pending.clear()
        isReady = false
        isActive = false
    }

    /** Closes the server and the applet session, and forgets what the session was started with. */
    fun tearDown() {
        closeServer()
        transport.close()
        context = null
        scanConfiguration = null
    }

    override fun onConnected(device: BluetoothDevice) {
        isActive = true
    }

    override fun onDisconnected(device: BluetoothDevice) {
        isActive = false
        subscribed = null
        pending.clear()
        transport.close()
    }

    override fun onSubscribe(device: BluetoothDevice, descriptor: BluetoothGattDescriptor) {
        subscribed = descriptor.characteristic
    }

    override fun onUnsubscribe(device: BluetoothDevice) {
        subscribed = null
    }

    override fun onMtu(device: BluetoothDevice, mtu: Int) {
        payload = mtu - ATT_HEADER
    }

    // Each command the reader writes is answered by the applet; the answer goes out in fragments.
    override fun onWrite(device: BluetoothDevice, value: ByteArray) {
        val answer = transport.process(ApduCommand.parse(value)).toBytes()
        var offset = 0
        while (offset < answer.size) {
            val end = minOf(answer.size, offset + payload)
            pending.addLast(answer.copyOfRange(offset, end))
            offset = end
        }
        onNotificationSent(device)
    }

    override fun onNotificationSent(device: BluetoothDevice) {
        val characteristic = subscribed ?: return
        val fragment = pending.pollFirst() ?: return
        server?.notifyCharacteristicChanged(device, characteristic, false, fragment)
    }

    private companion object {
        const val ATT_HEADER = 3
        const val DEFAULT_PAYLOAD = 20
    }
}
