/*
 * Loads the named collector class first; if that throws, the name is never added to the repository
 * as a collector.
 */
package co.rallaro.telemetry.core

import event.EventRepository
import event.TelemetryClassLoader
import event.TelemetryCollector

class RegisterCollectorUseCase(
  private val classLoader: TelemetryClassLoader,
  private val repository: EventRepository
) {
  suspend fun registerCollector(collectorClassName: String) {
    TelemetryCollector.load(classLoader, collectorClassName)

    repository.addCollector(collectorClassName)
  }
}
