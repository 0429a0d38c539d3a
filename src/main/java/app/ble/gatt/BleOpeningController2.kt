package app.ble.gatt

import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import callbacks.CallbackResult
import kotlin.jvm.functions.Function0
import logging.Logger
import services.ElevatorCall

// BLE reader opener that takes its collaborators in the constructor and runs the opening flow
// for a trigger action.
internal class BleOpeningController2(
    private val connectionSettings: ReaderSettings,
    private val scanCallbackHandler: ReaderEventHandler,
    private val readerPolicy: ConnectionStateMachine,
    private val scanMonitor: ReaderTimeoutPolicy,
    private val retryPolicy: RetryPolicy,
    private val connectionTimer: ApduTransport,
    private var sessionState: BleSessionRegistry.SessionState,
) : ReaderOpener, BleScanner, ReaderEventSink, SessionObserver, ReaderEventHandler, DeviceListener,
    ReaderConnectionListener {
    companion object {
        private val LABEL = StringDecoder.decodeWithTwoKeys(
            "",
            (CipherKeys.current() xor 0x26bf2731).toChar(),
            (CipherMasks.current() xor 0x6e682fe0).toChar(),
        )
    }

    private var scanStartedAt: Long = 0L
    private var pendingAction: OpeningTriggerAction? = null
    private var sessionReport: BleSessionReport? = null
    private val bleFeature = ElevatorCall.forClass(BleOpeningController2::class.java)!!
    private var isConnecting = false
    lateinit var dependencies: ScanSession
    private var retryCallback: Function0<CallbackResult>? = null

    // Connects to the action's reader when the lease can be taken and the reader may be opened;
    // reports BUSY when the lease is already held.
    private fun
        handleOpeningTrigger(
        action: OpeningTriggerAction,
    ) {
        Logger.builder(
            StringDecoder.decodeWithThreeKeys(
                "",
                (CipherKeys.current() xor 0x26bf270a).toChar(),
                (CipherKeys.current() xor 0x26bf27eb).toChar(),
                (CipherSalts.current() xor 0x13f10fcc).toChar(),
            ),
        ).append(action.action())
            .append(
                StringDecoder.decodeWithThreeKeys(
                    "",
                    (CipherMasks.current() xor 0x6e682f27).toChar(),
                    (CipherSalts.current() xor 0x13f10ff2).toChar(),
                    (0x13f10fcc xor CipherSalts.current()).toChar(),
                ),
            )
            .append(action.openingType())
        if (leaseHolder().tryAcquire(this).not()) {
            onReaderConnectionFailed(
                reader = action.reader(),
                type = action.openingType(),
                status = OpeningStatus.BUSY,
            )
            return
        }
        val reader = action.reader()
        if (canOpen(action.reader()).not()) {
            leaseHolder().release(this)
            return
        }
        if (dependencies.scanConfiguration().connectingToReaderStopsScanning()) {
            dependencies.scanner().stopScan()
        }
        sessionReport = BleSessionReport(action)
        val connectConfig =
            retryPolicy.createConnectionConfig(
                getScanConfiguration().readerConnectionParams,
                this,
                connectionSettings,
                connectionTimer,
            )
        val result = dependencies.connector()
        if (result.connect(reader, connectConfig)) {
            pendingAction = action
            dependencies.connectionTracker().markConnected()
            onReaderConnectionOpened(reader, action.openingType())
        } else {
            abortConnection()
            leaseHolder().release(this)
        }
    }

}
