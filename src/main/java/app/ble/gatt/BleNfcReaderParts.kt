package app.ble.gatt

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper
import com.assaabloy.mobilekeys.api.ble.BluetoothMode
import com.assaabloy.mobilekeys.api.session.ReaderSession
import com.assaabloy.seos.access.apdu.ApduCommand
import com.assaabloy.seos.access.apdu.ApduResult
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Semaphore
import kotlin.jvm.functions.Function0

// The collaborators of the background service's reader controller (BleNfcReaderController), each with
// the calls that it makes.

/** The central side: the controller that scans for readers and opens them over BLE. */
typealias BleReaderController = BleOpeningController

/** Where the applet engine of a reader session takes its commands from. */
typealias ApduSettings = CommandSource

fun isBleSupported(context: Context): Boolean = BleSupportHelper.supportsBle(context)

/** Keeps who hears of changes of the phone's BLE roles (the scan configuration's Bluetooth mode). */
class ModeNotifier {
    interface ModeListener {
        fun onModeChanged(oldMode: BluetoothMode, newMode: BluetoothMode)
    }

    private val listeners = CopyOnWriteArrayList<ModeListener>()

    fun addListener(listener: ModeListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: ModeListener) {
        listeners.remove(listener)
    }

    fun clear() = listeners.clear()
}

/** The timing of the peripheral side's connections (the session settings carry the timeouts). */
class ConnectionTimeoutPolicy

/** After a switch to dual mode, starts the peripheral side that the switch added. */
class ModeSwitchTask(private val controller: BleNfcReaderController) : Runnable {
    override fun run() = controller.startMode(BluetoothMode.PERIPHERAL)
}

/** Gives back the central side's permit of a mode switch once its scan has stopped. */
class SemaphoreReleaseTask(private val semaphore: Semaphore) : Function0<Unit> {
    override fun invoke() = semaphore.release()
}

/** Gives back the peripheral side's permit of a mode switch once its session has stopped. */
class PeripheralSemaphoreReleaseTask(private val semaphore: Semaphore) : Runnable {
    override fun run() = semaphore.release()
}

/**
 * The applet engine as the transport of a BLE reader session: each command that the reader sends
 * goes to the device's applet, and the applet's answer goes back.
 */
class EngineTransport(private val engine: ApduEngine, private val source: CommandSource) : ReaderSession, ApduTransport {
    override fun isSessionOpen(): Boolean = engine.isSessionOpen()

    override fun process(command: ApduCommand): ApduResult {
        engine.openSession()
        return ApduResult(engine.transmit(command.toBytes()).bytes)
    }

    override fun close() = engine.close()

    /** A BLE session answers its reader itself; it has no channel of a reader connection's. */
    override fun getChannel(): ApduChannel = throw UnsupportedOperationException("BLE sessions have no reader channel")

    override fun getEngineConfig(): CommandSource = source
}
