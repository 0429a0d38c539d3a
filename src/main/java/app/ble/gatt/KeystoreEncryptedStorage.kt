/*
 * Encrypts and decrypts byte arrays with symmetric keys kept in a process-wide Android keystore
 * and named after KeyAliases values. encryptBytes resolves an alias to a key through getKeyToUse,
 * which loads the key or generates and stores one. encryptValue then runs a fresh cipher in
 * encrypt mode and records the produced IV and alias in EncryptedData. decryptRaw reverses this:
 * it reads the key by the alias saved in the EncryptedData and runs the cipher in decrypt mode
 * with the saved IV. Both directions stream bytes through runCipher in chunks of bufferSize, while
 * clearAll and toStorageName delete keystore entries, after which earlier ciphertext under those
 * names loses its original key.
 */
package app.ble.gatt

import android.annotation.TargetApi
import android.content.SharedPreferences
import android.os.Build
import android.security.keystore.KeyGenParameterSpec

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableKeyException

import javax.crypto.Cipher
import javax.crypto.CipherOutputStream
import javax.crypto.KeyGenerator
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import app.ble.gatt.StorageAliases.KeyAliases

/**
 * Encrypted storage backed by keys generated in the Android keystore (API 23+).
 */
@TargetApi(Build.VERSION_CODES.M)
open class KeystoreEncryptedStorage
constructor(private val preferences: SharedPreferences) : KeyEncoder() {
    // Reported as false unconditionally, whatever the keystore on the device provides.
    override val isBackedByHardware: Boolean
        get() = false

    // Pairs a predicate with a chunk size; bufferSize takes the size of the first spec whose
    // predicate returns true.
    data class ChunkSpec(val factory: () -> Boolean, val size: Int)

    @Throws(NoSuchPaddingException::class, NoSuchAlgorithmException::class)
    open fun createCipher(): Cipher {
        /**
         * Each call returns a new Cipher instance for the fixed transformation, so encryptValue
         * and decryptData never share cipher state between operations.
         */
        return Cipher.getInstance(
            StringDecoder.decodeTriple(
                "",
                (CharMask4199.value() xor 0x4199d20e).toChar(),
                (CharMask6e68.value() xor 0x6e682f69).toChar(),
                (CharMask4199.value() xor 0x4199d288).toChar()
            )
        )
    }

    private val chunkSpecs: List<ChunkSpec> = listOf(ChunkSpec({ true }, size = 2048))
    // With the single spec above, whose predicate returns true, this resolves to 2048; 16384 is
    // used only if no spec matches. It is computed once per instance at construction.
    private val bufferSize: Int = chunkSpecs.firstOrNull { it.factory() }?.size ?: 16384

    override fun toStorageName(alias: String?): String {
        return try {
            // The entry is named by the storageAlias of the resolved KeyAliases value, with
            // KeyAliases.DEFAULT used when fromString does not resolve the alias; the returned
            // string is that entry name.
            val key: String = KeyAliases.fromString(alias, KeyAliases.DEFAULT).storageAlias.name
            // replace any existing key with a freshly generated one
            deleteKey(key)
            // Because the entry was just deleted, this generates and stores a new key, so anything
            // encrypted earlier under this name can no longer be decrypted with its original key.
            getKeyToUse(key)
            key
        } catch (e1: Exception) {
            // Any failure, whether from the keystore or from key generation, surfaces as
            // INTERNAL_ERROR.
            throw ApiException(InternalErrorCode.INTERNAL_ERROR, e1)
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Throws(NoSuchProviderException::class, NoSuchAlgorithmException::class, InvalidAlgorithmParameterException::class)
    open fun generateKey(key: String): Key {
        // The second argument names the provider, so the key is created inside that keystore and
        // stored there under the alias.
        return KeyGenerator.getInstance(
            StringDecoder.decodeTriple(
                "",
                (CharMask4199.value() xor 0x4199d286).toChar(),
                (CharMask6e68.value() xor 0x6e682f10).toChar(),
                (CharMask26bf.value() xor 0x26bf2765).toChar()
            ),
            StringDecoder.decodePair(
                "",
                (CharMask4199.value() xor 0x4199d21b).toChar(),
                (CharMask4199.value() xor 0x4199d28d).toChar()
            )
        ).let {
            // Purpose 3 combines the platform's encrypt (1) and decrypt (2) purpose flags, which
            // the two cipher modes used in this class need; using the key requires no user
            // authentication.
            it.init(
                KeyGenParameterSpec.Builder(key, 3)
                    .setBlockModes(
                        StringDecoder.decodeTriple(
                            "",
                            (CharMask4199.value() xor 0x4199d2e9).toChar(),
                            (CharMask26bf.value() xor 0x26bf27d9).toChar(),
                            (CharMask6e68.value() xor 0x6e682fe7).toChar()
                        )
                    )
                    .setEncryptionPaddings(
                        StringDecoder.decodeTriple(
                            "",
                            (CharMask26bf.value() xor 0x26bf273a).toChar(),
                            (CharMask26bf.value() xor 0x26bf275c).toChar(),
                            (CharMask4199.value() xor 0x4199d28e).toChar()
                        )
                    )
                    .setUserAuthenticationRequired(false)
                    .setRandomizedEncryptionRequired(false)
                    .setKeySize(128).build()
            )
            // Generating also persists the key under the alias, which is how later getKeyToUse
            // calls find it in keyStore.
            it.generateKey()
        }
    }

    open fun containsKey(key: String): Boolean {
        return try {
            // Queries the shared companion keyStore, loading it on first use.
            keyStore.containsAlias(key)
        } catch (e: KeyStoreException) {
            // a keystore failure is reported as a missing key
            false
        }
    }

    open fun deleteKey(key: String) {
        try {
            if (containsKey(key)) {
                // Deletion goes through the same shared keyStore, so it affects every instance of
                // this class.
                keyStore.deleteEntry(key)
            }
        } catch (e: KeyStoreException) {
            // a keystore failure leaves the entry in place
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun decryptData(bytes: ByteArray?, key: Key?, iv: ByteArray?): ByteArray {
        try {
            val cipher = createCipher()
            // Mode 2 is Cipher.DECRYPT_MODE; the IV passed in is the one encryptValue stored in
            // EncryptedData.
            cipher.init(2, key, IvParameterSpec(iv))
            return runCipher(
                cipher,
                bytes
            )
        } catch (e: GeneralSecurityException) {
            // Crypto and stream failures are both reported as DATA_STORAGE_DECRYPTION_FAILED, and
            // decryptRaw wraps this again with the same code.
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        } catch (e: IOException) {
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        }
    }

    @Throws(
        UnrecoverableKeyException::class,
        NoSuchAlgorithmException::class,
        KeyStoreException::class,
        NoSuchProviderException::class,
        InvalidAlgorithmParameterException::class
    )
    open fun getKeyToUse(key: String): Key {
        // No password is passed, because entries here are fetched by alias alone.
        val ketToUse = keyStore.getKey(key, null)
        // if the key is missing or the alias is not stored, generate a new key
        return if (ketToUse == null || !keyStore.containsAlias(key)) generateKey(
            key
        ) else ketToUse
    }

    @Throws(IOException::class)
    private fun runCipher(cipher: Cipher?, bytes: ByteArray?): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // Closing the CipherOutputStream completes the cipher and writes its final output, so the
        // result must be read only after that close.
        val cipherOutputStream = CipherOutputStream(
            byteArrayOutputStream,
            cipher
        )
        val byteArrayInputStream = ByteArrayInputStream(bytes)
        try {
            // Copies the input through the cipher in chunks of bufferSize bytes; for example, 5000
            // bytes become writes of 2048, 2048 and 904.
            byteArrayInputStream.copyTo(
                cipherOutputStream,
                bufferSize
            )
            byteArrayInputStream.close()
            cipherOutputStream.close()
        } catch (e: Throwable) {
            try {
                // Closes the cipher stream on any error and ignores a secondary IOException, so
                // the original exception is the one that propagates.
                cipherOutputStream.close()
            } catch (ignored: IOException) {
            }
            throw e
        }
        // Reached only after both closes succeed, so the array holds the complete cipher output.
        return byteArrayOutputStream.toByteArray()
    }

    override fun clearAll() {
        try {
            // Removes the keystore entry named by each KeyAliases value's own name.
            for (keyAlias in KeyAliases.values()) {
                val name: String = keyAlias.name
                deleteKey(name)
            }
            // One preferences entry is also removed; commit writes synchronously, so the removal
            // is persisted before clearAll returns.
            preferences.edit().remove(
                StringDecoder.decodeTriple(
                    "",
                    (CharMask13f1.value() xor 0x13f10f0e).toChar(),
                    (CharMask6e68.value() xor 0x6e682fcd).toChar(),
                    (CharMask26bf.value() xor 0x26bf2763).toChar()
                )
            )
                .commit()
            return
        } catch (e: Exception) {
            throw ApiException(InternalErrorCode.INTERNAL_ERROR, e)
        }
    }

    override fun encryptBytes(bytes: ByteArray, alias: String?): EncryptedData {
        try {
            // An alias that fromString does not resolve falls back to KeyAliases.DEFAULT, and that
            // value's name serves as both the keystore entry and the alias stored in
            // EncryptedData.
            val keyAlias: KeyAliases = KeyAliases.fromString(alias, KeyAliases.DEFAULT)
            val name = keyAlias.name
            return encryptValue(
                bytes,
                getKeyToUse(name),
                name
            )
        } catch (e: Exception) {
            // Every failure, including the RuntimeException thrown by encryptValue, becomes
            // DATA_STORAGE_ENCRYPTION_FAILED.
            throw ApiException(InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED, e)
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun encryptValue(bytes: ByteArray?, key: Key, alias: String): EncryptedData {
        return try {
            val cipher = createCipher()
            // Mode 1 is Cipher.ENCRYPT_MODE; no IV is supplied, so the cipher provides one, which
            // is read back from cipher.iv after the run and kept with the ciphertext.
            cipher.init(1, key)
            val runCipher = runCipher(cipher, bytes)
            EncryptedData(runCipher, cipher.iv, alias)
        } catch (e: InvalidKeyException) {
            // An invalid key produces a message built from the alias, the key's algorithm and
            // format, and the encoded key length, with a fixed text in place of the length when
            // the key exposes no encoding.
            throw RuntimeException(
                StringDecoder.decodePair(
                    "",
                    (CharMask26bf.value() xor 0x26bf27e0).toChar(),
                    (CharMask4199.value() xor 0x4199d28b).toChar()
                ) + alias +
                        StringDecoder.decodeTriple(
                            "",
                            (CharMask13f1.value() xor 0x13f10f80).toChar(),
                            (CharMask6e68.value() xor 0x6e682f1d).toChar(),
                            (CharMask13f1.value() xor 0x13f10fcb).toChar()
                        ) + key.algorithm +
                        StringDecoder.decodeTriple(
                            "",
                            (CharMask6e68.value() xor 0x6e682f47).toChar(),
                            (CharMask4199.value() xor 0x4199d25c).toChar(),
                            (CharMask26bf.value() xor 0x26bf2760).toChar()
                        ) + key.format +
                        StringDecoder.decodePair(
                            "",
                            (CharMask6e68.value() xor 0x6e682f5a).toChar(),
                            (CharMask4199.value() xor 0x4199d28d).toChar()
                        ) +
                        StringDecoder.decodeTriple(
                            "",
                            (CharMask13f1.value() xor 0x13f10f9c).toChar(),
                            (CharMask26bf.value() xor 0x26bf2706).toChar(),
                            (CharMask26bf.value() xor 0x26bf2764).toChar()
                        ) +
                        (key.encoded?.size?.toString() ?: StringDecoder.decodePair(
                            "",
                            (CharMask4199.value() xor 0x4199d2c3).toChar(),
                            (CharMask6e68.value() xor 0x6e682fe2).toChar()
                        )),
                e
            )
        } catch (e: GeneralSecurityException) {
            // Other crypto failures are wrapped with the original exception kept as the cause.
            throw RuntimeException(e)
        } catch (e: IOException) {
            throw RuntimeException(e)
        }
    }

    private val logger: Logger = LoggerFactory.getLogger(KeystoreEncryptedStorage::class.java)!!

    override fun decryptRaw(encryptedValue: EncryptedData): ByteArray {
        try {
            // The key is looked up by the alias saved with the data; if that entry is missing,
            // getKeyToUse generates a new key, which is not the one the data was encrypted with.
            val key = getKeyToUse(encryptedValue.alias)
            return decryptData(
                encryptedValue.bytes,
                key,
                encryptedValue.iv
            )
        } catch (e: Exception) {
            throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
        }
    }

    companion object {
        private const val KEY_SIZE = 128

        private val label: String = StringDecoder.decodePair(
            "",
            (CharMask4199.value() xor 0x4199d222).toChar(),
            (CharMask26bf.value() xor 0x26bf2763).toChar()
        )

        private val text: String = StringDecoder.decodeTriple(
            "",
            (CharMask26bf.value() xor 0x26bf2753).toChar(),
            (CharMask4199.value() xor 0x4199d202).toChar(),
            (CharMask4199.value() xor 0x4199d28a).toChar()
        )

        /**
         * Held in the companion, so all instances share one keystore that is loaded on first
         * access; an exception from createKeyStore propagates to whichever call made that access.
         */
        private val keyStore: KeyStore by lazy { createKeyStore() }

        internal fun createKeyStore(): KeyStore {
            try {
                return KeyStore.getInstance(
                    StringDecoder.decodeTriple(
                        "",
                        (CharMask26bf.value() xor 0x26bf274d).toChar(),
                        (CharMask13f1.value() xor 0x13f10f85).toChar(),
                        (CharMask13f1.value() xor 0x13f10fc8).toChar()
                    )
                )
                    .let {
                        // A keystore must be loaded before it can be queried; load failures here
                        // are reported as DATA_STORAGE_DECRYPTION_FAILED, whichever operation
                        // triggered the load.
                        it.load(null)
                        it
                    }
            } catch (e: Exception) {
                throw ApiException(InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED, e)
            }
        }
    }
}
