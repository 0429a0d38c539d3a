package app.ble.gatt

import android.content.Context
import android.content.pm.PackageManager

/** Whether the device can answer readers through host card emulation. */
object DeviceSupport {
    @JvmStatic
    fun isSupported(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)
}
