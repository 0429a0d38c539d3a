/*
 * Runs a BLE reader as a central scanning side and a peripheral opening session, chosen by the
 * Bluetooth mode that scanConfiguration reports, and decides when the opening session should run
 * instead of NFC. Call prepare first: it creates the sides and subscribes to mode changes, and
 * start and the event handlers then use them. Both sides are given the same ModeHolder, so they
 * share its scan task. Mode changes, screen on/off events and reader events all come back here to
 * start, restart, pause or stop the sides. stop and switchMode wait for each side through a
 * semaphore before running an optional callback.
 */
package app.ble.gatt

import android.content.Context
import com.assaabloy.mobilekeys.api.MobileKeys
import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ble.BluetoothMode
import com.assaabloy.mobilekeys.api.ble.BluetoothMode.DUAL
import com.assaabloy.mobilekeys.api.ble.BluetoothMode.PERIPHERAL
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.util.ScreenOnOffReceiver
import com.assaabloy.mobilekeys.api.ble.util.ScreenOnOffReceiver.ScreenOnOffListener
import com.assaabloy.mobilekeys.api.hce.NfcParameters
import com.assaabloy.mobilekeys.api.hce.NfcSupportHelper
import java.util.concurrent.Semaphore

class BleNfcReaderController(
    private val context: Context,
    private val scanConfiguration: ScanConfiguration,
    private val readerSession: ReaderWorker,
    private val mobileKeys: MobileKeys
) : ReaderEventHandler,
    ModeNotifier.ModeListener,
    ScreenOnOffListener, BleSessionRegistry {

    /**
     * Assigned only by enableMode for a mode whose central flag is set; reading it before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var bleReaderController: BleReaderController
    /**
     * Assigned only by enableMode for a mode whose peripheral flag is set; the DUAL handlers below
     * read it.
     */
    private lateinit var openingSession: OpeningSession
    private var screenReceiver: ScreenOnOffReceiver? = null
    /**
     * The one instance passed to every side this class creates, so they all read and write the
     * same scanTask.
     */
    private val modeHolder = ModeHolder()
    override val dispatcher = CallbackDispatcher()

    /** Sets up the sides of the configured mode; the controller hears of mode changes from then on. */
    fun prepare() {
        enableMode(currentMode())
        scanConfiguration.addModeListener(this)
    }

    fun start() = startMode(currentMode())

    /** Stops the sides of the current mode; the callback runs once each has stopped. */
    fun stop(callback: () -> Unit) = switchMode(currentMode(), true, callback)

    override fun onScreenOff() {
        // The screen receiver is registered only in DUAL, and these handlers do nothing in any
        // other mode.
        if (currentMode() != DUAL) return
        if (
            !openingSession.isActive
            && NfcSupportHelper.isNfcHceEnabled(context)
            && canAttemptNfc()
            && !canAttemptNfcWithScreenOff()
        ) {
            // Runs only while the BLE side is scanning, when NFC is allowed but not with the
            // screen off; an opening session that has no NFC is stopped again right after it
            // starts.
            if (bleReaderController.isScanning) {
                if (!openingSession.isReady) openingSession.startOpening(
                    context,
                    scanConfiguration
                )
                if (!openingSession.hasNfc) openingSession.stopAttempt()
            }
        }
    }

    override fun onScreenOn() {
        if (currentMode() != DUAL) return
        // When NFC can be used, turning the screen on restarts the opening session.
        if (NfcSupportHelper.isNfcHceEnabled(context) && canAttemptNfc()) openingSession.restart()
    }

    private fun currentMode(): BluetoothMode = scanConfiguration.bluetoothMode()

    /**
     * Reads fresh parameters from the MobileKeysApi singleton on each call, so a change there
     * applies at the next event.
     */
    private fun canAttemptNfc() = loadNfcParameters().attemptNfcPredicate().attemptNfc()

    private fun canAttemptNfcWithScreenOff(): Boolean =
        loadNfcParameters().attemptNfcWithScreenOff()

    fun loadNfcParameters(): NfcParameters = MobileKeysApi.getInstance()
        .readerConnectionController.nfcParameters

    /**
     * Each call builds new side instances for the flags that are set.
     */
    fun enableMode(mode: BluetoothMode) {
        if (mode.central) {
            bleReaderController = createBleReaderController(readerSession, mobileKeys)
        }

        if (mode.peripheral) {
            openingSession = createOpeningSession(readerSession, mobileKeys)
            if (currentMode() == DUAL) screenReceiver =
                ScreenOnOffReceiver(this, context).apply { register() }
        }
    }

    fun refreshMode() {
        enableMode(currentMode())
        startMode(currentMode())
    }

    fun createBleReaderController(
        readerSession: ReaderWorker,
        keys: MobileKeys
    ): BleReaderController =
        BleReaderController(readerSession, this, ConnectionStateMachine(),
            ReaderTimeoutPolicy(), RetryPolicy(false), ApduEngine(keys, ApduSettings.DEFAULT), modeHolder
        )

    fun createOpeningSession(
        readerSession: ReaderWorker,
        keys: MobileKeys
    ): OpeningSession =
        OpeningSession(readerSession, ConnectionTimeoutPolicy(), RetryPolicy(false),
            ApduEngine(keys, ApduSettings.DEFAULT), modeHolder)

    fun startMode(mode: BluetoothMode) {
        if (mode.central)
            bleReaderController.startScan(context, scanConfiguration)
        // In DUAL the peripheral flag is set but the mode is not PERIPHERAL, so the opening
        // session is left to the screen and reader handlers.
        if (mode.peripheral && mode === PERIPHERAL)
            openingSession.startOpening(context, scanConfiguration)
    }

    fun stopCurrentMode() {
        stopMode(currentMode(), cancel = true)
    }

    fun stopMode(mode: BluetoothMode = currentMode(), cancel: Boolean = true) {
        // Removes only this listener, whereas switchMode with cancel clears every listener.
        if (cancel) scanConfiguration.removeModeListener(this)
        if (mode.central) bleReaderController.stopAll()
        if (mode.peripheral) openingSession.stopAttempt()
    }

    override fun onModeChanged(oldMode: BluetoothMode, newMode: BluetoothMode) {
        if (oldMode === newMode) return

        // CENTRAL to DUAL keeps the scanner running and adds only the peripheral side, then hands
        // the switch to the reader worker.
        if (oldMode === BluetoothMode.CENTRAL && newMode === DUAL) {
            enableMode(PERIPHERAL)
            readerSession.submitTask(ModeSwitchTask(this))
        } else if (oldMode === DUAL && newMode === BluetoothMode.CENTRAL) {
            // DUAL to CENTRAL winds down only the peripheral side and keeps this listener.
            switchMode(PERIPHERAL, false)
        } else {
            // Any other change stops the old mode's sides, keeping the listener, and then builds
            // and starts the sides of the new mode.
            switchMode(oldMode, false)
            stopMode(oldMode, cancel = false)
            refreshMode()
        }
    }

    fun switchMode(
        mode: BluetoothMode = currentMode(),
        cancel: Boolean = true,
        callback: (() -> Unit)? = null
    ) {
        screenReceiver?.unRegister()
        if (cancel) scanConfiguration.clearModeListeners()
        // One permit for each active side (central and/or peripheral)
        val count = listOf(mode.peripheral, mode.central).count { it }
        val semaphore = Semaphore(count)
        if (mode.central) {
            semaphore.acquire()
            bleReaderController.scheduleScan(SemaphoreReleaseTask(semaphore))
        }

        if (mode.peripheral) {
            semaphore.acquire()
            openingSession.addTask(PeripheralSemaphoreReleaseTask(semaphore))
        }
        // The acquire task is given the same count and runs on a background thread; with no
        // callback, nothing waits for the sides.
        callback?.let {
            ServiceHelper.runInBackground(
                SemaphoreAcquireTask(
                    this, semaphore, count, callback
                )
            )
        }
    }

    // Handling reader events
    override fun onReaderIdle() {}
    override fun onReaderConnected() {
        if (currentMode() !== DUAL) return
        // In DUAL, a reader connection restarts an opening session that is still active.
        if (openingSession.isActive) openingSession.restart()
    }

    override fun onReaderReady() {}

    // In dual mode, starts the opening session when NFC cannot be used instead.
    override fun onReaderFailed() {
        // NFC counts as usable only when HCE is on, attempts are allowed, and either screen-off
        // NFC is allowed or BLE is supported.
        if (
            currentMode() === DUAL
            && !openingSession.isActive
            && !(NfcSupportHelper.isNfcHceEnabled(context) && canAttemptNfc()
                    && (canAttemptNfcWithScreenOff() || isBleSupported(context)))
        ) {
            if (!openingSession.isReady) openingSession.startOpening(
                context,
                scanConfiguration
            )
            if (!openingSession.hasNfc) openingSession.stopAttempt()
        }
    }

    override fun onReaderStopping() {
        // The scanner only stops its scan here; stopAll is used for a full stop.
        if (currentMode().central) bleReaderController.stopScan()

        if (currentMode().peripheral) {
            // In DUAL the opening session is restarted; in any other peripheral mode it is paused.
            if (currentMode() === DUAL) openingSession.restart()
            else openingSession.pause()
        }
    }

    /**
     * Holds the scan task shared by all the sides; it is mutable and has no locking here.
     */
    data class ModeHolder(
        var scanTask: ScanTask? = null
    )
}
