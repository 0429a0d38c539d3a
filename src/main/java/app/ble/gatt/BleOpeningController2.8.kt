package app.ble.gatt

import android.content.Context
import com.assaabloy.mobilekeys.api.ble.BleScanner
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

class BleOpeningController2 :
    BleScanner,
    CredentialStateChange,
    NfcSessionHandler,
    ReaderConnectionListener,
    OpeningTriggerEventListener,
    NfcSessionListener,
    ScanSessionListener {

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
  )

}
