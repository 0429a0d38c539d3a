/*
 * Bridges raw APDU byte arrays to a Mobile Keys reader session and exposes them through the
 * ReaderChannel interface. openSession must succeed before transmit can work: readBack calls it
 * lazily, and closeSession tears the session down and schedules a readback. transmit parses each
 * command, screens SELECT AID requests through ApduRouter, and forwards other commands to the
 * session. transceive returns only the response bytes and turns SeosApduException into
 * ChannelRuntimeException.
 */
package app.ble.gatt

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.mobilekeys.common.tools.HexUtils
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.SeosApduFactory
import com.assaabloy.seos.access.apdu.StatusWord
import com.assaabloy.seos.access.util.SeosConstants
import java.io.Closeable
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ApduEngine(
    private val mobileKeys: MobileKeys,
    private val source: CommandSource
) : ReaderChannel,
    Closeable {
    /**
     * Null until openSession succeeds and again after closeSession; while it is null, transmit
     * throws with FILE_NOT_FOUND.
     */
    private var session: ReaderSession? = null
    /**
     * Stops openSession from opening a second session, and isReady requires it together with the
     * session's own open state.
     */
    private var opened = false
    private val logger: Logger =
        LoggerFactory.getLogger(ApduEngine::class.java)!!

    /**
     * Keeps the raw response bytes next to the status word, so callers need not parse the trailer
     * again.
     */
    class ApduResponse(
        val bytes: ByteArray,
        val status: StatusWord
    )

    @Throws(SeosApduException::class)
    fun transmit(apdu: ByteArray): ApduResponse {
        StringDecoder.decode(
            "",
            (CharKeyA.seed() xor 0x13F10FC7).toChar(),
            (XorKeyA.seed() xor 0x4199D228).toChar(),
            (XorKeyA.seed() xor 0x4199D288).toChar()
        )
        HexUtils.toHex(apdu)
        val current = session
        /**
         * Without a session nothing can process the command, so this throws instead of returning a
         * status word.
         */
        if (current == null) {
            val b = StringDecoder.decode(
                "", (CharKeyB.seed() xor 0x26BF2758).toChar(), (CharKeyA.seed() xor 0x13F10FCD).toChar()
            )
            throw SeosApduException(
                b,
                StatusWord.FILE_NOT_FOUND
            )
        }
        try {
            val command = ApduCommand.parse(apdu)
            // SELECT AID: select the Seos applet first, then let the router answer for the requested AID
            val response = if (command.isSelectAid) {
                val requested = command.getData()
                // A disallowed AID gets FILE_NOT_FOUND from here, and the session is never
                // touched.
                if (!ApduRouter.isAllowed(requested)) {
                    HexUtils.toHex(requested)
                    val status = StatusWord.FILE_NOT_FOUND
                    return ApduResponse(
                        status.toBytes(),
                        status
                    )
                }
                // The select always targets the Seos applet AID, whatever was requested; the
                // router answers only when that select returns NO_ERROR, and otherwise the
                // session's failing response goes back.
                val selected = current.process(
                    SeosApduFactory.selectAidCommand(
                        SeosConstants.getSeosAppletAid()
                    )
                )
                if (selected.status() == StatusWord.NO_ERROR) {
                    ApduRouter.route(requested)
                } else {
                    selected
                }
            } else {
                current.process(command)
            }
            StringDecoder.decode(
                "", (CharKeyB.seed() xor 0x26BF2713).toChar(), (XorKeyA.seed() xor 0x4199D28C).toChar()
            )
            response.toHexString()
            return ApduResponse(
                response.toBytes(),
                response.status()
            )
        } catch (ex: RuntimeException) {
            HexUtils.toHex(apdu)
            // If mobileKeys is not a MobileKeysHandle, this cast throws ClassCastException, which
            // escapes the handler.
            val mkDataStore = (mobileKeys as MobileKeysHandle).dataStore()
            mkDataStore.post(ReaderErrorEvent(source, ex))
            val status = StatusWord.WRONG_LENGTH
            return ApduResponse(status.toBytes(), status)
        }
    }

    fun requestReadback() {
        mobileKeys.scheduleReadback()
    }

    /**
     * With no session the close call is skipped, but the flag is still cleared and a readback is
     * still scheduled.
     */
    fun closeSession() {
        session?.close()
        session = null
        opened = false
        mobileKeys.scheduleReadback()
    }

    override fun close() {
        closeSession()
    }

    @Throws(SeosApduException::class)
    fun openSession() {
        // Returns early once opened, so repeated calls keep the existing session.
        if (opened) return
        try {
            session = mobileKeys.openReaderSession()
            opened = true
        } catch (ex: MobileKeysException) {
            val a = StringDecoder.decode(
                "", (XorKeyA.seed() xor 0x4199D2A2).toChar(), (CharKeyD.seed() xor 0x6E682FE3).toChar()
            )
            // Both failure kinds are wrapped with StatusWord.UNKNOWN and keep the original cause.
            throw SeosApduException(a, ex, StatusWord.UNKNOWN)
        } catch (ex: RuntimeException) {
            val a = StringDecoder.decode(
                "",
                (CharKeyA.seed() xor 0x13F10FB3).toChar(),
                (CharKeyB.seed() xor 0x26BF275D).toChar(),
                (CharKeyA.seed() xor 0x13F10FCE).toChar()
            )
            throw SeosApduException(a, ex, StatusWord.UNKNOWN)
        }
    }

    override fun getAtr(): String? {
        return null
    }

    override fun getMaxLength(): Int {
        return 0
    }

    override fun isSessionOpen(): Boolean {
        return session?.isSessionOpen ?: false
    }

    /**
     * The copy shares mobileKeys and source but starts with no session, so it must be opened
     * separately.
     */
    override fun duplicate(): ReaderChannel {
        return ApduEngine(
            mobileKeys,
            source
        )
    }

    override fun isReady(): Boolean {
        // A session closed underneath reads as not ready even while opened is still true.
        return isSessionOpen() && opened
    }

    /**
     * Opens the session lazily and returns null when that works; a failure becomes an unchecked
     * ChannelRuntimeException that carries only the message.
     */
    override fun readBack(): ByteArray? {
        try {
            openSession()
        } catch (ex: SeosApduException) {
            throw ChannelRuntimeException(ex.message)
        }
        return null
    }

    /**
     * Error status words come back as ordinary bytes; only exceptions thrown by transmit become
     * ChannelRuntimeException.
     */
    override fun transceive(command: ByteArray): ByteArray {
        try {
            val response = transmit(command)
            return response.bytes
        } catch (ex: SeosApduException) {
            throw ChannelRuntimeException(ex.message)
        }
    }
}
