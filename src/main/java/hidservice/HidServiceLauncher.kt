package hidservice

import android.content.Context
import android.content.Intent
import com.dalteza.fusionapplication.feature.hid.service.HidService
import com.selbevia.origo.api.ble.OrigoScanConfiguration

/**
 * Starts the HID service and hands it the scan configuration it scans with.
 */
object HidServiceLauncher {
    @Volatile
    @JvmStatic
    var scanConfiguration: OrigoScanConfiguration? = null
        private set

    /** The intent that starts or binds the service; the action, when given, is set on it. */
    @JvmStatic
    fun createServiceIntent(context: Context, action: String?): Intent {
        val intent = Intent(context, HidService::class.java)
        if (action != null) {
            intent.action = action
        }
        return intent
    }

    /** Keeps the configuration for the service; a running service rescans with it. */
    @JvmStatic
    fun applyScanConfiguration(context: Context, configuration: OrigoScanConfiguration?) {
        scanConfiguration = configuration
        HidService.running?.onScanConfigurationChanged()
    }
}
