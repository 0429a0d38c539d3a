package app.ble.gatt

import com.assaabloy.mobilekeys.api.ble.SessionState

/** Hears how the GATT connection to a reader goes. */
interface ReaderEventSink {
    fun onStateChanged(state: SessionState)

    fun onConnecting(device: CachedDevice?, state: SessionState)

    fun onConnected(device: CachedDevice?, retriesLeft: Int)

    fun onDisconnected(device: CachedDevice?, state: SessionState)
}
