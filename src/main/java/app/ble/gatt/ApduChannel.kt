/*
 * Contract for an APDU exchange: it yields commands and responses, maps status words to responses,
 * and exposes a result sink.
 */
package app.ble.gatt

import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.Logger

interface ApduChannel {
    fun currentResponse(): Any?
    fun reset(): Logger
    fun nextCommand(): Any?
    fun toResponse(responseStatusWord: StatusWord): Any? = null
    fun attach(attachment: NfcSessionHandle)
    fun getResultSink(): EventBus
    fun describe(): String?
}
