/*
 * A pass-through EventFilter: filter always returns the same event instance it received, never
 * replacing or changing it.
 */
package app.ble.gatt

import java.util.Objects
import org.slf4j.LoggerFactory

class StepSequence : EventFilter {
  val kClass = LoggerFactory.getLogger(StepSequence::class.java)!!

  override fun filter(event: EventSource): EventSource {
    // These values are only evaluated; their results are discarded.
    StringDecoder.decodeWithThreeKeys(
      "",
      (CharKeyB.key() xor 0x26bf278c).toChar(),
      (CharKeyB.key() xor 0x26bf2724).toChar(),
      (CharKeyA.key() xor 0x4199d289).toChar(),
    )
    event.type.name
    // Objects.toString accepts a null payload without throwing.
    Objects.toString(event.payload)
    return event
  }
}
