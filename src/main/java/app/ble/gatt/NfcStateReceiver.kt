/*
 * Reports NFC adapter state changes to a Listener. register subscribes this receiver on the
 * context for one action, onReceive maps the state extra to onNfcOn or onNfcOff, and unregister
 * removes the subscription. isRegistered makes repeated register or unregister calls no-ops.
 */
package app.ble.gatt

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class NfcStateReceiver(
    private val context: Context,
    private val listener: Listener
) : BroadcastReceiver() {

    interface Listener {
        fun onNfcOn()
        fun onNfcOff()
    }

    /**
     * Flipped only after the platform call succeeds, so a failed registration leaves it false and
     * a later register tries again.
     */
    private var isRegistered = false

    fun register() {
        if (!isRegistered) {
            try {
                context.registerReceiver(this, createIntentFilter())
                isRegistered = true
            } catch (e: IllegalArgumentException) {
            }
        }
    }

    fun unregister() {
        if (isRegistered) {
            try {
                // An IllegalArgumentException from this call is swallowed and leaves isRegistered
                // true.
                context.unregisterReceiver(this)
                isRegistered = false
            } catch (e: IllegalArgumentException) {
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent) {
        // Intents with any other action are ignored.
        if (intent.action == StringDecoder.decode2("", (CharKeyD.key1() xor 0x6e682f75).toChar(), (XorKeyA.key3() xor 0x4199d28f).toChar())) {
            // A missing extra defaults to 1 and is reported as off. Any value other than 1 or 3
            // produces no callback.
            when (intent.getIntExtra(StringDecoder.decode3("", (CharKeyD.key1() xor 0x6e682fc5).toChar(), (CharKeyB.key2() xor 0x26bf278b).toChar(), (CharKeyD.key1() xor 0x6e682fe4).toChar()), 1)) {
                1 -> listener.onNfcOff()
                3 -> listener.onNfcOn()
            }
        }
    }

    private fun createIntentFilter() = IntentFilter().apply {
        addAction(StringDecoder.decode3("", (0x13f10fd9 xor CharKeyA.key4()).toChar(), (0x13f10f91 xor CharKeyA.key4()).toChar(), (0x26bf2767 xor CharKeyB.key2()).toChar()))
    }
}
