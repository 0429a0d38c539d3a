/*
 * Configures a PinnedHttpClient to pin either the default environments from NetworkDefaults or a
 * single Environment supplied by the caller, optionally with explicit timeouts.
 */
package app.ble.gatt

import com.assaabloy.mobilekeys.api.tsm.Environment
import org.slf4j.LoggerFactory

class MobileKeysClient : PinnedHttpClient {

    private val kClass = LoggerFactory.getLogger(MobileKeysClient::class.java)!!

    constructor() : super(NetworkDefaults.defaultEnvironments)

    /**
     * Timeouts pass through unchanged and plain-text traffic is switched off here; the other
     * constructors leave that setting to the superclass default.
     */
    constructor(connectTimeout: Int, readTimeout: Int, writeTimeout: Int) : super(
        pinning = NetworkDefaults.defaultEnvironments,
        connectTimeout = connectTimeout,
        readTimeout = readTimeout,
        writeTimeout = writeTimeout,
        enablePlainText = false
    )

    /**
     * Only the given Environment is pinned; the three getters below are called but their results
     * are discarded.
     */
    constructor(pinning: Environment) : super(listOf(pinning)) {
        pinning.displayName()
        pinning.url()
        pinning.publicKey()
    }

    companion object {
        @JvmField
        val textConstant: String = StringDecoder.decode3("", (CharKeyD.key1() xor 0x6e682fa9).toChar(), (CharKeyB.key2() xor 0x26bf27ab).toChar(), (XorKeyA.key3() xor 0x4199d289).toChar())
    }
}
