package app.ble.gatt

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.BleSessionReport
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ReaderVisibilityEvent
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.assaabloy.mobilekeys.api.ble.SessionState
import java.util.Locale
import kotlin.jvm.functions.Function0

/**
 * BLE scanner that reports reader visibility events and logs session state changes
 * to the current session report.
 */
class BleOpeningController2 : ScanCallback2, BleScanner,
    ReaderEventSink, SessionObserver, ReaderEventHandler, DeviceListener, ReaderConnectionListener {

    private val connectionSettings: ReaderSettings
    private val scanCallbackHandler: ReaderEventHandler
    @JvmField
    var dependencies: ScanSession? = null

    private lateinit var sessionReport: BleSessionReport

    override fun onReaderAppeared(device: CachedDevice) {
        val mDevice: Reader = device as Reader

        dispatchEvent(ReaderVisibilityEvent.readerAppeared(mDevice))
    }

    override fun onSessionStateChanged(state: SessionState) {
        if (state == SessionState.CLOSED) {
            sessionReport.onClose()
        } else {
            // Logs the state name capitalised, e.g. "Opening"
            sessionReport.logEvent(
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

    override fun getReaderConnectionListener(): BleOpeningController2 {
        return this
    }

    fun scheduleScan(onScanRequested: Function0<Unit>) {
        if (!connectionSettings.isConnected) {
            val dep = dependencies
            dep?.connectionHandle()?.setConnectionEnabled(true)
        }

        connectionSettings.addListener(ScanAction(this, onScanRequested))
    }

    fun startScan(context: Context, configuration: ScanConfiguration) {
        connectionSettings.addListener(ScanStartAction(this, context, configuration))
    }

    override fun stopScan() {
        scanCallbackHandler.stopScan()
    }

}
