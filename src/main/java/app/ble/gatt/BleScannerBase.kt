package app.ble.gatt

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import java.util.concurrent.Executor

/** The settings a scan and the device cache work with. */
interface DeviceEntry {
    fun scanConfiguration(): ScanConfiguration

    /** How long a reader stays listed after it was last seen (ms). */
    fun scanTimeout(): Long

    /** How often readers no longer seen are dropped (ms). */
    fun scanCleanupInterval(): Long

    /** How much a reader's signal must change before the reader counts as updated (dBm). */
    fun rssiSensitivity(): Int

    /** The vendor data assumed for advertisements that carry none. */
    fun defaultAdvertisementVendorData(): ByteArray
}

/** The side of a reader connection that the scan reports to. */
interface ReaderConnectionHandle : ScanCallback {
    fun isConnected(): Boolean

    fun setConnectionEnabled(enabled: Boolean)

    fun scanForReaders()

    fun onNoReaders()
}

/** Hands scan callbacks over to the SDK's executor. */
class ScanDispatcher(private val executor: Executor) {
    fun post(task: Runnable) = executor.execute(task)
}

/**
 * A BLE scan for readers: the platform scan itself is the subclass's; this keeps whether it runs,
 * restarts it when its settings change and hands each result to the reader connection.
 */
abstract class BleScannerBase(
    protected val context: Context,
    executor: Executor,
    private val connection: ReaderConnectionHandle,
    private val entry: DeviceEntry,
) {
    protected val dispatcher = ScanDispatcher(executor)
    private var scanStarted = false

    protected val bleConfiguration: ScanConfiguration
        get() = entry.scanConfiguration()

    abstract fun startScan(): Boolean

    abstract fun stopScan(): Boolean

    abstract fun canScan(): Boolean

    protected open fun onStopRequested() {}

    protected open fun onPause() {}

    protected open fun onResume() {}

    protected open fun onDestroy() {}

    protected open fun onStop() {}

    protected open fun release() {}

    /** Starts scanning if Bluetooth is on and no scan runs yet. */
    fun start(): Boolean {
        if (!canScan()) return false
        if (scanStarted) return true
        scanStarted = startScan()
        return scanStarted
    }

    fun stop() {
        onStopRequested()
        scanStarted = false
    }

    fun isScanStarted(): Boolean = scanStarted

    /** Stops a running scan and starts it again with the current settings. */
    protected fun restartScan() {
        if (scanStarted) {
            stopScan()
            scanStarted = false
        }
        if (isBluetoothEnabled()) scanStarted = startScan()
    }

    protected fun handleScanResult(result: BleScanResult) {
        connection.onScanResult(result)
    }

    protected fun getBluetoothAdapter(): BluetoothAdapter =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    protected fun isBluetoothEnabled(): Boolean =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter?.isEnabled == true
}
