/*
 * Runs the platform BLE scan for readers and passes each advertisement to the base class's result
 * handling. startScan works out a scan mode from the scan configuration and the resumed flag. It
 * builds one service-UUID filter per configured lock service and registers a ScanCallbackImpl.
 * Each result, single or batched, is posted to the executor, wrapped in a pooled BleScanResult
 * whose RSSI is raised by a level from the rssiLevels table, handed on, and then recycled. onPause
 * and onResume flip the resumed flag and restart the scan so the mode follows it, and stopScan
 * unregisters the callback.
 */
package app.ble.gatt

import android.annotation.TargetApi
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Build
import android.os.ParcelUuid

import com.assaabloy.mobilekeys.api.ble.ScanMode

import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.TreeMap

import java.util.concurrent.Executor
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
open class BleScannerApi21(
    context: Context,
    executor: Executor,
    gattContext: ReaderConnectionHandle,
    layer: DeviceEntry
) : BleScannerBase(context, executor, gattContext, layer) {
    companion object {
        private val log: Logger = LoggerFactory.getLogger(BleScannerApi21::class.java)

        // lower RSSI bound (dBm) -> level added to the reported RSSI
        private val rssiLevels: TreeMap<Int, Int>
        /**
         * Orders scan results by signal, weakest first; onBatchScanResults uses it so the
         * strongest reader of a batch is handled last.
         */
        private val rssiComparator: Comparator<ScanResult>

        /**
         * Takes the entry with the greatest bound strictly below rssi. For example, -50 falls
         * under -52 and gives 7, so the reported value becomes -43. An RSSI of -43 itself falls
         * under -46 and gives 9, -69 gives 1, and -70 or weaker gives 0.
         */
        fun rssiToLevel(rssi: Int): Int {
            return rssiLevels.lowerEntry(rssi).value
        }

        /**
         * The bounds step by 3 dBm from -70 to -43, so the added level grows by one for every 3
         * dBm of stronger signal; the Integer.MIN_VALUE key catches every weaker reading.
         */
        init {
            rssiLevels = TreeMap()
            rssiLevels.put(-43, 10)
            rssiLevels.put(-46, 9)
            rssiLevels.put(-49, 8)
            rssiLevels.put(-52, 7)
            rssiLevels.put(-55, 6)
            rssiLevels.put(-58, 5)
            rssiLevels.put(-61, 4)
            rssiLevels.put(-64, 3)
            rssiLevels.put(-67, 2)
            rssiLevels.put(-70, 1)
            rssiLevels.put(Integer.MIN_VALUE, 0)
            // ascending by RSSI
            rssiComparator = object : Comparator<ScanResult> {
                override fun compare(lha: ScanResult, rha: ScanResult): Int {
                    // The difference's sign puts the more negative, weaker RSSI first; dBm values
                    // are small enough that the subtraction stays in range.
                    return lha.rssi - rha.rssi
                }
            }
        }
    }


    /**
     * Set by startScan just before registration and cleared by stopScan; stopScan must pass the
     * same instance the scanner was started with.
     */
    private var scanCallback: ScanCallback? = null
    /**
     * True after onResume and false after onPause; it makes resolveScanMode pick balanced instead
     * of low-power scanning.
     */
    private var scanActive = false
    /**
     * The platform scan mode of the last started scan, compared in startScan to skip a restart
     * when the mode has not changed.
     */
    private var lastScanModeValue = 0

    private inner class ScanCallbackImpl: ScanCallback() {
        override fun onBatchScanResults(aResults: List<ScanResult>) {
            Collections.sort(aResults, rssiComparator)
            val i = aResults.iterator()
            while (i.hasNext()) {
                val result = i.next()
                // Platform callbacks arrive on the scanner's thread; each result becomes its own
                // task on the executor.
                dispatcher.post(
                        object : Runnable {
                            override fun run() {
                                try {
                                    // Reading the device address can throw SecurityException
                                    // without the Bluetooth connect permission, and the catch then
                                    // drops this result.
                                    val deviceAddress =  result.device.address

                                    // The nanosecond timestamp becomes milliseconds, so
                                    // 2_500_000_000 ns gives 2500 ms.
                                    val event =  BleScanResult.create(
                                        deviceAddress,
                                        result.rssi + rssiToLevel(result.rssi),
                                        result.scanRecord!!.getBytes(),
                                        result.timestampNanos / 1000000
                                    )
                                    this@BleScannerApi21.handleScanResult(event)
                                    // Recycling blanks the address and record and returns the
                                    // object to the pool for the next create, so handleScanResult
                                    // must be done with it when it returns.
                                    event.recycle()
                                } catch ( error: SecurityException) {
                                    error.message
                                }
                            }
                        })
            }
        }

        /**
         * With the default settings' report delay of 0, results arrive here one at a time and go
         * through the same conversion as batches.
         */
        override fun onScanResult(i: Int, r: ScanResult) {
            val nested = object : Runnable {
                override fun run() {
                    try {
                        val deviceAddress = r.device.address
                        val event =  BleScanResult.create(
                            deviceAddress,
                            r.rssi + rssiToLevel(r.rssi),
                             r.scanRecord!!.getBytes(),
                             r.timestampNanos / 1000000
                        )
                        this@BleScannerApi21.handleScanResult(event)

                        event.recycle()
                    } catch ( error: SecurityException) {
                        error.message
                    }
                }
            }

            dispatcher.post(nested)
        }

        /**
         * Any failure code leads to a full stop and start through restartScan.
         */
        override fun onScanFailed(i: Int) {
            restartScan()
        }
    }

    /**
     * Maps the configured ScanMode to a platform mode. Optimizing for performance gives low
     * latency; power saving gives balanced while resumed and low power otherwise. A null mode, or
     * one not listed, throws.
     */
    private fun resolveScanMode( scanActive: Boolean): Int {
        val mode = bleConfiguration.scanMode()
        if ( mode != null) {
            when ( mode) {
                ScanMode.OPTIMIZE_PERFORMANCE -> return ScanSettings.SCAN_MODE_LOW_LATENCY
                ScanMode.OPTIMIZE_POWER_CONSUMPTION -> return if (scanActive) ScanSettings.SCAN_MODE_BALANCED else ScanSettings.SCAN_MODE_LOW_POWER
            }
        }
        throw UnsupportedOperationException(
            StringDecoder.decodeWithTwoKeys("",
                (CharKeyA.key() xor 0x4199d254).toChar(),
                (CharKeyB.key() xor 0x26bf2761).toChar()))
    }

    /**
     * The scanner can be null when the adapter offers none, for example with Bluetooth off.
     */
    private fun leScanner(): BluetoothLeScanner? {
        return getBluetoothAdapter().getBluetoothLeScanner()
    }

    /**
     * Unregisters only when both a callback and a scanner exist; without a scanner the callback is
     * kept for a later call. Always returns true.
     */
    @Throws(SecurityException::class)
    override fun stopScan(): Boolean {
        if (scanCallback != null) {
            val scanner = leScanner()
            if (scanner != null) {
                scanner.stopScan(scanCallback)
                scanCallback = null
            }
        }
        return true
    }

    override fun canScan(): Boolean {
        return isBluetoothEnabled() && !isScanStarted()
    }

    public override fun onStopRequested() {
        stopScan()
    }

    /**
     * Returns false, without touching the platform, when a scan already runs in the same mode. It
     * also returns false when there is no scanner or when any exception occurs, and the base class
     * stores that result as scanStarted.
     */
    override fun startScan(): Boolean {
        try {
            val scanMode = resolveScanMode(this.scanActive)
            if (isScanStarted() && scanMode == this.lastScanModeValue) {
                return false
            }

            val scanner = leScanner()
            if (scanner != null) {
                val uuids = lockServiceCodeUuids()
                val filters = ArrayList<ScanFilter>(uuids.values.size)

                // A builder supplied by the configuration carries its other criteria into every
                // filter.
                var scanFilterBuilder =  bleConfiguration.scanFilterBuilder()
                if ( scanFilterBuilder == null) {
                    scanFilterBuilder = ScanFilter.Builder()
                }

                // Reusing one builder works because setServiceUuid replaces the previous UUID
                // before each build.
                for (srvPair in uuids.values) {
                    filters.add(scanFilterBuilder!!.setServiceUuid(ParcelUuid(srvPair.getServiceUuid())).build())
                }

                // Settings from the configuration take precedence over buildScanSettings; the
                // resolved scanMode then only reaches lastScanModeValue.
                var scanSettings: ScanSettings? = bleConfiguration.scanSettings()
                if (scanSettings == null) {
                    scanSettings = buildScanSettings(scanMode).build()
                }
                scanCallback = ScanCallbackImpl()

                scanner.startScan(
                    filters,
                    scanSettings,
                    scanCallback
                )
                this.lastScanModeValue = scanMode
                return true
            }
            return false
        } catch (e: SecurityException) {
            e.message
            return false
        } catch (e: Exception) {
            e.message
            return false
        }
    }

    /**
     * Open so a subclass can add settings; a report delay of 0 delivers each result as it comes
     * rather than in batches.
     */
    open fun buildScanSettings(scanMode: Int): ScanSettings.Builder {
        return ScanSettings.Builder()
            .setScanMode(scanMode)
            .setReportDelay(0L)
    }

    /**
     * Reports the resumed flag, not whether a platform scan is registered; isScanStarted tells
     * that.
     */
    fun isScanning(): Boolean {
        return scanActive
    }

    fun getLastScanMode(): Int {
        return lastScanModeValue
    }

    /**
     * For example, a resumed power-saving scan runs balanced, and onPause restarts it in low
     * power.
     */
    public override fun onPause() {
        scanActive = false
        restartScan()
    }

    public override fun onResume() {
        scanActive = true
        restartScan()
    }

    public override fun onDestroy() {
        // nop
    }

    public override fun onStop() {
        // nop
    }

    public override fun release() {
        stopScan()
    }

    private fun lockServiceCodeUuids() = bleConfiguration.lockServiceCodeUuids()

}
