/*
 * Holds one fixed set of BLE session settings behind the BleTransportConfig and BleFlagsConfig
 * interfaces, and builds advertisement data from some of them. Almost every property is a
 * constant. The string properties are rebuilt from the CharKey values on every read. The signal
 * and power constants live in the companion object, so the advertisement parameters and the
 * overriding properties read the same numbers. No state changes after construction, so calls can
 * come in any order.
 */
package app.ble.gatt

import com.assaabloy.mobilekeys.api.ble.OpeningType
import java.util.UUID

/**
 * The given list is stored as is and returned unchanged as supportedTransportTypes.
 */
class BleSessionConfig(private val supportedTypes: List<Int>) :
    BleTransportConfig, BleFlagsConfig {

    override val maxPayload: Int = 302
    override val advertisedName: String? = null

    /**
     * Each call builds a new AdvertisementData with a fresh random UUID, so two calls never share
     * an identifier; the opening types come from the openingTypes property below.
     */
    fun createAdvertisement(): AdvertisementData {
        val params = BleAdvertisingParams(
            bondMode = 1.toByte(),
            txPower = TX_POWER,
            rssiFloor = RSSI_FLOOR,
            rssiLimit = RSSI_LIMIT,
            rssiThreshold = RSSI_THRESHOLD,
            isConnectable = false,
            powerLevel = false,
            isEncrypted = false,
            secondaryName = null,
            manufacturer = null,
            openingTypes = openingTypes
        )
        return AdvertisementData(UUID.randomUUID(), params, "", 0)
    }

    override fun physicalFlags(): Int = 0
    /**
     * Computed on each read from three characters, each derived by XOR-ing a CharKey value with a
     * fixed mask.
     */
    override val localName: String
        get() = StringDecoder.decodeWithThreeKeys(
            "",
            (CharKeyA.key() xor 0x4199d242).toChar(),
            (CharKeyB.key() xor 0x26bf27c6).toChar(),
            (CharKeyC.key() xor 0x6e682fe4).toChar()
        )
    override val secondaryName = null
    override val isConnectable = true
    override val isEncrypted = false
    override val manufacturer = null
    override fun transportFlags(): Int = 0

    /**
     * PROXIMITY is the only opening type, and createAdvertisement passes this same set into its
     * parameters.
     */
    override val openingTypes = setOf(OpeningType.PROXIMITY)
    override val supportedTransportTypes: List<Int> = supportedTypes

    override val powerLevel = 0
    override val advertiseTimeout = 0

    override val isLegacyMode = false
    override val scanMode = 2
    override val connectionPriority = 0
    override val isBonded = false

    override val txPower = TX_POWER
    override val rssiFloor = RSSI_FLOOR
    override val rssiLimit = RSSI_LIMIT
    override val rssiThreshold = RSSI_THRESHOLD

    /**
     * Like localName, this is rebuilt on each read, here from two key-derived characters.
     */
    override val characteristic: String
        get() = StringDecoder.decodeWithTwoKeys(
            "",
            (CharKeyC.key() xor 0x6e682f5a).toChar(),
            (CharKeyC.key() xor 0x6e682fe6).toChar()
        )
    override val svcUuid: String
        get() = StringDecoder.decodeWithThreeKeys(
            "",
            (CharKeyB.key() xor 0x26bf279b).toChar(),
            (CharKeyA.key() xor 0x4199d234).toChar(),
            (CharKeyC.key() xor 0x6e682fe6).toChar()
        )

    override val apduFragmentTimeout = 100
    override val disconnectionTimeout = 5000
    override val connectionTimeout = 2000
    override val retryCount = 2
    /**
     * Only this delay carries a millisecond unit in its name; the timeouts above are plain
     * integers.
     */
    override val connectionDelayMs = 1000L
    override val apduTimeout = 500

    override fun shouldNegotiateMtu(): Boolean = true
    override val shouldRetry = true

    override fun autoConnect(): Boolean = false

    /**
     * The getter makes a new empty array on each read, so a caller that changes the array affects
     * no one else.
     */
    override val eotPayload: ByteArray
        get() = ByteArray(0)

    /**
     * The floor and the limit are both -65, and the threshold sits lower at -75.
     */
    companion object {
        private const val RSSI_FLOOR = -65
        private const val RSSI_LIMIT = -65
        private const val RSSI_THRESHOLD = -75
        private const val TX_POWER = -39
    }
}
