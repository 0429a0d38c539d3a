package app.ble.gatt

import android.content.Context
import com.aberdeenstandard.bcnfira.R

/** The statistics server the device reports to: a setting (res/values/seos_strings.xml). */
object DeviceIdProvider {
    @JvmStatic
    fun serverUrl(context: Context): String = context.getString(R.string.seos_statistics_server_url)
}
