package app.ble.gatt

import com.assaabloy.seos.access.apdu.StatusWord
import jx.b_2

interface ApduChannel {
    fun getCurrentResponse(): Any?
    fun reset(): b_2
    fun nextCommand(): Any?
    fun toResponse(responseStatusWord: StatusWord): Any? = null
    fun attach(attachment: NfcSessionHandle)
    fun getResultSink(): EventBus
    fun getDescription(): String?
}
