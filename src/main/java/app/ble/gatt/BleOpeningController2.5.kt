package app.ble.gatt

import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener

// Handles incoming scan events, the end-of-transmission data from the reader, and the opening
// result that follows.
class BleOpeningController2 : ScanCallback2, BleScanner, GattConnectionCallback, GattDataCallback,
    OpeningSessionListener, ReaderScanListener, ReaderConnectionListener {

    private var scanStartedAt: Long = 0L
    private lateinit var sessionReport: BleSessionReport
    private var pendingAction: OpeningTriggerAction? = null
    lateinit var dependencies: ScanSession

    override fun onScanResult(result: ScanResult) {
        if (dependencies.connectionHandle().isConnected) return
        if (dependencies.isScanActive() || !BleSupportHelper.isBleEnabled(dependencies.context())) return
        val active = dependencies.connectionResult().isActive
        val reader = dependencies.scanTask().findReader(result)
        if (!active) {
            val start = dependencies.mediator().onScanReceivedInternal(dependencies.context(), reader)
            val outcome = start.sessionCopy
            val action = start.action
            if (outcome.containsOutcome(ScanOutcome.OPENED, ScanOutcome.RETRY)) {
                val openingType = action.openingType()
                openNetwork(reader, openingType, outcome == ScanOutcome.RETRY)
            } else if (outcome == ScanOutcome.FAILED) {
                if (isReaderBusy(reader)) {
                    dependencies.mediator().sessionFinished(
                        action.readerAddress,
                        OpeningStatus.BUSY,
                        action.openingType(),
                    )
                } else {
                    retryOpening(action)
                }
            }
        }
    }

    fun keyDataHandler(): KeyDataHandler {
        return (mobileKeys() as DataStoreKeys).loadKeyData()
    }

    override fun onDataReceived(data: ByteArray) {
        val eot = EotResponse(data)
        sessionReport.onEotReceived(eot)
        dependencies.connectionResult().disconnectGatt()
        dependencies.scanSettings().applyReport(sessionReport, scanStartedAt)
        dependencies.mediator().sessionFinished(
            pendingAction?.readerAddress,
            sessionReport.openingStatus,
            pendingAction?.openingType(),
        )
        if (eot.status == OpeningStatus.SUCCESS) {
            onReaderConnectionClosed(
                pendingAction?.reader(),
                OpeningResult(eot.status, eot.resultCode, pendingAction?.openingType()),
            )
        } else {
            onReaderConnectionFailed(
                pendingAction?.reader(),
                pendingAction?.openingType(),
                eot.status,
            )
        }
    }
}
