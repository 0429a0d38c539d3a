/*
 * Declares the telemetry entry points: setup, registration, collection, stopping, logging.
 */
package co.rallaro.telemetry.core

import event.Event

interface PxTelemetry {
  fun initialize()
  fun registerCollector(collectorClassName: String)

  fun collect()
  fun stop()

  fun logEvent(event: Event)
}
