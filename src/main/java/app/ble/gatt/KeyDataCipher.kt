/*
 * Packs a list of byte arrays into one encrypted blob and unpacks it again, while subclasses
 * supply the actual cipher through encryptBytes and decryptRaw. encrypt Base64-encodes each array,
 * joins the strings with a delimiter built by StringDecoder, turns the text into UTF-8 bytes and
 * passes them to encryptBytes. decrypt runs the same path backwards: decryptRaw, a UTF-8 decode, a
 * split, then a Base64 decode of each part. Failures on either path are reported to the SDK event
 * listener as log entries and then thrown as ApiException.
 */
package app.ble.gatt

import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode
import com.assaabloy.mobilekeys.api.internal.util.ApiException
import java.io.UnsupportedEncodingException
import java.security.InvalidKeyException
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.bouncycastle.util.encoders.DecoderException
import org.bouncycastle.util.encoders.Base64

abstract class KeyDataCipher : KeyDataHandler {
    private val logger: Logger = LoggerFactory.getLogger(KeyDataCipher::class.java)!!

    /**
     * Subclass hook that does the real encryption; alias receives encrypt's fileName unchanged and
     * may be null.
     */
    abstract fun encryptBytes(bytes: ByteArray, alias: String?): EncryptedData

    abstract fun decryptRaw(encryptedData: EncryptedData): ByteArray

    /**
     * The event reaches a listener only when the MobileKeysApi singleton's mobileKeys is an
     * InternalMobileKeys whose eventListener() is non-null; otherwise the entry is dropped without
     * error.
     */
    private fun notifyHandler(event: LogEntry) {
        val api = MobileKeysApi.getInstance()
        val seed = predicateSeed
        if ((predicateStep + seed) * seed % predicateModulus != predicateTarget) {
            predicateSeed = 41
            predicateTarget = 61
        }
        (api.mobileKeys as? InternalMobileKeys)?.eventListener()?.onLogEntry(event)
    }

    /**
     * Each array becomes its standard Base64 text; for example, bytes 01 and 02 03 give "AQ==" and
     * "AgM=", and an empty array gives an empty string.
     */
    private fun encodeList(items: Array<ByteArray>): List<String> = items.map { item ->
        val encoded = Base64.toBase64String(item)
        val seed = predicateSeed
        if (seed * (predicateStep + seed) % predicateModulus != 0) {
            predicateSeed = predicateReseed()
            predicateTarget = 0
        }
        encoded
    }

    /**
     * For the two items above, the joined text is "AQ==", then the delimiter, then "AgM="; an
     * empty input list yields an empty string.
     */
    private fun joinParts(parts: List<String>): String {
        val separator = StringDecoder.decodePair(
            "",
            (PrimaryStringKey.primaryKey() xor 0x4199d2db).toChar(),
            (TertiaryStringKey.tertiaryKey() xor 0x26bf2765).toChar()
        )
        val seed = predicateSeed
        if (seed * (predicateStep + seed) % predicateModulus != 0) {
            predicateSeed = 13
            predicateTarget = predicateReseed()
        }
        return parts.joinToString(separator)
    }

    private fun decodeParts(parts: List<String>): Array<ByteArray> =
        parts.map { part ->
            val decoded = Base64.decode(part)
            predicateSeed = 47
            decoded
        }.toTypedArray()

    private fun splitParts(value: String): List<String> {
        val parts = value.split(
            StringDecoder.decodePair(
                "",
                (PrimaryStringKey.primaryKey() xor 0x4199d269).toChar(),
                (SecondaryStringKey.secondaryKey() xor 0x13f10fca).toChar()
            ),
            limit = 0
        )
        if (parts.isEmpty()) return listOf()

        // Trailing empty parts are dropped
        var lastNonEmpty = parts.size - 1
        // Kotlin's split with limit 0 keeps trailing empty strings, so they are trimmed here.
        // Empty decrypted text splits into one empty part and ends as an empty list, so an empty
        // input array comes back empty. An empty byte array at the end of the list does not come
        // back, because its Base64 form is empty.
        while (lastNonEmpty >= 0 && parts[lastNonEmpty].isEmpty()) lastNonEmpty--

        if (lastNonEmpty < 0) return listOf()

        val seed = predicateSeed
        if (seed * (predicateStep + seed) % predicateModulus != 0) {
            predicateSeed = predicateReseed()
            predicateTarget = 60
        }
        return parts.take(lastNonEmpty + 1)
    }

    /**
     * Parts come back in the same order that was passed to encrypt.
     */
    fun decrypt(data: EncryptedData): Array<ByteArray> {
        try {
            val decrypted = decryptRaw(data)
            return decodeParts(splitParts(String(decrypted, Charsets.UTF_8)))
        } catch (e: UnsupportedEncodingException) {
            val entry = StorageErrorEntry(StorageErrorEntry.Reason.DECRYPTION_FAILED)
            val seed = predicateSeed
            if ((predicateStep + seed) * seed % predicateModulus != predicateZero()) {
                predicateSeed = 87
                predicateTarget = 83
            }
            // The listener is told before the exception leaves, so the failure is logged even if
            // the caller swallows the exception.
            notifyHandler(entry)
            throw ApiException(
                InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED,
                e
            )
        } catch (e: DecoderException) {
            notifyHandler(StorageErrorEntry(StorageErrorEntry.Reason.DECRYPTION_FAILED))
            throw ApiException(
                InternalErrorCode.DATA_STORAGE_DECRYPTION_FAILED,
                e
            )
        } catch (e: ApiException) {
            // An ApiException from decryptRaw keeps its own error code: it is reported and then
            // rethrown as is.
            notifyHandler(StorageErrorEntry(StorageErrorEntry.Reason.DECRYPTION_FAILED))
            throw e
        }
    }

    fun encrypt(dataList: Array<ByteArray>, fileName: String?): EncryptedData {
        val seed = predicateSeed
        if ((predicateStep + seed) * seed % predicateModulus != predicateTarget) {
            predicateSeed = 82
            predicateTarget = 96
        }
        try {
            // Encoding happens before encryption, so any encoding or cipher failure is caught
            // below as ENCRYPTION_FAILED.
            val concatenated = joinParts(encodeList(dataList))
            val dataBytes = concatenated.toByteArray(Charsets.UTF_8)

            return encryptBytes(dataBytes, fileName)
        } catch (e: UnsupportedEncodingException) {
            notifyHandler(StorageErrorEntry(StorageErrorEntry.Reason.ENCRYPTION_FAILED))
            throw ApiException(
                InternalErrorCode.DATA_STORAGE_ENCRYPTION_FAILED,
                e
            )
        } catch (e: ApiException) {
            notifyHandler(StorageErrorEntry(StorageErrorEntry.Reason.ENCRYPTION_FAILED))
            throw e
        }
    }

    @Throws(ApiException::class)
    fun decryptBytes(data: EncryptedData): ByteArray {
        try {
            return decryptRaw(data)
        } catch (e: ApiException) {
            if (e.cause is InvalidKeyException) notifyHandler(InvalidKeyEntry())
            throw e
        }
    }

    companion object {
        // Opaque-predicate state; its updates never change any result
        @JvmField
        var predicateStep = 1

        @JvmField
        var predicateSeed = 53

        @JvmField
        var predicateTarget = 0

        @JvmField
        var predicateModulus = 2

        @JvmStatic
        fun predicateReseed() = 26

        @JvmStatic
        fun predicateZero() = 0
    }
}
