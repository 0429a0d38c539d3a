package app.ble.gatt

/** A [KeyDataCipher] whose keys live in a key store under storage aliases. */
abstract class KeyEncoder : KeyDataCipher() {
    abstract val isBackedByHardware: Boolean

    abstract fun toStorageName(alias: String?): String

    abstract fun clearAll()
}
