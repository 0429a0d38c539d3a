/*
 * Adapts one reader address to the ApduChannel interface, turning connection steps into
 * NetworkConnectionEvent values tagged with that address. getResultSink hands back the EventBus
 * given at construction.
 */
package app.ble.gatt

import com.assaabloy.mobilekeys.api.ReaderConnectionInfoType
import com.assaabloy.mobilekeys.api.network.NetworkConnectionEvent
import com.assaabloy.seos.access.apdu.StatusWord
import org.slf4j.LoggerFactory

internal class ReaderConnection(
    private val readerAddress: String,
    private val session: EventBus
) : ApduChannel {

    private val kClass = LoggerFactory.getLogger(ReaderConnection::class.java)!!

    override fun attach(handle: NfcSessionHandle) {
        handle.activate()
    }

    /**
     * Returns the logger and clears no state.
     */
    override fun reset() = kClass

    override fun getResultSink() = session

    /**
     * nextCommand yields a closed event and currentResponse an opened event, each labelled through
     * describe.
     */
    override fun nextCommand(): NetworkConnectionEvent = NetworkConnectionEvent.connectionClosed(describe())

    override fun currentResponse(): NetworkConnectionEvent = NetworkConnectionEvent.connectionOpened(describe())

    /**
     * The status word is mapped to a ReaderConnectionInfoType before the event is built.
     */
    override fun toResponse(status: StatusWord): NetworkConnectionEvent = NetworkConnectionEvent.connectionInfo(
        describe(),
        ReaderConnectionInfoType.fromStatusWord(status)
    )

    override fun describe(): String = readerAddress
}
