package app.ble.gatt

import android.os.SystemClock
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.concurrent.Executor

/** Drops the devices not seen lately: runs the cache's expiry with the time since boot (the scans' clock). */
class ExpiryWatcher(
    private val entries: Map<String, *>,
    private val expire: (Long) -> Unit,
) : Runnable {
    override fun run() {
        if (entries.isNotEmpty()) expire(SystemClock.elapsedRealtime())
    }
}

/** Runs the expiry watcher on the SDK's executor every interval ms until stopped. */
class CleanupTimer(
    private val executor: Executor,
    private val watcher: ExpiryWatcher,
    private val intervalMs: Long,
) {
    private val timer = Timer(true)
    private var task: TimerTask? = null

    init {
        start()
    }

    @Synchronized
    fun start() {
        if (task != null) return
        val next = object : TimerTask() {
            override fun run() = executor.execute(watcher)
        }
        task = next
        timer.schedule(next, intervalMs, intervalMs)
    }

    @Synchronized
    fun stop() {
        task?.cancel()
        task = null
    }

    fun cancel() {
        stop()
        timer.cancel()
    }
}

/**
 * Reads the advertising data of a scan record (AD structures: length, type, data): the local name
 * (types 08 and 09) and the manufacturer data (type FF, company id first); an advertisement with
 * no manufacturer data gets the default vendor data. The first vendor byte after the company id
 * carries the reader's flags.
 */
class VendorDataStore(private val defaultVendorData: ByteArray) {
    fun parse(scanRecord: ByteArray): AdvertisementData {
        var name = ""
        var vendor: ByteArray? = null
        var i = 0
        while (i < scanRecord.size) {
            val length = scanRecord[i].toInt() and 0xFF
            if (length == 0 || i + 1 + length > scanRecord.size) break
            val type = scanRecord[i + 1].toInt() and 0xFF
            val data = scanRecord.copyOfRange(i + 2, i + 1 + length)
            when (type) {
                0x08, 0x09 -> name = String(data, Charsets.UTF_8)
                0xFF -> vendor = if (data.size > 2) data.copyOfRange(2, data.size) else ByteArray(0)
            }
            i += 1 + length
        }
        val vendorData = vendor ?: defaultVendorData
        val flags = if (vendorData.isNotEmpty()) vendorData[0].toInt() and 0xFF else 0
        return AdvertisementData(UUID.nameUUIDFromBytes(scanRecord), null, name, flags, vendorData)
    }
}
