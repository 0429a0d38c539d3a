package app.ble.gatt

// The internal faces of the mobile-keys object (MobileKeysApi.getInstance().mobileKeys) that the
// reader sessions reach it through.

/** Hands out the lease that lets one reader session at a time run. */
interface LeaseHolderProvider {
    fun leaseHolder(): LeaseHolder
}

/** Hands out the listener of NFC sessions. */
interface MigrationListenerProvider {
    fun migrationListener(): NfcSessionListener
}

/** Hands out the listener of Seos sessions. */
interface DataStoreKeys {
    fun seosSession(): NfcSessionListener
}

/** Hands out the bus that session events are posted on. */
interface MobileKeysHandle {
    fun dataStore(): EventBus
}
