package receipt

import android.content.Context
import co.rallaro.sdk.di.DaggerSdkComponent
import event.Event

/**
 * Hands a receipt read from a fixture to telemetry, which stores it and lets its receipts
 * collector post it; what cannot be posted now stays queued for the next collection.
 */
object ReceiptPoster {
    const val TAG = "receipt"

    @JvmStatic
    fun postImmediateOrEnqueue(context: Context, targetId: String, receipt: String) {
        val telemetry = DaggerSdkComponent.factory().create(context.applicationContext).getTelemetry()
        telemetry.logEvent(
            Event.ProductEvent(
                tag = TAG,
                name = TAG,
                attrs = mapOf("value" to receipt, "target" to targetId),
            )
        )
        telemetry.collect()
    }
}
