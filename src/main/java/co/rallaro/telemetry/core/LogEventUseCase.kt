/*
 * Inserts one event into the repository and returns Success, or logs the exception and returns
 * Failure, so callers never see it thrown.
 */
package co.rallaro.telemetry.core

import event.Event
import event.EventRepository
import timber.log.Timber

class LogEventUseCase(private val repository: EventRepository) {
  sealed class LogResult {
    object Success : LogResult()
    object Failure : LogResult()
  }

  suspend operator fun invoke(event: Event): LogResult {
    return try {
      repository.insertEvent(event)

      LogResult.Success
    } catch (e: Exception) {
      Timber.e(e)

      LogResult.Failure
    }
  }
}
