/*
 * Supplies network reader settings and opens a network reader for a URI, either synchronously
 * through a transfer on the shared mobile keys instance or by handing a Runnable that makes the
 * same synchronous call to a background runner.
 */
package app.ble.gatt

import android.net.Uri

import com.assaabloy.mobilekeys.api.MobileKeysApi
import com.assaabloy.mobilekeys.api.network.NetworkParameters
import com.assaabloy.mobilekeys.api.network.NetworkReaderController

class ReaderNetworkController(private val networkParameters: NetworkParameters,
                              private val eventBus: EventBus) : NetworkReaderController {
    override fun networkConfiguration() = networkParameters

    override fun openNetworkReader(uri: Uri) = ServiceHelper
            .runInBackground(ReaderNetworkController.OpenNetworkReaderTask(
                this,
                uri
            ))

    override fun openNetworkReaderSynchronous(uri: Uri): Boolean {
        val api = MobileKeysApi.getInstance()
        // The transfer key joins host, path and port with no separator, so host "door", path "/r"
        // and port 443 give "door/r443".
        return transferResource(
            api.mobileKeys,
            TransferRequest(
                uri.host + uri.path + "" + uri.port,
                eventBus
            ),
            ReaderRequest(this.networkParameters, uri),
            ReaderCallback.DEFAULT)
    }

    private class OpenNetworkReaderTask
        (private val networkReaderController: ReaderNetworkController, private val uri: Uri) : Runnable {

        override fun run() {
            // The Boolean result is dropped here.
            networkReaderController.openNetworkReaderSynchronous(uri)
        }
    }
}
