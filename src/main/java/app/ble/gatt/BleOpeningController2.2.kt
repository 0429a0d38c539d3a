package app.ble.gatt

import android.net.Uri

import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.R
import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.NetworkTriggerHelper
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

import org.slf4j.Logger

import ro.r_2

/**
 * Controls BLE and network scanning workflows for reader discovery and opening.
 *
 * Core implementation of [BleScanner] that drives scanning via
 * BLE, and network triggers.
 */
class BleOpeningController2 :
    ScanCallback2,
    BleScanner,
    ReaderEventSink,
    SessionObserver,
    ReaderEventHandler,
    DeviceListener,
    ReaderConnectionListener {

    /** Timestamp (ms) when the current scan loop started. */
    private var scanStartedAt: Long = 0L

    private lateinit var connectionSettings: ReaderSettings

    private lateinit var readerPolicy: ConnectionStateMachine

    private lateinit var scanMonitor: ReaderTimeoutPolicy

    /** The session that supplies the context, scan configuration and current connection. */
    lateinit var readerListener: ScanSession

    /** When set, [startOpening] schedules a new scan instead of stopping scanning. */
    private var isConnecting = false

    private lateinit var sessionState: SessionTracker.SessionState

    private lateinit var bleFeature: Logger

    /** Pending retry callback, if any. */
    private var retryCallback: (() -> r_2)? = null

    override fun getScanConfiguration(): ScanConfiguration = readerListener.buildScanConfiguration()

    /** Convenience accessor for the lease holder from MobileKeys. */
    private val leaseHolder: LeaseHolder
        get() = (mobileKeys as KeysBackend).leaseHolder

    /** Posts an event to the internal event bus. */
    private fun publishEvent(event: Any) {
        EventBus.getInstance(readerListener.context).post(event)
    }

    /**
     * Opens the lease holder, then either schedules a scan or stops scanning,
     * depending on [isConnecting].
     */
    private fun startOpening() {
        leaseHolder.open(this)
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

    private fun isNotReady(reader: Reader): Boolean = !isReaderReady(reader)

    /** Returns true if the current connection's device is a [Reader] and the connection is active. */
    private fun isReaderReady(reader: Reader): Boolean =
        readerListener.connectionResult.device is Reader &&
                readerListener.connectionResult.isActive
}
