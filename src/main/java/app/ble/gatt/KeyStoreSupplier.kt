/*
 * Builds a new KeyStore through KeystoreEncryptedStorage on every invocation.
 */
package app.ble.gatt

import java.security.KeyStore

object KeyStoreSupplier : () -> KeyStore {
    override fun invoke(): KeyStore {
        return KeystoreEncryptedStorage.createKeyStore()
    }
}
