/*
 * Adapts an ApduEngine to the ReaderSession interface: commands go to the engine as raw bytes, and
 * any status other than NO_ERROR is passed to a new ResponseProcessor for each call. If the
 * channel already holds a response at construction, the handle is opened and that response is
 * posted to the result sink. Closing resets the channel, shuts the engine and forwards any queued
 * command.
 */
package app.ble.gatt

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import com.assaabloy.seos.access.apdu.StatusWord

class MobileKeysReaderSession(
    keys: MobileKeys,
    private val sessionContext: ApduChannel,
    private val channel: CommandSource
) : ReaderSession, ApduTransport {
    override fun getChannel(): ApduChannel = sessionContext

    override fun getEngineConfig(): CommandSource = channel

    /**
     * The engine is built on first use, so a session closed before any transmit creates it only to
     * close it.
     */
    private val engine: ApduEngine by lazy(ApduEngineProvider(this, keys))
    /**
     * The keys must be a DataStoreKeys, or construction throws ClassCastException.
     */
    private val sessionHandle: NfcSessionHandle = NfcSessionHandle((keys as DataStoreKeys).seosSession())

    init {
        // Deliver a response that was already pending when the session was created
        sessionContext.currentResponse()?.also { initialResponse ->
            sessionHandle.open()
            sessionContext.getResultSink().post(initialResponse)
        }
    }

    override fun isSessionOpen(): Boolean = engine.isSessionOpen()

    override fun process(command: ApduCommand): ApduResult = transceive(command.toBytes())

    fun transceive(command: ByteArray): ApduResult {
        val onError: (StatusWord) -> Unit? = ResponseProcessor(this)
        return try {
            val response = engine.transmit(command)
            val sw = response.status
            // An error status still yields the full response bytes; the callback only observes it.
            if (sw != StatusWord.NO_ERROR)
                onError(sw)
            ApduResult(response.bytes)
        } catch (e: Exception) {
            // Answer with FILE_NOT_FOUND and report UNKNOWN when the failure carries no status word
            (e as? SeosApduException)?.statusWord.let { sw ->
                (sw ?: StatusWord.FILE_NOT_FOUND)
                    .toBytes().let {
                        // The channel is reset before the error is reported, so the callback sees
                        // a cleared channel.
                        sessionContext.reset()
                        onError(sw ?: StatusWord.UNKNOWN)
                        ApduResult(it)
                    }
            }
        }
    }

    override fun close() {
        sessionContext.reset()
        engine.close()
        // The next command is handed on only after the engine has closed.
        sessionContext.nextCommand()?.let { nextCommand ->
            sessionContext.attach(sessionHandle)
            sessionContext.getResultSink().post(nextCommand)
        }
    }
}

/** The HCE service's session of one reader transaction (MobileKeyHceService.createTransactionSession). */
typealias TransactionSession = MobileKeysReaderSession
