/*
 * Runs BLE reader openings for the scan session held in `dependencies` and `readerListener`, and
 * both must be set before scanning, opening or listing readers. Scan results go to the opening
 * trigger mediator, and its outcome picks a network opening or a BLE opening. Both kinds of
 * opening are queued on one worker and end up in handleOpeningTrigger. That method takes the keys'
 * lease, connects through the session's connector and records `pendingAction` and `sessionReport`.
 * The GATT callbacks end the session, file the report, tell the mediator and post connection
 * events on the event bus. clearSessionReport then drops that state and gives the lease back.
 */
package app.ble.gatt

import android.content.Context
import android.net.Uri
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.R
import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper
import com.assaabloy.mobilekeys.api.ble.NetworkTriggerHelper
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerAction
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityEvent
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.ScanStateEvent
import com.assaabloy.mobilekeys.api.ble.SessionState
import com.assaabloy.mobilekeys.api.ble.SignalFilterCreator
import java.util.Locale
import java.util.concurrent.Executor
import kotlin.jvm.functions.Function0
import org.slf4j.LoggerFactory

// BLE reader opener that takes its collaborators in the constructor and runs the opening flow
// for a trigger action.
/**
 * Controls BLE and network scanning workflows for reader discovery and opening.
 *
 * Core implementation of [BleScanner] that drives scanning via
 * BLE, and network triggers.
 */
class BleOpeningController(
    private val connectionSettings: ReaderSettings,
    private val scanCallbackHandler: ReaderEventHandler,
    private val readerPolicy: ConnectionStateMachine,
    private val scanMonitor: ReaderTimeoutPolicy,
    private val retryPolicy: RetryPolicy,
    private val connectionTimer: ApduTransport,
    private var sessionState: BleSessionRegistry.SessionState,
    private val operationQueue: OperationQueue,
) : ReaderOpener, BleScanner, ReaderEventSink, SessionObserver, ReaderEventHandler, DeviceListener,
    ReaderConnectionListener, ScanErrorListener, ScanCallback, SessionEventListener, ReaderPresenceListener,
    ScanStateListener, ReaderSessionHost, GattConnectionCallback, GattDataCallback, OpeningSessionListener,
    ReaderScanListener, CredentialStateChange, NfcSessionHandler, OpeningTriggerEventListener,
    NfcSessionListener, ScanSessionListener {
    companion object {
        private val LABEL = StringDecoder.decodeWithTwoKeys(
            "",
            (CipherKeys.current() xor 0x26bf2731).toChar(),
            (CipherMasks.current() xor 0x6e682fe0).toChar(),
        )
    }

    /** As the background service's reader controller makes it: one worker runs its settings' and its operations' tasks. */
    constructor(
        session: ReaderWorker,
        handler: ReaderEventHandler,
        readerPolicy: ConnectionStateMachine,
        scanMonitor: ReaderTimeoutPolicy,
        retryPolicy: RetryPolicy,
        engine: ApduEngine,
        modeHolder: BleNfcReaderController.ModeHolder,
    ) : this(ReaderSettings(session), handler, readerPolicy, scanMonitor, retryPolicy,
        EngineTransport(engine, CommandSource.DEFAULT), BleSessionRegistry.SessionState(modeHolder.scanTask), OperationQueue(session))

    /** Whether the scan session runs (there is none before a scan has been set up). */
    val isScanning: Boolean
        get() = this::dependencies.isInitialized && dependencies.isScanActive()

    /** Stops the scan and lets go of its readers. */
    fun stopAll() {
        // `dependencies` is lateinit, so without this guard a call made before a scan session
        // exists would throw instead of doing nothing.
        if (!this::dependencies.isInitialized) return
        // Stops the scanner, then stops the reader cache's cleanup and empties the cache, and last
        // stops the mediator.
        dependencies.scanner().stopScan()
        dependencies.scanTask().cancelScan()
        dependencies.mediator().stop()
    }

    /**
     * The time filed next to each finished session's report in the scan session's reports.
     */
    private var scanStartedAt: Long = 0L
    /**
     * Set only after a connect succeeds and cleared by clearSessionReport. The GATT callbacks read
     * it to know which reader and opening type to report. onConnecting and onDisconnected ignore
     * events while it is null.
     */
    private var pendingAction: OpeningTriggerAction? = null
    /**
     * Made fresh for each opening before connecting, so the connect, fragment, EOT and timeout
     * events all go into it. While it is null, the `?.` calls on it do nothing.
     */
    private var sessionReport: BleSessionReport? = null
    private val bleFeature = LoggerFactory.getLogger(BleOpeningController::class.java)!!
    /**
     * Read by startOpening: true schedules a scan and false stops scanning.
     */
    private var isConnecting = false
    /**
     * The scan session that the scan callbacks and openings work on. isScanning and stopAll check
     * it is initialised, but the other members read it directly.
     */
    lateinit var dependencies: ScanSession
    private var retryCallback: Function0<Unit>? = null

    // Connects to the action's reader when the lease can be taken and the reader may be opened;
    // reports BUSY when the lease is already held.
    private fun
        handleOpeningTrigger(
        action: OpeningTriggerAction,
    ) {
        StringBuilder(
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
        // A lease that is already held means another opening is under way. That case is reported
        // as a BUSY failure, and the session is left untouched.
        if (leaseHolder().tryAcquire(this).not()) {
            onReaderConnectionFailed(
                device = action.reader(),
                openingType = action.openingType(),
                status = OpeningStatus.BUSY,
            )
            return
        }
        val reader = action.reader()
        // If a session is already active or Bluetooth is off, the lease is given back so later
        // openings are not refused as BUSY. No event is posted in this case.
        if (canOpen(action.reader()).not()) {
            leaseHolder().release(this)
            return
        }
        // The scan configuration can require scanning to stop while a reader connection is being
        // made.
        if (dependencies.scanConfiguration().connectingToReaderStopsScanning()) {
            dependencies.scanner().stopScan()
        }
        // The report is made before the connect call so that events raised during the connect have
        // a report to land in.
        sessionReport = BleSessionReport(action)
        // The controller itself is passed as the GATT data callback. The reader's fragments and
        // its final short message therefore come back to onFragment, onFragmentReceived and
        // onDataReceived.
        val connectConfig =
            retryPolicy.createConnectionConfig(
                getScanConfiguration().readerConnectionParams,
                this,
                connectionSettings,
                connectionTimer,
            )
        val result = dependencies.connector()
        // On success the lease stays held for the whole session and an OPENED event is posted. On
        // failure the connection is closed, the report is dropped and the lease is released, with
        // no failure event.
        if (result.connect(reader, connectConfig)) {
            pendingAction = action
            dependencies.connectionTracker().markConnected()
            onReaderConnectionOpened(reader, action.openingType())
        } else {
            abortConnection()
            leaseHolder().release(this)
        }
    }


    /** The session that supplies the context, scan configuration and current connection. */
    lateinit var readerListener: ScanSession

    /**
     * A single named worker, so openings run one after another and off the caller's thread.
     */
    private val executor: RetryScheduler = RetryScheduler()

    /**
     * Comes from `readerListener`'s session, so that session must be set before an opening builds
     * its connection config.
     */
    override fun getScanConfiguration(): ScanConfiguration = readerListener.buildScanConfiguration()

    /** Convenience accessor for the lease holder from MobileKeys. */
    private val leaseHolder: LeaseHolder
        get() = (mobileKeys as KeysBackend).leaseHolder

    /** Posts an event to the internal event bus. */
    private fun dispatchEvent(event: Any) {
        // Events go on the event bus of `readerListener`'s context.
        EventBus.getInstance(readerListener.context).post(event)
    }

    /**
     * Opens the lease holder, then either schedules a scan or stops scanning,
     * depending on [isConnecting].
     */
    private fun startOpening() {
        leaseHolder.tryAcquire(this)
        // True queues a scan with an empty callback. False asks the event handler to stop
        // scanning.
        if (isConnecting) scheduleScan() else stopScanning()
    }

    /** Returns `true` if a network-triggered opening can be performed for the given reader. */
    private fun isNetworkOpeningAvailable(reader: Reader): Boolean =
        reader.isNetworkSupported() &&
                NetworkTriggerHelper.isNetworkAvailable(readerListener.context) &&
                (MobileKeysApi.getInstance().readerConnectionController as ReaderConnectionManager)
                    .networkController
                    .openNetworkReaderSynchronous(
                        Uri.parse(
                            readerListener.context.getString(R.string.networkreaderscheme) +
                                    StringDecoder.decode(
                                        "",
                                        (PrimaryStringKey.value() xor 0x4199d2e3).toChar(),
                                        (QuaternaryStringKey.value() xor 0x26bf273d).toChar(),
                                        (PrimaryStringKey.value() xor 0x4199d28d).toChar()
                                    ) + reader.networkAddress()
                        )
                    )

    /**
     * True while no reader session is active, which is the condition open and canOpen require.
     */
    private fun isNotReady(reader: Reader): Boolean = !isReaderReady(reader)

    /** Returns true if the current connection's device is a [Reader] and the connection is active. */
    private fun isReaderReady(reader: Reader): Boolean =
        readerListener.connectionResult.device is Reader &&
                readerListener.connectionResult.isActive

    /**
     * The readers currently held by the scan session's filtered provider.
     */
    override fun listReaders(): List<Reader> =
        dependencies.provider().readers()

    override fun onReaderConnectionClosed(
        device: Reader?,
        result: OpeningResult
    ) {
        // Posted as a CLOSED connection event that carries the result, its status and its opening
        // type.
        dispatchEvent(
            ReaderEventFactory.createClosedEvent(device, result)
        )
    }

    override fun onReaderConnectionFailed(
        device: Reader?,
        openingType: OpeningType?,
        status: OpeningStatus
    ) {
        // Posted as a CLOSED connection event with a status and no result, so a listener tells a
        // failure from a success by the missing result.
        dispatchEvent(
            ReaderEventFactory.createFailedEvent(device, openingType, status)
        )
    }

    override fun onReaderConnectionOpened(
        device: Reader?,
        openingType: OpeningType
    ) {
        // Posted as an OPENED event that has neither a status nor a result.
        dispatchEvent(
            ReaderEventFactory.createOpenedEvent(device, openingType)
        )
    }

    override fun open(device: Reader, openingType: OpeningType) {
        // While a session is active the request is dropped without an event. Otherwise the task
        // calls handleOpeningTrigger on the opening worker, which checks again there.
        if (isOpeningPossible(device))
            executor.execute(ReaderOpeningTask(this, device, openingType))
    }

    override fun openNetwork(
        device: Reader,
        openingType: OpeningType,
        retry: Boolean
    ) {
        // There is no readiness check here. The task shares the opening worker, so network and BLE
        // openings never overlap.
        executor.execute(
            ReaderNetworkOpeningTask(this, retry, device, openingType)
        )
    }

    override fun onReaderDisappeared(device: CachedDevice) {
        // The cache hands over a CachedDevice, and the cast to Reader throws if it is not one.
        dispatchEvent(ReaderVisibilityEvent.readerDisappeared(device as Reader))
    }

    override fun onScanTimeout(target: ScanTarget, timeoutMs: Long) {
        // The report notes the timeout, then the GATT link and the session are closed. A TIMED_OUT
        // failure is posted for the pending reader and type, which are null if nothing was
        // pending. clearSessionReport then releases the lease.
        sessionReport?.onTimeout(target)
        dependencies.connectionResult().disconnectGatt()
        dependencies.connectionResult().closeAndReset()
        onReaderConnectionFailed(
            pendingAction?.reader(),
            pendingAction?.openingType(),
            OpeningStatus.TIMED_OUT
        )
        clearSessionReport()
    }

    /**
     * The controller becomes both the device listener and the event handler of the new task's
     * reader cache. Appearances, changes and the in-range and no-readers events therefore come
     * back to this class.
     */
    fun createScanTask(
        config: ScanConfiguration,
        executor: Executor,
        filterCreator: SignalFilterCreator
    ): ScanTask = ScanTask(
        config, executor, this,
        this, filterCreator
    )


    override fun onNoReaders() {
        // Tells the mediator, the session's connection handle and the outside handler, in that
        // order.
        dependencies.mediator().noReadersInRange()
        dependencies.connectionHandle().onNoReaders()
        scanCallbackHandler.onNoReaders()
    }

    override fun onScanStopped() {
        // Stops the cache's cleanup and empties it, stops the mediator, then posts scanningStopped
        // on the session's event bus.
        dependencies.scanTask().cancelScan()
        dependencies.mediator().stop()
        EventBus.getInstance(dependencies.context()).post(ScanStateEvent.scanningStopped())
    }

    override fun onFragment(bytes: ByteArray) {
        // An outgoing fragment of the phone's answer, taken from the GATT session's queue.
        sessionReport?.sendingFragment(bytes)
    }


    /**
     * Does nothing. It is reached from ControllerOperation, which enqueueOperation queues.
     */
    override fun onIdle() {
    }

    fun enqueueOperation() {
        // Runs on the reader session's worker, after any tasks already queued there.
        operationQueue.enqueue(ControllerOperation(this))
    }

    // ── Mobile keys ───────────────────────────────────────────────────────────

    fun loadMobileKeys(): MobileKeys {
        // Reads the SDK singleton on each call. Every `mobileKeys` access comes through here.
        val mobileKeysApi = MobileKeysApi.getInstance()
        return mobileKeysApi.mobileKeys
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    fun isSessionActive(): Boolean =
        dependencies.connectionHandle().isConnected()


    override fun onScanResult(result: ScanResult) {
        // Results are ignored while connected, once the scan session is marked inactive, or while
        // Bluetooth is off.
        if (dependencies.connectionHandle().isConnected()) return
        if (!dependencies.isScanActive() || !BleSupportHelper.isBleEnabled(dependencies.context())) return
        val active = dependencies.connectionResult().isActive
        // Passes the result through the signal-filtering reader cache, which may also fire appear
        // or update events.
        val reader = dependencies.scanTask().findReader(result)
        // The mediator is only asked for a decision while no connection is active.
        if (!active) {
            val start = dependencies.mediator().onScanReceivedInternal(dependencies.context(), reader)
            val outcome = start.sessionCopy
            val action = start.action
            // OPENED and RETRY both go to the network first. Only RETRY passes retry=true, so with
            // RETRY a failed network attempt falls back to BLE in openOverNetwork.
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
        // Casts the keys to DataStoreKeys. The handler wraps them as a MobileKeysHandle when they
        // are one, and otherwise gets null.
        return (mobileKeys() as DataStoreKeys).loadKeyData()
    }

    override fun onDataReceived(data: ByteArray) {
        // The first byte is read unsigned, so 0x81 gives result code 129. Any non-empty message
        // counts as SUCCESS. An empty one gives -1 and BLUETOOTH_COMMUNICATION_FAILED.
        val eot = EotResponse(data)
        sessionReport?.onEotReceived(eot)
        // The EOT goes into the report first, then the link is dropped, the report is filed and
        // the mediator is told. The report, the action and the lease stay in place here;
        // onStateChanged clears them on CLOSED.
        dependencies.connectionResult().disconnectGatt()
        dependencies.scanSettings().applyReport(sessionReport, scanStartedAt)
        dependencies.mediator().sessionFinished(
            pendingAction?.readerAddress,
            sessionReport?.openingStatus,
            pendingAction?.openingType(),
        )
        // Only a success carries the reader's result code, in a closed event. Any other status is
        // posted as a failure.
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

    override fun onReaderAppeared(device: CachedDevice) {
        // Throws if the cache hands over a device that is not a Reader.
        val mDevice: Reader = device as Reader

        dispatchEvent(ReaderVisibilityEvent.readerAppeared(mDevice))
    }

    override fun onSessionStateChanged(state: SessionState) {
        // CLOSED finishes the report, and every other state is only logged into it. A null report
        // skips both.
        if (state == SessionState.CLOSED) {
            sessionReport?.onClose()
        } else {
            // Logs the state name capitalised, e.g. "Opening"
            sessionReport?.logEvent(
                String.format(
                    ObfuscatedStrings.decodeWithTwoKeys("",
                        (SecondCharKey.seed() xor 0x4199d2e8).toChar(),
                        (FourthCharKey.seed() xor 0x6e682fe7).toChar()),
                    state.name.substring(0, 1).uppercase(Locale.getDefault())
                    + state.name.lowercase(Locale.getDefault()).substring(1).replace(
                        ObfuscatedStrings.decodeWithTwoKeys("",
                            (ThirdCharKey.seed() xor 0x26bf2790).toChar(),
                            (ThirdCharKey.seed() xor 0x26bf2761).toChar()),
                        ObfuscatedStrings.decodeWithThreeKeys("",
                            (FirstCharKey.seed() xor 0x13f10f51).toChar(),
                            (FirstCharKey.seed() xor 0x13f10fb7).toChar(),
                            (0x13f10fcd xor FirstCharKey.seed()).toChar())
                    )
                )
            )
        }
    }

    /**
     * The controller is its own reader connection listener.
     */
    override fun getReaderConnectionListener(): BleOpeningController {
        return this
    }

    fun scheduleScan(onScanRequested: Function0<Unit>) {
        // The reader connection is enabled before the scan action is queued, if the settings do
        // not yet show it connected.
        if (!connectionSettings.isConnected) {
            val dep = dependencies
            dep?.connectionHandle()?.setConnectionEnabled(true)
        }

        // On the settings' worker, the queued ScanAction first stops the scan through the handler
        // and then runs onScanRequested.
        connectionSettings.addListener(ScanAction(this, onScanRequested))
    }

    fun startScan(context: Context, configuration: ScanConfiguration) {
        // The queued action calls onScanStarted only if the scanner's start returns true.
        connectionSettings.addListener(ScanStartAction(this, context, configuration))
    }

    override fun stopScan() {
        // Delegated to the outside event handler.
        scanCallbackHandler.stopScan()
    }

    // A session state change ends the session as a failed Bluetooth communication.
    override fun onSessionStateChanged(
        device: CachedDevice?,
        state: SessionState
    ) {
        // The reader's address, or null when there is no device.
        val deviceId = ReaderNames.describe(device)

        val reader = device as Reader?
        val action = pendingAction
        // Whatever the state, the session ends as a failed Bluetooth communication.
        val status = OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED

        // The order is: failure event, the report's disconnect and close with that status, filing
        // the report, telling the trigger, then clearSessionReport.
        onReaderConnectionFailed(reader, action?.openingType(), status)
        sessionReport?.onDisconnect(state)
        sessionReport?.onClose(status)
        dependencies.scanSettings().attachReport(sessionReport, scanStartedAt)

        val mediatorTask: OpeningTrigger = dependencies.openingTrigger()
        val openingTask: OpeningTriggerAction? = pendingAction
        // The trigger is the same object as the mediator.
        mediatorTask.sessionFinished(deviceId, status, openingTask?.openingType() ?: null)

        clearSessionReport()
    }

    override fun onFragmentReceived(fragment: ByteArray) {
        // A fragment that the reader sent, logged before it is processed.
        sessionReport?.fragmentReceived(fragment)
    }

    override fun onReaderUpdated(device: CachedDevice) {
        // Throws if the device is not a Reader.
        val event = ReaderVisibilityEvent.readerUpdated(device as Reader)
        dispatchEvent(event)
    }

    override fun onDeviceConnected(
        device: CachedDevice,
        connectionId: Int
    ): Boolean {
        // Given the retry count from onConnected as its id. It returns true in every case.
        sessionReport?.onConnect(connectionId)
        return true
    }

    override fun onReadersInRange() {
        // The trigger is told, the reader connection scans for readers, and then the outside
        // handler is told.
        dependencies.openingTrigger().readersInRange()
        dependencies.readerConnection().scanForReaders()
        scanCallbackHandler.onReadersInRange()
    }

    override fun onScanStarted() {
        val registry = dependencies

        // Empties the reader cache, attaches the controller to the mediator and starts the trigger
        // (the same mediator), then posts scanningStarted.
        registry.scanTask().prepare()
        registry.mediator().attach(this)
        registry.openingTrigger().start()
        
        val eventBus = EventBus.getInstance(registry.context())
        eventBus.post(ScanStateEvent.scanningStarted())
    }

    /**
     * Scan errors are not acted on.
     */
    override fun onScanError(errorCode: Int) {
    }

    fun registerSessionListener() {
        // The listener delegates the NFC session calls to this controller. The settings keep it in
        // their list.
        connectionSettings.registerListener(ReaderSessionListener(this))
    }

    fun hasEnhancedTapReader(): Boolean {
        val list = dependencies.scanTask().readers()
        // False when the cache is empty.
        return list.any { it.isEnhancedTapSupported }
    }

    /**
     * Holds a filter and a context and has no members.
     */
    class ReaderRegistry(
        private val filter: DeviceFilter,
        private val context: Context
    )

  // Keeps the filter, context, provider, mediator, session handle, configuration,
  // reader connection, connection result and the enabled flag of one scan together.
    data class ScanSession(
        val filter: DeviceFilter,
        val context: Context,
        val provider: FilteredReaderProvider,
        val mediator: OpeningTriggerMediator,
        val sessionHandle: NfcSessionHandle,
        val configuration: ScanConfiguration,
        val readerConnection: ReaderConnectionHandle,
        val connectionResult: CPCConnectionResult,
        val enabled: Boolean = false,
        val deviceFilter: DeviceFilter,
        val scanTask: ScanTask,
        val scanSettings: BleSessionReports,
        val connectionHandle: ReaderConnectionHandle,
        val connection: ConnectionResult,
        var active: Boolean,
        val scanner: BleScannerBase,
    ) {
        /**
         * ScanSession's accessors return its fields. Several fields are reached by two names.
         */
        fun context(): Context = context

        fun provider(): FilteredReaderProvider = provider

        fun mediator(): OpeningTriggerMediator = mediator

        /** The app's opening trigger, as the mediator hands it on. */
        fun openingTrigger(): OpeningTrigger = mediator

        /**
         * Gives the same configuration as buildScanConfiguration.
         */
        fun scanConfiguration(): ScanConfiguration = configuration

        fun buildScanConfiguration(): ScanConfiguration = configuration

        fun scanner(): BleScannerBase = scanner

        fun scanTask(): ScanTask = scanTask

        fun scanSettings(): BleSessionReports = scanSettings

        fun readerConnection(): ReaderConnectionHandle = readerConnection

        fun connectionHandle(): ReaderConnectionHandle = connectionHandle

        /**
         * connectionResult and connectionTracker return the same wrapper.
         */
        fun connectionResult(): CPCConnectionResult = connectionResult

        fun connectionTracker(): CPCConnectionResult = connectionResult

        /**
         * The bare connection, whose connect call starts an opening.
         */
        fun connector(): ConnectionResult = connection

        /**
         * Reads the mutable `active` flag, which gates isScanning and onScanResult.
         */
        fun isScanActive(): Boolean = active
    }

    private fun leaseHolder(): LeaseHolder = leaseHolder

    /**
     * Each read fetches the keys from the SDK singleton again.
     */
    private val mobileKeys: MobileKeys
        get() = loadMobileKeys()

    private fun mobileKeys(): MobileKeys = loadMobileKeys()

    /** A reader can be opened while no session with a reader is active. */
    private fun isOpeningPossible(reader: Reader): Boolean = isNotReady(reader)

    /**
     * Requires both that no session is active and that Bluetooth is on.
     */
    private fun canOpen(reader: Reader): Boolean =
        isOpeningPossible(reader) && BleSupportHelper.isBleEnabled(readerListener.context)

    /**
     * True while a reader session is active.
     */
    private fun isReaderBusy(reader: Reader): Boolean = isReaderReady(reader)

    /**
     * Goes through open, so the retry is queued on the opening worker.
     */
    private fun retryOpening(action: OpeningTriggerAction) = open(action.reader(), action.openingType())

    /**
     * Schedules a scan whose callback does nothing.
     */
    private fun scheduleScan() = scheduleScan(object : Function0<Unit> {
        override fun invoke() {}
    })

    private fun stopScanning() = stopScan()

    private fun abortConnection() {
        // `pendingAction` is not touched here, because it is set only after a connect succeeds.
        dependencies.connectionResult().closeAndReset()
        sessionReport = null
    }

    /** Ends the session: its report and action go, and the lease is given back. */
    private fun clearSessionReport() {
        // The report and the action are dropped before the lease is released.
        sessionReport = null
        pendingAction = null
        leaseHolder.release(this)
    }

    /** Opens the action's reader over BLE (on the opening worker). */
    fun openReader(action: OpeningTriggerAction) = handleOpeningTrigger(action)

    /** Opens the reader over the network; when that fails, over BLE if retry allows it. */
    fun openOverNetwork(reader: Reader, openingType: OpeningType, retry: Boolean) {
        // A network opening that succeeds is posted as closed with SUCCESS and result code 0.
        if (isNetworkOpeningAvailable(reader)) {
            onReaderConnectionClosed(reader, OpeningResult(OpeningStatus.SUCCESS, 0, openingType))
        } else if (retry) {
            // The BLE fallback runs directly on the current thread, which is the opening worker
            // when called from its task.
            handleOpeningTrigger(ReaderOpeningAction(reader, openingType))
        } else {
            // Without retry, a failed network opening is reported as a failed Bluetooth
            // communication.
            onReaderConnectionFailed(reader, openingType, OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED)
        }
    }

    // The GATT connection's events: a closed session ends it, a lost link fails it.
    override fun onStateChanged(state: SessionState) {
        // The report handles the state first. Only CLOSED then ends the session.
        onSessionStateChanged(state)
        if (state == SessionState.CLOSED) clearSessionReport()
    }

    override fun onConnecting(device: CachedDevice?, state: SessionState) {
        // Outside a pending opening, connecting events are ignored.
        if (pendingAction != null) onSessionStateChanged(device, state)
    }

    override fun onConnected(device: CachedDevice?, retriesLeft: Int) {
        // The retry count is passed on as the connection id.
        if (device != null) onDeviceConnected(device, retriesLeft)
    }

    override fun onDisconnected(device: CachedDevice?, state: SessionState) {
        // A disconnect after a SUCCESS status is ignored. A missing report counts as not
        // successful and leads to the failure path.
        if (pendingAction != null && sessionReport?.openingStatus != OpeningStatus.SUCCESS) {
            onSessionStateChanged(device, state)
        }
    }

    // The applet session's own NFC events concern no BLE opening.
    override fun onNfcSessionOpened() {}

    /**
     * NFC session events do not touch the BLE opening state.
     */
    override fun onNfcSessionCompleted() {}
}
