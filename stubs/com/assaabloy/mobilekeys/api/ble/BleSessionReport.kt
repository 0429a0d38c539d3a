// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.ble

import app.ble.gatt.EotResponse
import app.ble.gatt.ScanTarget

/**
 * The record of one BLE opening session with a reader: what happened, in order, and how the
 * opening ended (a session that never gets the reader's end-of-transaction counts as failed).
 */
class BleSessionReport(val action: OpeningTriggerAction) {
    val events: MutableList<String> = mutableListOf()
    var openingStatus: OpeningStatus = OpeningStatus.BLUETOOTH_COMMUNICATION_FAILED
        private set
    var resultCode: Int = -1
        private set
    var closed: Boolean = false
        private set

    fun logEvent(event: String) {
        events += event
    }

    fun onConnect(connectionId: Int) = logEvent("connected $connectionId")

    fun sendingFragment(bytes: ByteArray) = logEvent("sent ${bytes.size}")

    fun fragmentReceived(fragment: ByteArray) = logEvent("received ${fragment.size}")

    fun onEotReceived(eot: EotResponse) {
        openingStatus = eot.status
        resultCode = eot.resultCode
        logEvent("eot ${eot.resultCode}")
    }

    fun onTimeout(target: ScanTarget) {
        openingStatus = OpeningStatus.TIMED_OUT
        logEvent("timeout ${target.address()}")
    }

    fun onDisconnect(state: SessionState) = logEvent("disconnected in $state")

    fun onClose() {
        closed = true
    }

    fun onClose(status: OpeningStatus) {
        openingStatus = status
        onClose()
    }
}
