package app.ble.gatt

import android.os.SystemClock

/** Milliseconds since boot, which no change of the wall clock moves. */
class MonotonicClock : Clock {
    override fun now(): Long = SystemClock.elapsedRealtime()
}
