// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.ble

import android.content.Context
import app.ble.gatt.OpeningRequest
import app.ble.gatt.OpeningTriggerEventListener
import app.ble.gatt.ReaderScanListener
import app.ble.gatt.OpeningRouter
import app.ble.gatt.ReaderOpeningAction
import app.ble.gatt.ScanOutcome
import com.assaabloy.mobilekeys.api.ble.internal.DoOpenNetworkAction

/**
 * Stands between the reader controller and the app's opening trigger: while scanning runs, each
 * reader seen is to be opened, over the network where the trigger routes it there (RETRY: with a
 * fall back to BLE) and else over BLE (FAILED: the network is not used); the trigger hears of
 * readers in range and of each finished session.
 */
class OpeningTriggerMediator(private val trigger: OpeningTrigger) : OpeningTrigger by trigger {
    private var active = false
    private var scan: ReaderScanListener? = null
    private var opener: OpeningTriggerEventListener? = null

    /** The reader controller whose scan now runs hands its readers to this trigger. */
    fun <T> attach(controller: T) where T : ReaderScanListener, T : OpeningTriggerEventListener {
        scan = controller
        opener = controller
    }

    /** The readers of the running scan (none while no scan runs). */
    fun listReaders(): List<Reader> = scan?.listReaders() ?: emptyList()

    fun openReader(reader: Reader, openingType: OpeningType) {
        val controller = opener ?: throw IllegalStateException("no scan is running")
        controller.open(reader, openingType)
    }

    override fun start() {
        active = true
        trigger.start()
    }

    fun stop() {
        active = false
    }

    override fun readersInRange() = trigger.readersInRange()

    fun noReadersInRange() {}

    override fun sessionFinished(readerAddress: String?, status: OpeningStatus?, openingType: OpeningType?) =
        trigger.sessionFinished(readerAddress, status, openingType)

    fun onScanReceivedInternal(context: Context, reader: Reader): OpeningRequest {
        val action = ReaderOpeningAction(reader, OpeningType.PROXIMITY)
        if (!active) return OpeningRequest(ScanOutcome.NONE, action, reader)
        var outcome = ScanOutcome.FAILED
        OpeningRouter.routeOpening(context, this, action.openingType(), reader,
            DoOpenNetworkAction { _, _, fallback -> outcome = if (fallback) ScanOutcome.RETRY else ScanOutcome.OPENED }) {
            outcome = ScanOutcome.NONE
        }
        return OpeningRequest(outcome, action, reader)
    }
}
