/*
 * Logs each event through Timber, then reports its id as processing and then collected, in that
 * order; onFailed is never called here.
 */
package debug

import event.Event
import event.TelemetryCollector
import timber.log.Timber

/** Writes each event to the log and marks it collected. */
class DebugCollector : TelemetryCollector {
    override fun collect(
        events: List<Pair<Long, Event>>,
        onCollected: (Long) -> Unit,
        onProcessing: (Long) -> Unit,
        onFailed: (Long, Throwable?) -> Unit,
    ) {
        events.forEach { (id, event) ->
            onProcessing(id)
            Timber.d("Telemetry event: %s", event)
            onCollected(id)
        }
    }
}
