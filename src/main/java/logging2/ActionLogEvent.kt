package logging2

import com.allegion.logging.event.AlActionType
import logging.LogMetadata

/**
 * An [ActionLogEvent] represents an action.
 */
interface ActionLogEvent : LogMetadata {

  /**
   * The type of this action.
   */
  val type: AlActionType

  /**
   * The arguments that describe this action.
   */
  fun getArguments(): Array<Any>
}
