/*
 * Chooses a BLE flags mode by testing the running device's lowercased manufacturer, model and
 * product against a set of predicates. The values are read from Build once in the companion object
 * and shared by every instance, and evaluate returns DEVICE_SPECIFIC on the first matching
 * predicate, DEFAULT otherwise.
 */
package app.ble.gatt

import android.os.Build
import org.slf4j.LoggerFactory

/**
 * The default set holds one predicate, which needs both manufacturer and product to equal strings
 * built at run time and ignores the model.
 */
class DeviceFilter(
    val matchers: Set<(manufacturer: String, model: String, product: String) -> Boolean> = setOf(
        { manufacturer, _, product ->
            manufacturer == StringObfuscator.decodeWithThreeKeys(
                "",
                (XorKey13f1.value() xor 0x13f10f8f).toChar(),
                (XorKey26bf.value() xor 0x26bf27ee).toChar(),
                (XorKey4199.value() xor 0x4199d28e).toChar()
            ) &&
                    product == StringObfuscator.decodeWithTwoKeys(
                "",
                (XorKey6e68.value() xor 0x6e682fed).toChar(),
                (XorKey6e68.value() xor 0x6e682fe0).toChar()
            )
        }
    )
) {
    private val logger = LoggerFactory.getLogger(DeviceFilter::class.java)

    companion object {
        // Used when Build reports no value for a field
        private val fallback = StringObfuscator.decodeWithThreeKeys(
            "",
            (XorKey26bf.value() xor 0x26bf271c).toChar(),
            (XorKey26bf.value() xor 0x26bf27d4).toChar(),
            (XorKey6e68.value() xor 0x6e682fe0).toChar()
        )
        // Because these are lowercased, a matcher comparing with == against a mixed-case string
        // can never match.
        private val manufacturer = Build.MANUFACTURER?.lowercase() ?: fallback
        private val product = Build.PRODUCT?.lowercase() ?: fallback
        private val model = Build.MODEL?.lowercase() ?: fallback
    }

    // An empty matcher set gives DEFAULT, and no matcher after the first hit is called.
    fun evaluate(): BleFlagsConfig.Mode {
        matchers.forEach {
            if (it(manufacturer, model, product)) {
                return BleFlagsConfig.Mode.DEVICE_SPECIFIC
            }
        }

        return BleFlagsConfig.Mode.DEFAULT
    }
}
