package app.ble.gatt

/** The aliases that the stored keys go under. */
object StorageAliases {
    enum class KeyAliases {
        DEFAULT;

        val storageAlias: KeyAliases
            get() = this

        companion object {
            @JvmStatic
            fun fromString(alias: String?, fallback: KeyAliases): KeyAliases =
                values().firstOrNull { it.name == alias } ?: fallback
        }
    }
}
