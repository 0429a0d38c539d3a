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
) : ReaderSession {
    private val engine: ApduEngine by lazy(EngineInitializer(this, keys))
    private val sessionHandle: ScanSettings2 = ScanSettings2((keys as DataStoreKeys).seosSession())

    init {
        // Deliver a response that was already pending when the session was created
        sessionContext.currentResponse()?.also { initialResponse ->
            sessionHandle.open()
            sessionContext.resultSink.offer(initialResponse)
        }
    }

    override fun isSessionOpen(): Boolean = engine.isOpen

    override fun process(command: ApduCommand): ApduResult = transceive(command.toBytes())

    fun transceive(command: ByteArray): ApduResult {
        val onError: (StatusWord) -> Unit = ResponseErrorHandler(this)
        return try {
            val response = engine.execute(command)
            val sw = response.statusWord
            if (sw != StatusWord.NO_ERROR)
                onError(sw)
            ApduResult(response.responseBytes)
        } catch (e: Exception) {
            // Answer with FILE_NOT_FOUND and report UNKNOWN when the failure carries no status word
            (e as? SeosApduException)?.statusWord.let { sw ->
                (sw ?: StatusWord.FILE_NOT_FOUND)
                    .toBytes().also {
                        sessionContext.reset()
                        onError(sw ?: StatusWord.UNKNOWN)
                        return ApduResult(it)
                    }
            }
        }
    }

    override fun close() {
        sessionContext.reset()
        engine.close()
        sessionContext.nextCommand()?.let { nextCommand ->
            sessionContext.attach(sessionHandle)
            sessionContext.resultSink.offer(nextCommand)
        }
    }
}
