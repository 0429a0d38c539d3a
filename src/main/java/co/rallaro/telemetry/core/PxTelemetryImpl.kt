/*
 * Passes each telemetry call to a use case; logging, collecting and registering launch coroutines
 * in the telemetry scope and return at once, while stop runs directly. initialize registers the
 * debug collector, schedules periodic work and logs a first debug event.
 */
package co.rallaro.telemetry.core

import debug.DebugCollector
import debug.debugEvent
import event.DispatcherProvider
import event.Event
import event.TelemetryScope
import kotlinx.coroutines.launch

class PxTelemetryImpl(
  private val queueWorkUseCase: QueueWorkUseCase,
  private val logEventUseCase: LogEventUseCase,
  resetCollectorsUseCase: ResetCollectorsUseCase,
  private val purgeEventsUseCase: PurgeEventsUseCase,
  private val fixProcessingEventsUseCase: FixProcessingEventsUseCase,
  private val collectPendingEventsUseCase: CollectPendingEventsUseCase,
  private val registerCollectorUseCase: RegisterCollectorUseCase,
  clearAllUseCase: ClearAllUseCase,
  private val dispatcherProvider: DispatcherProvider,
  private val telemetryScope: TelemetryScope
) : PxTelemetry {
  override fun stop() {
    collectPendingEventsUseCase.stopCollectors()
  }

  override fun logEvent(event: Event) {
    telemetryScope.launch(dispatcherProvider.background()) { logEventUseCase(event) }
  }

  override fun collect() {
    telemetryScope.launch(dispatcherProvider.background()) {
      // Within one coroutine the steps run in order: reset stuck events, purge old ones, then
      // collect pending ones.
      fixProcessingEventsUseCase.resetProcessingEvents()
      purgeEventsUseCase.purgeOldEvents()
      collectPendingEventsUseCase()
    }
  }

  override fun initialize() {
    registerCollector(DebugCollector::class.java.name)
    queueWorkUseCase.scheduleWork()
    logEvent(debugEvent("Telemetry initialised!"))
  }

  override fun registerCollector(collectorClassName: String) {
    // No dispatcher is passed here, so the scope's own context applies.
    telemetryScope.launch { registerCollectorUseCase.registerCollector(collectorClassName) }
  }
}
