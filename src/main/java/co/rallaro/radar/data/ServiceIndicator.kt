package co.rallaro.radar.data

import java.util.UUID

/**
 * Service data constants of the SDK's BLE advertisements.
 */
object ServiceDataConstant {
    /**
     * Each indicator is a one-byte payload: 1 for radar and 0 for reader.
     */
    enum class ServiceIndicator(val data: ByteArray) {
        SERVICE_RADAR(byteArrayOf(1)),
        SERVICE_READER(byteArrayOf(0))
    }

    /** The service UUIDs whose service data carries an indicator. */
    enum class ServiceUUID(val uuid: UUID) {
        SERVICE_RADAR(UUID.fromString("0000fe25-0000-1000-8000-00805f9b34fb"))
    }
}
