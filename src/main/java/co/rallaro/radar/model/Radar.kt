/*
 * Builds a RadarResult from a BLE scan result. It finds the service data under the radar service
 * UUID and hands it to RadarServiceDataParser.
 */
package co.rallaro.radar.model

import android.os.ParcelUuid
import co.rallaro.radar.data.RadarResult
import co.rallaro.radar.data.ServiceDataConstant.ServiceUUID
import com.polidea.rxandroidble2.scan.ScanResult
import radar.RadarServiceDataParser

class Radar(private val radarResultParser: RadarServiceDataParser) {

    fun parseRadarResult(scanResult: ScanResult): RadarResult? {
        val radarServiceParcelUuid =
            ParcelUuid(ServiceUUID.SERVICE_RADAR.uuid)
        // This is null when the scan record or its UUID list is missing, and both null and false
        // lead to a null result.
        val radarServiceHasData =
            scanResult.scanRecord?.serviceUuids?.contains(radarServiceParcelUuid)
        return if (radarServiceHasData != null && radarServiceHasData) {
            val serviceData =
                scanResult.scanRecord?.getServiceData(radarServiceParcelUuid)
            // Null or empty service data is never passed to the parser.
            if (serviceData != null && serviceData.isNotEmpty()) {
                radarResultParser.parse(serviceData)
            } else {
                null
            }
        } else {
            null
        }
    }
}
