package app.ble.gatt

import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.ScanStateEvent
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator

// This file shows part 4 of 9 of the BLE opening controller class; the other parts
// hold the rest of it. This part covers scan timeouts, stopping the scan, session
// fragments and the mobile-keys lookup.
// Used here, declared in other parts:
//   private fun clearSessionReport()
//   override fun onReaderConnectionFailed(reader: Reader?, type: OpeningType?, status: OpeningStatus)
//   class ScanSession
//   fun mediator(): OpeningTriggerMediator
//   fun connectionHandle(): ReaderConnectionHandle
//   fun scanTask(): ScanTask
//   fun context(): Context
//   fun connectionResult(): ConnectionResult
class BleOpeningController : ScanCallback, BleScanner,
    ReaderEventSink, ReaderConnectionListener, ReaderEventHandler, SessionObserver, DeviceListener {

    lateinit var dependencies: ScanSession
    private val operationQueue: OperationQueue
    private val scanCallbackHandler: ScanCallback
    private var pendingAction: OpeningTriggerAction? = null
    private lateinit var sessionReport: BleSessionReport

    override fun onScanTimeout(target: ScanTarget, timeoutMs: Long) {
        sessionReport.onTimeout(target)
        dependencies.connectionResult().disconnectGatt()
        dependencies.connectionResult().closeAndReset()
        onReaderConnectionFailed(
            pendingAction?.reader(),
            pendingAction?.openingType(),
            OpeningStatus.TIMED_OUT
        )
        clearSessionReport()
    }

    fun createScanTask(
        config: ScanConfiguration,
        executor: Executor2,
        filterCreator: SignalFilterCreator
    ): ScanTask = ScanTask(
        config, executor, this,
        this, filterCreator
    )


    override fun onNoReaders() {
        dependencies.mediator().noReadersInRange()
        dependencies.connectionHandle().onNoReaders()
        scanCallbackHandler.onNoReaders()
    }

    override fun onScanStopped() {
        dependencies.scanTask().cancelScan()
        dependencies.mediator().stop()
        EventBus.getInstance(dependencies.context()).post(ScanStateEvent.scanningStopped())
    }

    override fun onFragment(bytes: ByteArray) {
        sessionReport.sendingFragment(bytes)
    }


    override fun onIdle() {
    }

    fun enqueueOperation() {
        operationQueue.enqueue(ControllerOperation(this))
    }

    // ── Mobile keys ───────────────────────────────────────────────────────────

    fun loadMobileKeys(): MobileKeys {
        val mobileKeysApi = MobileKeysApi.getInstance()
        return mobileKeysApi.mobileKeys
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    fun isSessionActive(): Boolean =
        dependencies.connectionHandle().isConnected()

}
