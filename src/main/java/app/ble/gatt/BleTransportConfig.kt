package app.ble.gatt

import com.assaabloy.mobilekeys.api.ble.OpeningType

/** What a BLE session with a reader is set up with: advertising, signal limits, GATT names and timeouts. */
interface BleTransportConfig {
    val maxPayload: Int
    val advertisedName: String?
    val localName: String
    val secondaryName: String?
    val isConnectable: Boolean
    val isEncrypted: Boolean
    val manufacturer: String?
    val openingTypes: Set<OpeningType>
    val supportedTransportTypes: List<Int>
    val powerLevel: Int
    val advertiseTimeout: Int
    val isLegacyMode: Boolean
    val scanMode: Int
    val isBonded: Boolean
    val txPower: Int
    val rssiFloor: Int
    val rssiLimit: Int
    val rssiThreshold: Int
    val characteristic: String
    val svcUuid: String
    val apduFragmentTimeout: Int
    val disconnectionTimeout: Int
    val connectionTimeout: Int
    val retryCount: Int
    val connectionDelayMs: Long
    val apduTimeout: Int
    val shouldRetry: Boolean
    val eotPayload: ByteArray
}

/** The values a phone advertises to readers in peripheral mode. */
data class BleAdvertisingParams(
    val bondMode: Byte,
    val txPower: Int,
    val rssiFloor: Int,
    val rssiLimit: Int,
    val rssiThreshold: Int,
    val isConnectable: Boolean,
    val powerLevel: Boolean,
    val isEncrypted: Boolean,
    val secondaryName: String?,
    val manufacturer: String?,
    val openingTypes: Set<OpeningType>,
)

/**
 * An advertisement: the advertiser's id, its parameters (known for the phone's own), its local
 * name, its flags (bit 0: the reader holds a connection;
 * bit 1: the reader supports enhanced tap) and the vendor data it carries.
 */
class AdvertisementData(
    val id: java.util.UUID,
    val params: BleAdvertisingParams?,
    val localName: String,
    val flags: Int,
    val vendorData: ByteArray = ByteArray(0),
) {
    /** The advertised device name. */
    fun device(): String = localName

    fun connectionState(): AdvertisedConnectionState =
        if (flags and 1 != 0) AdvertisedConnectionState.CONNECTED else AdvertisedConnectionState.DISCONNECTED
}

enum class AdvertisedConnectionState {
    CONNECTED,
    DISCONNECTED;

    fun isConnected(): Boolean = this == CONNECTED
}
