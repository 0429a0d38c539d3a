package co.rallaro.radar.data

/**
 * Each indicator is a one-byte payload: 1 for radar and 0 for reader.
 */
enum class `ServiceDataConstant$ServiceIndicator`(val data: ByteArray) {
    SERVICE_RADAR(byteArrayOf(1)),
    SERVICE_READER(byteArrayOf(0))
}
