/*
 * Holds the fields parsed from a radar advertisement and checks them against a full roaming id.
 */
package co.rallaro.radar.data

data class RadarResult(
    val txPower: String?,
    val partialDeviceId: String?,
    val version: String?,
    val flags: List<RadarSignallingFlag>,
    val address: String?,
    val partialRoamingId: String?
) {

    /**
     * Compares the tail of roamingId with partialRoamingId. For example, "ABCD" against "CD" takes
     * substring(2) = "CD" and returns true. A null partialRoamingId gives false.
     */
    fun matchesPartialRoamingId(roamingId: String): Boolean {
        var matches = false
        if (this.partialRoamingId != null) {
            if (roamingId.substring(roamingId.length - partialRoamingId.length) == this.partialRoamingId) {
                matches = true
            }
        }
        return matches
    }

    /**
     * Each flag is a distinct single bit, from 1 (bit 0) to 32 (bit 5).
     */
    enum class RadarSignallingFlag(val flag: Int) {
        NO_TOKEN(1 shl 0),
        RECEIPT_AVAILABLE(1 shl 1),
        RECEIPT_EXHAUSTED(1 shl 2),
        RECEIPT_SENT_VIA_WIFI(1 shl 3),
        SUPPORT_READING_ROAMING_ID(1 shl 4),
        LAST_HEALTH_READ_OVER_30MIN(1 shl 5);
    }
}
