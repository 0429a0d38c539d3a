package app.ble.gatt

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityEvent
import com.assaabloy.mobilekeys.api.ble.ScanStateEvent
import com.assaabloy.mobilekeys.api.ble.SessionState

// Handles reader connection, session and scan events and passes session reports on.
class BleOpeningController2(
    private val connectionSettings: ReaderSettings,
    private val scanCallbackHandler: ReaderEventHandler
) : ScanCallback2,
    BleScanner,
    ReaderEventSink,
    SessionObserver,
    ReaderEventHandler,
    DeviceListener,
    ReaderConnectionListener {

    private lateinit var sessionReport: BleSessionReport
    private var scanStartedAt: Long = 0L
    private var pendingAction: OpeningTriggerAction? = null
    lateinit var dependencies: ReaderRegistry

    // A session state change ends the session as a failed Bluetooth communication.
    override fun onSessionStateChanged(
        device: CachedDevice?,
        state: SessionState
    ) {
        val deviceId = ReaderNames.describe(device)

        val reader = device as Reader
        val action = pendingAction
        val status = OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED

        onReaderConnectionFailed(reader, action?.openingType(), status)
        sessionReport.onDisconnect(state)
        sessionReport.onClose(status)
        dependencies.scanSettings().attachReport(sessionReport, scanStartedAt)

        val mediatorTask: OpeningTrigger = dependencies.openingTrigger()
        val openingTask: OpeningTriggerAction? = pendingAction
        mediatorTask.sessionFinished(deviceId, status, openingTask?.openingType() ?: null)

        clearSessionReport()
    }

    override fun onFragmentReceived(fragment: ByteArray) {
        sessionReport.fragmentReceived(fragment)
    }

    override fun onReaderUpdated(device: CachedDevice) {
        val event = ReaderVisibilityEvent.readerUpdated(device as Reader)
        dispatchEvent(event)
    }

    override fun onDeviceConnected(
        device: CachedDevice,
        connectionId: Int
    ): Boolean {
        sessionReport.onConnect(connectionId)
        return true
    }

    override fun onScanStopped() {
        scanCallbackHandler.onScanStopped()
    }

    override fun onReadersInRange() {
        dependencies.openingTrigger().readersInRange()
        dependencies.readerConnection().scanForReaders()
        scanCallbackHandler.onReadersInRange()
    }

    override fun onScanStarted() {
        val registry = dependencies

        registry.scanTask().prepare()
        registry.openingTrigger().start()
        
        val eventBus = EventBus.getInstance(registry.context())
        eventBus.post(ScanStateEvent.scanningStarted())
    }

    override fun onScanError(errorCode: Int) {
    }

    fun registerSessionListener() {
        connectionSettings.registerListener(ReaderSessionListener(this))
    }

    fun hasEnhancedTapReader(): Boolean {
        val list = dependencies.scanTask().readers()
        return list.any { it.isEnhancedTapSupported }
    }

    class ReaderRegistry(
        private val filter: DeviceFilter,
        private val context: Context
    )
}
