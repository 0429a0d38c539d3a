package app.ble.gatt

import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityEvent
import com.assaabloy.mobilekeys.api.ble.SessionState

internal class BleOpeningController2 : ReaderEventHandler, BleScanner, SessionEventListener,
    ReaderPresenceListener, ScanStateListener, ReaderSessionHost, ReaderConnectionListener {

    private lateinit var sessionReport: BleSessionReport

    lateinit var dependencies: Dependencies

    private val executor: RetryScheduler = RetryScheduler()

    override fun listReaders(): List<Reader> =
        dependencies.provider().readers()

    override fun onReaderConnectionClosed(
        device: Reader?,
        result: OpeningResult
    ) {
        dispatchEvent(
            ReaderEventFactory.createClosedEvent(device, result)
        )
    }

    override fun onReaderConnectionFailed(
        device: Reader?,
        openingType: OpeningType?,
        status: OpeningStatus
    ) {
        dispatchEvent(
            ReaderEventFactory.createFailedEvent(device, openingType, status)
        )
    }

    override fun onReaderConnectionOpened(
        device: Reader?,
        openingType: OpeningType
    ) {
        dispatchEvent(
            ReaderEventFactory.createOpenedEvent(device, openingType)
        )
    }

    override fun open(device: Reader, openingType: OpeningType) {
        if (isOpeningPossible(device))
            executor.execute(ReaderOpeningTask(this, device, openingType))
    }

    override fun openNetwork(
        device: Reader,
        openingType: OpeningType,
        retry: Boolean
    ) {
        executor.execute(
            ReaderNetworkOpeningTask(this, retry, device, openingType)
        )
    }

    override fun onSessionStateChanged(
        device: CachedDevice?,
        state: SessionState
    ) {
        SessionTracker.track(device)
        // These values are evaluated but not used
        StringDecoder.decode(
            "",
            (BetaKey.value() xor 0x13f10ff9).toChar(),
            (GammaKey.value() xor 0x26bf276c).toChar()
        )
        StringDecoder.decode(
            "",
            (DeltaKey.value() xor 0x6e682f0d).toChar(),
            (DeltaKey.value() xor 0x6e682f5c).toChar(),
            (DeltaKey.value() xor 0x6e682fe4).toChar()
        )
        state.name
        sessionReport.onDisconnect(state)
        clearSessionReport()
    }

    override fun onReaderDisappeared(device: CachedDevice) {
        dispatchEvent(ReaderVisibilityEvent.readerDisappeared(device as Reader))
    }
}
