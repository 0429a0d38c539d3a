package logging2

import androidx.core.util.Pair
import com.allegion.logging.event.AlEventType
import logging.LogMetadata

/**
 * An [EventLogEntry] represents an event.
 */
interface EventLogEntry : LogMetadata {

  /**
   * The type of this event.
   */
  val type: AlEventType

  /**
   * The parameters that describe this event.
   */
  fun getParameters(): Array<Pair<String, Any>>
}
