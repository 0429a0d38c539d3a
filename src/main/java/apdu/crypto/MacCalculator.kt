/*
 * Computes an AES-CMAC tag: each call builds a fresh BouncyCastle CMac, keys it with the key's
 * encoded bytes, feeds in all the data and returns the finished tag.
 */
package apdu.crypto

import javax.crypto.SecretKey
import org.bouncycastle.crypto.engines.AESEngine
import org.bouncycastle.crypto.macs.CMac
import org.bouncycastle.crypto.params.KeyParameter

/**
 * AES-CMAC (16 bytes) under the given key.
 */
class MacCalculator(private val key: SecretKey) {

    fun calculate(data: ByteArray): ByteArray {
        val mac = CMac(AESEngine.newInstance())
        mac.init(KeyParameter(key.encoded))
        mac.update(data, 0, data.size)
        return ByteArray(mac.macSize).also { mac.doFinal(it, 0) }
    }
}
