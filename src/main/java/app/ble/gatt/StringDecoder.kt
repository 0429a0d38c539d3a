package app.ble.gatt

// Stand-ins for the code's own string decoders. The code hides its own strings behind these calls;
// they decode nothing and hand the encoded text back as it is, so that their callers compile and run.

object StringDecoder {
    @JvmStatic fun decode(encoded: String, vararg keys: Char): String = encoded
    @JvmStatic fun decode2(encoded: String, vararg keys: Char): String = encoded
    @JvmStatic fun decode3(encoded: String, vararg keys: Char): String = encoded
    @JvmStatic fun decodeA(encoded: String, vararg keys: Char): String = encoded
    @JvmStatic fun decodeB(encoded: String, vararg keys: Char): String = encoded
    @JvmStatic fun decodePair(encoded: String, vararg keys: Char): String = encoded
    @JvmStatic fun decodeTriple(encoded: String, vararg keys: Char): String = encoded
    @JvmStatic fun decodeTwoKeys(encoded: String, vararg keys: Char): String = encoded
    @JvmStatic fun decodeThreeKeys(encoded: String, vararg keys: Char): String = encoded
    @JvmStatic fun decodeWithTwoKeys(encoded: String, vararg keys: Char): String = encoded
    @JvmStatic fun decodeWithThreeKeys(encoded: String, vararg keys: Char): String = encoded
}

object StringCipher {
    @JvmStatic fun decode(encoded: String, vararg keys: Char): String = encoded
}

object StringObfuscator {
    @JvmStatic fun decodeWithTwoKeys(encoded: String, vararg keys: Char): String = encoded
    @JvmStatic fun decodeWithThreeKeys(encoded: String, vararg keys: Char): String = encoded
}

object ObfuscatedStrings {
    @JvmStatic fun decodeWithTwoKeys(encoded: String, vararg keys: Char): String = encoded
    @JvmStatic fun decodeWithThreeKeys(encoded: String, vararg keys: Char): String = encoded
}
