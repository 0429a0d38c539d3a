package co.rallaro.telemetry.core

import event.EventRepository

class FixProcessingEventsUseCase(private val telemetryRepository: EventRepository) {
  companion object {
    // Events processing for longer than this are treated as stuck and reset.
    private const val OneHourInMilliseconds = 3_600_000L
  }

  fun resetProcessingEvents() {
    // 3_600_000 ms is 60 min × 60 s × 1000 ms; each match is reset separately.
    telemetryRepository
      .getStuckEvents(OneHourInMilliseconds)
      .forEach { telemetryRepository.resetEvent(it.id, it.collectorName) }
  }
}
