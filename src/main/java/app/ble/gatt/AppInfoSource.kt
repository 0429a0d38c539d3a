package app.ble.gatt

import android.content.Context
import android.content.SharedPreferences

/** Where the SDK keeps what it learns about the app between runs. */
object AppInfoSource {
    private const val PREFERENCES_NAME = "seos_statistics"

    /** The app's package name, which identifies it to the statistics. */
    @JvmStatic
    fun fromContext(context: Context): String = context.packageName

    @JvmStatic
    fun getPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
}
