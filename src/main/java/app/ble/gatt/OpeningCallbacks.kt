package app.ble.gatt

import android.content.Intent

/** Told when an opening starts (optionally from an intent that it stamps) and when the intent of an opening arrives. */
interface OpeningCallbacks {
    fun onStarted(source: String)

    fun onStartedWithIntent(source: String, event: Intent)

    fun onOpeningIntent(source: String, event: Intent?)
}

/** The statistics handler of a set of mobile keys: each event goes onto their event bus (no keys: nowhere). */
fun KeyDataHandler(keys: MobileKeysHandle?): KeyDataHandler = object : KeyDataHandler {
    override fun trackEventSource(eventSource: EventSource) {
        keys?.dataStore()?.post(eventSource)
    }
}

/** Queues a statistics event with the handler. */
fun KeyDataHandler.addEvent(event: EventSource) = trackEventSource(event)
