package app.ble.gatt

import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.StatusWord
import com.assaabloy.seos.access.util.SeosConstants

/** Decides which application identifiers a reader may select, and answers the selection. */
object ApduRouter {
    @JvmStatic
    fun isAllowed(aid: ByteArray): Boolean = aid.contentEquals(SeosConstants.getSeosAppletAid())

    @JvmStatic
    fun route(aid: ByteArray): ApduResult = ApduResult(StatusWord.NO_ERROR.toBytes())
}
