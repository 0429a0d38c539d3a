/*
 * Resets an OpeningSession and rebuilds its reader state in a fixed order. It tears the session
 * down, stores the new context and scan settings, then builds the session config, reader event,
 * NFC handle and a started reader connection. It registers the NFC and Bluetooth state receivers
 * last.
 */
package app.ble.gatt

import android.content.Context

import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.ble.BluetoothStateChangeReceiver
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration

class ReaderSetupTask(
    val service: OpeningSession,
    val context: Context,
    val scanConfiguration: ScanConfiguration?
) : Runnable {

    override fun run() {
        service.tearDown()
        service.context = context
        service.isStopped = false
        service.scanConfiguration = scanConfiguration
        // The UUID list comes from the reader connection controller's own scan configuration, not
        // from the scanConfiguration passed in; only the map keys are kept.
        service.sessionConfig =
            BleSessionConfig(
                MobileKeysApi.getInstance().getReaderConnectionController()
                    .getScanConfiguration().lockServiceCodeUuids().keys.toList()
            )
        service.readerEvent =
            BleGattFactory.create(
                context, service.readerListener,
                service.callbackExecutor, service
            )
        // nfcController must already be set: the !! throws here otherwise, after the earlier
        // fields have been replaced.
        service.nfcSessionHandle =
            NfcSessionHandle(
                service.nfcController!!.getSession()
            )
        service.readerConnection =
            service.connectionFactory.createConnection(
                service.readerListener, context, service, service.callbackExecutor
            ).apply { start() }
        service.nfcStateReceiver = NfcStateReceiver(context, service).apply { register() }
        service.bluetoothStateChangeReceiver =
            BluetoothStateChangeReceiver(
                service,
                context
            ).apply { register() }
    }
}
