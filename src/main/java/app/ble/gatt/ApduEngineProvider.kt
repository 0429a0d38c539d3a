package app.ble.gatt

import com.assaabloy.mobilekeys.api.MobileKeys

/**
 * Builds an [ApduEngine] for the transport and starts it before handing it out.
 */
internal class ApduEngineProvider(
    private val transport: ApduTransport,
    private val mobileKeys: MobileKeys,
) : () -> ApduEngine {
    override fun invoke(): ApduEngine {
        return ApduEngine(mobileKeys, transport.getEngineConfig()).also { engine ->
            engine.openSession()
        }
    }
}
