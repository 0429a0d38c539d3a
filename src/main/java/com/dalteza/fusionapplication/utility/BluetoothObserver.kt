/*
 * Reports Bluetooth on or off to the callback for as long as the lifecycle owner is started.
 * onStart registers a broadcast receiver for adapter state changes and then reports the current
 * state. onStop unregisters the receiver, so each start is paired with one stop.
 */
package com.dalteza.fusionapplication.utility

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.dalteza.fusionapplication.feature.mobileaccess.model.State

/**
 * Reports the Bluetooth adapter's state while its lifecycle is started: the current state on start,
 * then every change.
 */
class BluetoothObserver(
    private val context: Context,
    private val callback: (State) -> Unit
) : DefaultLifecycleObserver {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only ON and OFF reach the callback. Transitional states, and a missing extra that
            // reads as ERROR, are ignored.
            val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
            if (state == BluetoothAdapter.STATE_ON) callback(State.STATE_ON)
            else if (state == BluetoothAdapter.STATE_OFF) callback(State.STATE_OFF)
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        context.registerReceiver(receiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        // A device without a Bluetooth service or adapter is reported as STATE_OFF.
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
        callback(if (adapter?.isEnabled == true) State.STATE_ON else State.STATE_OFF)
    }

    override fun onStop(owner: LifecycleOwner) {
        // This must match the registration in onStart, because unregistering a receiver that is
        // not registered throws.
        context.unregisterReceiver(receiver)
    }
}
