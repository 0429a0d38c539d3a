package co.rallaro.sdk.dimodules

import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.multiprocess.RemoteWorkManager

class SdkWorkManagerModule {

    /**
     * getInstance throws IllegalStateException when WorkManager has no configuration in this
     * process. In that case it is initialised once and fetched again.
     */
    fun provideRemoteWorkManager(context: Context): RemoteWorkManager {
        return try {
            RemoteWorkManager.getInstance(context)
        } catch (exception: IllegalStateException) {
            // No custom configuration is available in this process, so initialise WorkManager with a
            // default one. A configuration provided by the host app takes preference over this one.
            WorkManager.initialize(context, Configuration.Builder().build())
            RemoteWorkManager.getInstance(context)
        }
    }
}
