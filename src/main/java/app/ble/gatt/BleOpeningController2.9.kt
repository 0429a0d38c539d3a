package app.ble.gatt

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

class BleOpeningController2:
    ScanCallback2,
    BleScanner ,
    ReaderEventSink ,
    SessionObserver,
    ReaderEventHandler,
    DeviceListener,
    com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener {

    data class ScanSession(val deviceFilter: DeviceFilter, val context: Context, val scanTask: ScanTask, val mediator: OpeningTriggerMediator, val scanSettings: ScanSettings2, val configuration:  ScanConfiguration, val connectionHandle: ReaderConnectionHandle, val connectionResult: ConnectionResult, var active: Boolean)

    companion object
}
