package app.ble.gatt

import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator

/**
 * A reader in the scan cache whose signal strengths pass through its signal filter before they
 * count; listeners get the plain reader (innerReader) with the filtered values.
 */
class FilteredReader(
    address: String,
    private val deviceName: String,
    data: AdvertisementData,
    private val signalFilter: SignalFilterCreator.SignalFilter,
) : Reader(address, data, null) {

    override fun update(scan: BleScanResult, data: AdvertisementData, rssiSensitivity: Int) {
        val filtered = BleScanResult.create(scan.deviceAddress(), signalFilter.filter(scan.rssi()), scan.scanRecord(), scan.timestamp())
        super.update(filtered, data, rssiSensitivity)
        filtered.recycle()
    }

    fun deviceName(): String = deviceName

    fun innerReader(): Reader {
        val reader = Reader(address(), advertisementData(), networkAddress())
        scanInfo().signalStrength()?.let { reader.scanInfo().update(it, scanInfo().lastSeen(), 0) }
        return reader
    }
}
