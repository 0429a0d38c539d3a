package app.ble.gatt

import android.content.Context
import com.assaabloy.mobilekeys.api.ReaderConnectionEventType
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.seos.access.apdu.ApduCommand
import java.util.ArrayDeque
import java.util.concurrent.Executor
import kotlin.jvm.functions.Function0

// The collaborators of the BLE reader controller (BleOpeningController), each with the calls that it makes.

/** The roles of the controller that its callers reach it by. */
interface ScanErrorListener {
    fun onScanError(errorCode: Int)
}

interface ReaderPresenceListener {
    fun onReadersInRange()

    fun onNoReaders()
}

interface ReaderScanListener {
    fun listReaders(): List<Reader>
}

interface CredentialStateChange {
    fun onIdle()
}

interface NfcSessionHandler {
    fun onNfcSessionOpened()

    fun onNfcSessionCompleted()
}

interface OpeningTriggerEventListener {
    fun open(device: Reader, openingType: OpeningType)
}

/** Told when a reader session did not end within its time. */
interface ScanSessionListener {
    fun onScanTimeout(target: ScanTarget, timeoutMs: Long)
}

/** What a scan is after: the reader device being opened. */
typealias ScanTarget = CachedDevice

/** The mobile keys' lease holder, under the controller's name for it. */
typealias KeysBackend = LeaseHolderProvider

val LeaseHolderProvider.leaseHolder: LeaseHolder
    get() = leaseHolder()

/** The statistics handler of these keys. */
fun DataStoreKeys.loadKeyData(): KeyDataHandler = KeyDataHandler(this as? MobileKeysHandle)

fun FilteredReaderProvider.readers(): List<Reader> = devices()

/** The worker that the controller's scan actions run on, and whether the reader connection is enabled. */
class ReaderSettings(private val session: ReaderWorker) {
    @Volatile
    var isConnected: Boolean = false
    private val listeners = mutableListOf<ReaderSessionListener>()

    fun addListener(action: Runnable) = session.submitTask(action)

    fun registerListener(listener: ReaderSessionListener) {
        listeners += listener
    }
}

/** The state of the reader connection (nothing to keep beyond the controller's own). */
class ConnectionStateMachine

/** The timing of reader sessions (the session settings carry the timeouts). */
class ReaderTimeoutPolicy

/** Builds the GATT session of one opening; a failed connection is retried when shouldRetry. */
class RetryPolicy(private val shouldRetry: Boolean) {
    fun createConnectionConfig(
        params: BleSessionConfig,
        callback: GattDataCallback,
        settings: ReaderSettings,
        transport: ApduTransport,
    ): GattSession = ReaderGattSession(params, callback, transport, shouldRetry || params.shouldRetry)
}

/**
 * The APDU exchange of one BLE opening: each message the reader sends is a command APDU, which the
 * phone's applet session answers (the answer goes back in fragments of at most the payload size);
 * a message shorter than a command (the result code alone) ends the transaction.
 */
class ReaderGattSession(
    private val params: BleSessionConfig,
    private val callback: GattDataCallback,
    private val transport: ApduTransport,
    val retry: Boolean,
) : GattSession {
    private val pending = ArrayDeque<ByteArray>()
    private var payload = params.maxPayload

    override fun open(device: CachedDevice): Boolean {
        pending.clear()
        return true
    }

    override fun close() = pending.clear()

    override fun hasPending(): Boolean = pending.isNotEmpty()

    override fun nextPending(): ByteArray = pending.removeFirst().also { callback.onFragment(it) }

    override fun onDataReceived() {}

    override fun queueWrite(data: ByteArray) {
        callback.onFragmentReceived(data)
        if (data.size < MIN_COMMAND_LENGTH) {
            callback.onDataReceived(data)
            return
        }
        val answer = (transport as ReaderSession).process(ApduCommand.parse(data)).toBytes()
        var offset = 0
        while (offset < answer.size) {
            val end = minOf(answer.size, offset + payload)
            pending.addLast(answer.copyOfRange(offset, end))
            offset = end
        }
    }

    override fun updateMtu(mtu: Int) {
        payload = minOf(params.maxPayload, mtu - ATT_HEADER)
    }

    private companion object {
        const val MIN_COMMAND_LENGTH = 4
        const val ATT_HEADER = 3
    }
}

/** The reader's end-of-transaction message: its result code (first byte). */
class EotResponse(data: ByteArray) {
    val resultCode: Int = if (data.isNotEmpty()) data[0].toInt() and 0xFF else -1
    val status: OpeningStatus =
        if (data.isNotEmpty()) OpeningStatus.SUCCESS else OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED
}

/** The GATT connection of the scan session as the controller uses it. */
class CPCConnectionResult(private val connection: ConnectionResult) {
    @Volatile
    var connectedAt: Long = 0L
        private set

    val device: CachedDevice?
        get() = connection.getDevice()

    val isActive: Boolean
        get() = connection.isActive()

    fun disconnectGatt() = connection.closeAndReset()

    fun closeAndReset() = connection.closeSession()

    fun markConnected() {
        connectedAt = System.currentTimeMillis()
    }
}

/** Keeps the report of each finished BLE session, with when its scan started. */
class BleSessionReports {
    val reports: MutableList<Pair<BleSessionReport, Long>> = mutableListOf()

    fun applyReport(report: BleSessionReport?, scanStartedAt: Long) {
        if (report != null) reports += report to scanStartedAt
    }

    fun attachReport(report: BleSessionReport?, scanStartedAt: Long) = applyReport(report, scanStartedAt)
}

/**
 * The readers one scan has seen: each scan result goes through the reader cache (signal filtered,
 * readers not seen lately dropped), whose changes the listener and handler hear of.
 */
class ScanTask(
    private val config: ScanConfiguration,
    executor: Executor,
    listener: DeviceListener,
    handler: ReaderEventHandler,
    filterCreator: SignalFilterCreator,
) {
    private val cache = FilteredReaderProvider(ScanEntry(config), executor, listener, handler, filterCreator)

    fun findReader(result: ScanResult): Reader = cache.onDeviceSeen(result)

    fun readers(): List<Reader> = cache.readers()

    fun prepare() = cache.clear()

    fun cancelScan() {
        cache.stopCleanup()
        cache.clear()
    }

    private class ScanEntry(private val config: ScanConfiguration) : DeviceEntry {
        override fun scanConfiguration() = config

        override fun scanTimeout() = READER_TIMEOUT_MS

        override fun scanCleanupInterval() = CLEANUP_INTERVAL_MS

        override fun rssiSensitivity() = RSSI_SENSITIVITY

        override fun defaultAdvertisementVendorData() = ByteArray(0)
    }

    private companion object {
        const val READER_TIMEOUT_MS = 10_000L
        const val CLEANUP_INTERVAL_MS = 1_000L
        const val RSSI_SENSITIVITY = 3
    }
}

/** Opening a reader as an action of the controller's own. */
class ReaderOpeningAction(private val reader: Reader, private val type: OpeningType) : OpeningTriggerAction {
    override fun action(): String = type.name

    override fun reader(): Reader = reader

    override fun openingType(): OpeningType = type

    override fun getReaderAddress(): String? = reader.address()
}

/** A reader connection opened, closed with a result, or failed (posted on the SDK's event bus). */
data class ReaderConnectionEvent(
    val reader: Reader?,
    val type: ReaderConnectionEventType,
    val openingType: OpeningType?,
    val status: OpeningStatus?,
    val result: OpeningResult?,
)

object ReaderEventFactory {
    fun createOpenedEvent(device: Reader?, openingType: OpeningType) =
        ReaderConnectionEvent(device, ReaderConnectionEventType.OPENED, openingType, null, null)

    fun createClosedEvent(device: Reader?, result: OpeningResult) =
        ReaderConnectionEvent(device, ReaderConnectionEventType.CLOSED, result.openingType, result.status, result)

    fun createFailedEvent(device: Reader?, openingType: OpeningType?, status: OpeningStatus) =
        ReaderConnectionEvent(device, ReaderConnectionEventType.CLOSED, openingType, status, null)
}

object ReaderNames {
    fun describe(device: CachedDevice?): String? = device?.address()
}

/** Runs the controller's openings one after the other on a worker thread of their own. */
class RetryScheduler {
    private val worker = ReaderWorker.forName("ble-opening")

    fun execute(task: Runnable) = worker.submitTask(task)
}

/** Queues the controller's operations on the reader session's worker. */
class OperationQueue(private val session: ReaderWorker) {
    fun enqueue(operation: Runnable) = session.submitTask(operation)
}

/** Tells the controller that its queued work is done. */
internal class ControllerOperation(private val controller: BleOpeningController) : Runnable {
    override fun run() = controller.onIdle()
}

/** Opens a reader over BLE. */
internal class ReaderOpeningTask(
    private val controller: BleOpeningController,
    private val reader: Reader,
    private val type: OpeningType,
) : Runnable {
    override fun run() = controller.openReader(ReaderOpeningAction(reader, type))
}

/** Opens a reader over the network; with retry, a failed network opening goes over BLE. */
internal class ReaderNetworkOpeningTask(
    private val controller: BleOpeningController,
    private val retry: Boolean,
    private val reader: Reader,
    private val type: OpeningType,
) : Runnable {
    override fun run() = controller.openOverNetwork(reader, type, retry)
}

/** Asks the controller for a scan, then runs the caller's callback. */
internal class ScanAction(
    private val controller: BleOpeningController,
    private val onScanRequested: Function0<Unit>,
) : Runnable {
    override fun run() {
        controller.stopScan()
        onScanRequested()
    }
}

/** Starts the controller's scan with a configuration. */
internal class ScanStartAction(
    private val controller: BleOpeningController,
    private val context: Context,
    private val configuration: ScanConfiguration,
) : Runnable {
    override fun run() {
        if (controller.dependencies.scanner().start()) controller.onScanStarted()
    }
}

/** The controller as the listener of the reader sessions. */
class ReaderSessionListener(val controller: BleOpeningController) : NfcSessionListener by controller
