/*
 * Builds a KEY_A BaseKey that carries a pair of the decoded KEY string and the caller's keyCount.
 */
package app.ble.gatt


/**
 * Companion initialization, including the init block, finishes before any instance is built, so
 * this pair holds the reassigned key.
 */
class SeosKeyHolder(keyCount: Int) : BaseKey(Expirable.Type.KEY_A, Pair(KEY, keyCount)) {

    companion object {
        // Obfuscated constant, decoded at class load and then decoded again with other keys
        private var key: String = StringDecoder.decodeWithTwoKeys(
            "",
            (XorKeyPrimary.value() xor 0x13f10f20).toChar(),
            (XorKeySecondary.value() xor 0x4199d288).toChar()
        )

        init {
            // Overwrites the initializer's value; only this second decoding is visible through
            // KEY.
            key = StringDecoder.decodeWithTwoKeys(
                "",
                (XorKeySecondary.value() xor 0x4199d283).toChar(),
                (XorKeyPrimary.value() xor 0x13f10fcd).toChar()
            )
        }

        @JvmStatic
        val KEY: String
            get() = key
    }
}
