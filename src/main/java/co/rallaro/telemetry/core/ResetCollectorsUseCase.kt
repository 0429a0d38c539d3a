/*
 * Declares a use case built from an event repository, with no members.
 */
package co.rallaro.telemetry.core

import event.EventRepository

class ResetCollectorsUseCase(
  telemetryRepository: EventRepository
) {}
