/*
 * Groups the repository's pending events by collector name, loads one collector per name, and
 * hands each collector its events with callbacks that mark an event collected, processing or
 * failed. The loaded collectors are kept in a field, so stopCollectors only reaches those from the
 * latest invoke. Events whose collector fails to load are skipped.
 */
package co.rallaro.telemetry.core

import event.Event
import event.EventRepository
import event.TelemetryClassLoader
import event.TelemetryCollector
import timber.log.Timber

class CollectPendingEventsUseCase(
  private val repository: EventRepository,
  private val telemetryClassLoader: TelemetryClassLoader
) {
  private var collectors = listOf<TelemetryCollector>()

  // Collectors that fail to load are logged and left out of the result.
  private fun loadCollectors(names: List<String>) =
    names
      .fold(mapOf<String, TelemetryCollector>()) { loaded, name ->

        if (loaded[name] != null) {
          // A name already loaded is returned unchanged rather than loaded again.
          return@fold loaded
        }

        val collector = try {
          TelemetryCollector.load(telemetryClassLoader, name)
        } catch (e: Exception) {
          Timber.d(
            "Invalid collector defined: $name. " +
              "It needs to have a single default constructor " +
              "or a constructor with a single Context argument."
          )

          return@fold loaded
        }

        loaded + mapOf(name to collector)
      }

  private fun groupEventsByCollector(repository: EventRepository) =
    repository
      .getPendingEvents()
      .fold(mapOf<String, List<Pair<Long, Event>>>()) { grouped, event ->
        val events = grouped[event.collectorName].orEmpty()
        // Keeps repository order per name, e.g. events 1 and 2 for A give A -> [(1, e1), (2, e2)].
        val updated = events + Pair(event.id, event.event)

        grouped + mapOf(event.collectorName to updated)
      }

  suspend operator fun invoke() {
    val groupedEvents = groupEventsByCollector(repository)
    val collectors = loadCollectors(groupedEvents.keys.toList())

    this@CollectPendingEventsUseCase.collectors = collectors.values.toList()

    groupedEvents.forEach { (name, events) ->
      if (collectors[name] == null) {
        return@forEach
      }

      // Each callback passes its id and this collector to the repository; the failure callback's
      // second argument is ignored.
      collectors[name]!!.collect(events, { id ->
        repository.markCollected(id, collectors[name]!!)
      }, { id ->
        repository.markProcessing(id, collectors[name]!!)
      }, { id, _ ->
        repository.markFailed(id, collectors[name]!!)
      })
    }
  }

  fun stopCollectors() {
    collectors.forEach { it.stop() }
  }
}
