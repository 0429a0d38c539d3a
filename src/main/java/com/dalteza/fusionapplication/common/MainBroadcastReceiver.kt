/*
 * Starts the application's mobile access manager once the device finishes booting or after this
 * app's package has been replaced.
 */
package com.dalteza.fusionapplication.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dalteza.fusionapplication.common.base.CbreApplication
import timber.log.Timber

class MainBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (Intent.ACTION_BOOT_COMPLETED == intent?.action
                || Intent.ACTION_MY_PACKAGE_REPLACED == intent?.action) {
            Timber.d("===== Caught BOOT_COMPLETED or PACKAGE_REPLACED action!")

            // The safe cast means nothing starts if the application is not a CbreApplication or
            // any link is null.
            val app = context?.applicationContext
            (app as? CbreApplication)?.mobileAccessManager?.start()
        }
    }
}
