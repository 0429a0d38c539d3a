/*
 * Keeps a lock-guarded map of scanned BLE devices keyed by address and builds or updates entries
 * on each scan through onDeviceSeen, using the subclass's create and refresh. A count of devices
 * advertising a connected state is kept beside the map and drives the handler's callbacks. A
 * cleanup timer, fed by the config interval, calls expire through ExpiryWatcher to drop stale
 * devices and report them to the listener.
 */
package app.ble.gatt

import java.util.Collections
import java.util.concurrent.Executor

abstract class DeviceCache<T : CachedDevice>(
    private val config: DeviceEntry,
    executor: Executor,
    private val listener: DeviceListener,
    private val handler: ReaderEventHandler,
) {
    /**
     * The synchronized map locks on itself, so the synchronized(entries) blocks below share one
     * lock with single map calls.
     */
    private val entries: MutableMap<String, T> = Collections.synchronizedMap(mutableMapOf())
    private val expiryWatcher = ExpiryWatcher(entries, ::expire)
    private val cleanupTimer = CleanupTimer(executor, expiryWatcher, config.scanCleanupInterval())
    private val vendorData = VendorDataStore(config.defaultAdvertisementVendorData())

    /**
     * Only changed while holding the entries lock.
     */
    private var connectedCount = 0

    // Strongest signal first; missing values are ordered by compareValues
    private fun sortedByLastSeen(): List<T> {
        return synchronized(entries) {
            entries.values.sortedWith { a, b ->
                compareValues(b.scanInfo().signalStrength(), a.scanInfo().signalStrength())
            }
        }
    }

    private fun cancelTimer() = cleanupTimer.cancel()

    abstract fun create(address: String, data: AdvertisementData): T

    abstract fun refresh(device: T): T

    open fun clear() {
        synchronized(entries) {
            entries.clear()
            connectedCount = 0
        }
    }

    open fun stop() {
        cleanupTimer.stop()
        cancelTimer()
    }

    fun onDeviceSeen(scan: BleScanResult): T {
        // Read before insertion, so onFirstDeviceFound fires when this scan fills an empty map.
        val firstDevice = entries.isEmpty()
        val address = scan.deviceAddress()
        val adData = vendorData.parse(scan.scanRecord())
        var isNew = false
        val device: T
        // Under the map's lock, as expire changes the count and drops devices under it
        synchronized(entries) {
            device = entries.getOrPut(address) {
                isNew = true
                create(address, adData).also {
                    if (it.advertisementData().connectionState().isConnected()) {
                        connectedCount += 1
                    }
                }
            }
            // Update connected count on state change
            if (!isNew) {
                // The stored device still holds its old advertisement here because update runs
                // after, so stored disconnected plus a connected scan raises the count from 0 to
                // 1.
                val wasConnected = device.advertisementData().connectionState().isConnected()
                val isConnectedNow = adData.connectionState().isConnected()
                if (wasConnected != isConnectedNow) {
                    if (isConnectedNow) {
                        connectedCount += 1
                    } else if (wasConnected) {
                        connectedCount -= 1
                    }
                }
            }
            device.update(scan, adData, config.rssiSensitivity())
        }
        if (firstDevice) handler.onFirstDeviceFound()
        if (connectedCount > 0) {
            handler.onConnectedDevicesPresent()
        } else {
            handler.onNoConnectedDevices()
        }
        // Runs outside the lock, and its result is what the listener and caller receive.
        val result = refresh(device)
        if (isNew) listener.onDeviceAdded(result) else listener.onDeviceUpdated(result)
        return result
    }

    open fun stopCleanup() = cleanupTimer.stop()

    // Drops every device not seen within the scan timeout before currentDate
    fun expire(currentDate: Long) {
        val firstDevice = entries.isEmpty()
        // With currentDate 10000 and scanTimeout 3000 the cutoff is 7000, so a device last seen at
        // 6999 is dropped and one at 7000 stays.
        val cutoffDate = currentDate - config.scanTimeout()
        synchronized(entries) {
            entries.entries.removeAll { (_, device) ->
                if (cutoffDate > device.scanInfo().lastSeen()) {
                    if (device.advertisementData().connectionState().isConnected()) {
                        connectedCount -= 1
                        if (connectedCount < 1) {
                            handler.onNoConnectedDevices()
                        }
                    }
                    // Runs under the map lock, so refresh and onDeviceRemoved execute while other
                    // threads wait.
                    val device = refresh(device)
                    listener.onDeviceRemoved(device)
                    true
                } else {
                    false
                }
            }
        }
        // Fires only when this pass takes a non-empty map to empty.
        if (entries.isEmpty() && !firstDevice) handler.onAllDevicesLost()
    }

    fun findByAddress(address: String): T? =
        synchronized(entries) { entries.values.find { it.address().equals(address, ignoreCase = true) } }

    fun devices(): List<T> = sortedByLastSeen()
}
