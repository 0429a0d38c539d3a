package receipt

import android.content.Context
import co.rallaro.sdk.di.DaggerSdkComponent
import co.rallaro.telemetry.core.LogEventUseCase
import co.rallaro.telemetry.data.TelemetryRepositoryImpl
import co.rallaro.telemetry.di.TelemetryModule
import event.Event
import kotlinx.coroutines.runBlocking

/**
 * Hands a receipt read from a fixture to telemetry, which stores it and lets its receipts
 * collector post it; what cannot be posted now stays queued for the next collection. Session.logReceipt
 * hands the receipt (hex) first and the fixture's presence id second (it calls from a BLE thread).
 */
object ReceiptPoster {
    const val TAG = "receipt"

    @JvmStatic
    fun postImmediateOrEnqueue(context: Context, receipt: String, targetId: String) {
        val appContext = context.applicationContext
        val event = Event.ProductEvent(
            tag = TAG,
            name = TAG,
            attrs = mapOf("value" to receipt, "target" to targetId),
        )
        // Stored before the collection starts (PxTelemetry.logEvent only launches the insert), so
        // this collection already finds the receipt.
        runBlocking { LogEventUseCase(TelemetryRepositoryImpl(TelemetryModule().provideTelemetryDatabase(appContext)))(event) }
        DaggerSdkComponent.factory().create(appContext).getTelemetry().collect()
    }
}
