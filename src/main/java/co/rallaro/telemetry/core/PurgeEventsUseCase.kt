/*
 * Has the repository delete old events, passing EventsToKeep, which is ten.
 */
package co.rallaro.telemetry.core

import event.EventRepository

class PurgeEventsUseCase(private val repository: EventRepository) {
  companion object {
    private const val EventsToKeep = 10
  }

  suspend fun purgeOldEvents() {
    repository.deleteOldEvents(EventsToKeep)
  }
}
