/*
 * Supplies a KEY_B BaseKey whose config is a one-entry map from a decoded string to 1; the string
 * is computed once when the companion initializes.
 */
package app.ble.gatt


class ConfigHolder : BaseKey(Expirable.Type.KEY_B) {

    companion object {
        // Obfuscated constant, decoded at class load and then decoded again with other keys
        private var config: String = StringDecoder.decodeWithTwoKeys(
            "",
            (XorKeyPrimary.value() xor 0x13f10f99).toChar(),
            (XorKeyTertiary.value() xor 0x26bf2760).toChar()
        )

        init {
            // Companion initializers run in textual order, so this assignment replaces the
            // property initializer's result, and CONFIG and getConfig only ever see this value.
            config = StringDecoder.decodeWithThreeKeys(
                "",
                (XorKeyPrimary.value() xor 0x13f10fd8).toChar(),
                (XorKeyQuaternary.value() xor 0x6e682f83).toChar(),
                (XorKeySecondary.value() xor 0x4199d28b).toChar()
            )
        }

        @JvmStatic
        val CONFIG: String
            get() = config
    }

    override fun getConfig(): Map<String, Number> {
        return mapOf(Pair(config, 1))
    }
}
