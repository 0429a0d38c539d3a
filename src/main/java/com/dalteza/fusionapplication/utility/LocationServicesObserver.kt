/*
 * Turns system broadcasts about location providers into a Boolean callback, active only between
 * onStart and onStop of the observed lifecycle. Every report re-reads the LocationManager instead
 * of the broadcast's extras, so each value is the whole current state.
 */
package com.dalteza.fusionapplication.utility

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Reports whether location services are on while its lifecycle is started: the current value on
 * start, then on every provider change.
 */
class LocationServicesObserver(
    private val context: Context,
    private val callback: (Boolean) -> Unit
) : DefaultLifecycleObserver {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = report()
    }

    private fun report() {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        // A missing LocationManager is reported as false.
        callback(manager != null && LocationManagerCompat.isLocationEnabled(manager))
    }

    override fun onStart(owner: LifecycleOwner) {
        // Registering before the first report means a change right after start is still delivered;
        // onStop must pair with this call, since unregistering a receiver that isn't registered
        // throws.
        context.registerReceiver(receiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
        report()
    }

    override fun onStop(owner: LifecycleOwner) {
        context.unregisterReceiver(receiver)
    }
}
