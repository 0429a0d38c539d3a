/*
 * Stand-in for the AltBeacon library's BeaconConsumer (not served by a registry here): what binds
 * to the BeaconManager and is told when it is ready.
 */
package org.altbeacon.beacon

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection

interface BeaconConsumer {
    val applicationContext: Context

    fun onBeaconServiceConnect()

    fun unbindService(connection: ServiceConnection?)

    fun bindService(intent: Intent?, connection: ServiceConnection?, mode: Int): Boolean
}
