/*
 * Parses service data into a RadarResult when its first byte matches the radar signature, and
 * returns null otherwise. Fields sit at fixed byte positions, and each is read only if the array
 * is long enough. Short data therefore yields the leading fields, with null for the rest.
 */
package radar

import co.rallaro.radar.data.RadarResult
import co.rallaro.radar.data.ServiceDataConstant
import app.codec.HexCodec

class RadarServiceDataParser {

    private val radarSignature = ServiceDataConstant.ServiceIndicator.SERVICE_RADAR.data

    /**
     * @return [RadarResult] if the service data starts with the radar signature, null otherwise
     */
    fun parse(serviceData: ByteArray): RadarResult? {
        // Empty input is rejected before byte 0 is sliced, since slicing an empty array would
        // throw.
        if (serviceData.isEmpty() || !serviceData.sliceArray(0..0).contentEquals(radarSignature)) {
            return null
        }

        val signallingFlags = mutableListOf<RadarResult.RadarSignallingFlag>()

        // The layout is byte 1 version, bytes 2–7 time, byte 8 beacon id, byte 9 flags, bytes
        // 10–15 beacon and bytes 16–19 new beacon id. For example, 9 bytes give version, time and
        // beacon id, an empty flag list and null for the two later fields.
        val protocolVersion =
                if (serviceData.size >= 2) {
                    String(HexCodec.toHexChars(serviceData.sliceArray(1..1)))
                } else {
                    null
                }

        val currentTime =
                if (serviceData.size >= 8) {
                    String(HexCodec.toHexChars(serviceData.sliceArray(2..7)))
                } else {
                    null
                }

        val beaconId =
                if (serviceData.size >= 9) {
                    String(HexCodec.toHexChars(serviceData.sliceArray(8..8)))
                } else {
                    null
                }

        if (serviceData.size >= 10) {
            val flag = serviceData[9]
            RadarResult.RadarSignallingFlag.values().forEach {
                // A flag is kept only when all of its mask bits are set; with a byte of 0x05, a
                // mask of 0x04 matches and a mask of 0x02 does not.
                if ((flag.toInt() and it.flag.toInt()) == it.flag.toInt()) {
                    signallingFlags.add(it)
                }
            }
        }

        val beacon =
                if (serviceData.size >= 16) {
                    String(HexCodec.toHexChars(serviceData.sliceArray(10..15)))
                } else {
                    null
                }

        val newBeaconId =
                if (serviceData.size >= 20) {
                    String(HexCodec.toHexChars(serviceData.sliceArray(16..19)))
                } else {
                    null
                }

        return RadarResult(protocolVersion, currentTime, beaconId, signallingFlags.toList(), beacon, newBeaconId)
    }
}
