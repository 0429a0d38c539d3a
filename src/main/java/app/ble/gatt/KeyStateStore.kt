/*
 * Works out the state of stored key material from a private SharedPreferences file. If that file
 * holds one entry and lacks another, resolveState passes a keystore-backed cipher, a
 * preferences-backed wrapper and the raw preferences to KeyStoreFactory.saveEncryptedKeys. It then
 * turns the boolean result into READY or MISSING. In every other case it returns EMPTY without
 * calling the factory. StringDecoder builds the file name and both entry keys at runtime from seed
 * values.
 */
package app.ble.gatt

import android.content.Context
import android.content.SharedPreferences
import android.os.Build

import org.slf4j.LoggerFactory

class KeyStateStore(
    private val context: Context,
) : KeyStoreProvider {
    private val classRef = LoggerFactory.getLogger(KeyStateStore::class.java)!!

    override fun resolveState(): KeyStoreProvider.KeyState {
        val preferences = openPreferences(context)
        if (!hasStoredCredentials(preferences)) {
            return KeyStoreProvider.KeyState.EMPTY
        }
        val saved = KeyStoreFactory.saveEncryptedKeys(
            createKeyStore(),
            wrapPreferences(preferences),
            preferences,
        )
        // True from saveEncryptedKeys gives READY and false gives MISSING, so MISSING only comes
        // up after the required entry was found.
        return if (saved) {
            KeyStoreProvider.KeyState.READY
        } else {
            KeyStoreProvider.KeyState.MISSING
        }
    }

    private fun openPreferences(context: Context): SharedPreferences {
        val preferences = context.getSharedPreferences(
            StringDecoder.decodeWithThreeKeys(
                "",
                (FirstKeySeed.value() xor 0x26bf27f4).toChar(),
                (SecondKeySeed.value() xor 0x6e682fdb).toChar(),
                (ThirdKeySeed.value() xor 0x13f10fca).toChar(),
            ),
            Context.MODE_PRIVATE,
        )
        return preferences
    }

    // True when the first key is stored and the second one is not.
    private fun hasStoredCredentials(preferences: SharedPreferences): Boolean {
        // Below API 23 this always reports false, so on older devices resolveState returns EMPTY
        // and never reaches the factory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false
        }
        val requiredKey = StringDecoder.decodeWithTwoKeys(
            "",
            (ThirdKeySeed.value() xor 0x13f10f1d).toChar(),
            (ThirdKeySeed.value() xor 0x13f10fc9).toChar(),
        )
        val excludedKey = StringDecoder.decodeWithThreeKeys(
            "",
            (SecondKeySeed.value() xor 0x6e682ffb).toChar(),
            (SecondKeySeed.value() xor 0x6e682fe0).toChar(),
            (FourthKeySeed.value() xor 0x4199d28f).toChar(),
        )
        // If the required entry is absent, the method returns false at once and never reads the
        // excluded entry.
        if (preferences.getString(requiredKey, null) == null) {
            return false
        }
        return preferences.getString(excludedKey, null) == null
    }

    fun wrapPreferences(preferences: SharedPreferences): KeyDataCipher {
        val storage = SharedPreferencesStorage(preferences)
        return storage
    }

    fun createKeyStore(): KeyDataCipher =
        KeystoreEncryptedStorage(KeyDataHandler(context))
}
