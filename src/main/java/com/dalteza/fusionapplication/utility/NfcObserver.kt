/*
 * Bridges NFC adapter broadcasts to the app's own State values for as long as the observed
 * lifecycle is started. The receiver is registered in onStart and removed in onStop, so those
 * calls must come in pairs.
 */
package com.dalteza.fusionapplication.utility

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.dalteza.fusionapplication.feature.mobileaccess.model.State

/**
 * Reports whether NFC is on while its lifecycle is started: the current state on start, then every
 * change. A device without NFC reports STATE_OFF.
 */
class NfcObserver(
    private val context: Context,
    private val callback: (State) -> Unit
) : DefaultLifecycleObserver {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra counts as off; the turning-on and turning-off states match neither
            // branch, so the callback hears only settled states.
            val state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF)
            if (state == NfcAdapter.STATE_ON) callback(State.STATE_ON)
            else if (state == NfcAdapter.STATE_OFF) callback(State.STATE_OFF)
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        context.registerReceiver(receiver, IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED))
        // The first report reads isEnabled directly, since no broadcast arrives until the state
        // next changes.
        callback(if (NfcAdapter.getDefaultAdapter(context)?.isEnabled == true) State.STATE_ON else State.STATE_OFF)
    }

    override fun onStop(owner: LifecycleOwner) {
        context.unregisterReceiver(receiver)
    }
}
