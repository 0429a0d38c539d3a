/*
 * Defines the failure of a workflow step as a WorkflowException tagged STEP_FAILED, carrying two
 * keyed pairs, the list of already finished steps and the failed step's name, whose keys
 * StringDecoder produces at construction.
 */
package app.ble.gatt


class StepFailedException(
  finishedSteps: List<String>,
  failedStep: String,
) : WorkflowException(
  EventSource.EventType.STEP_FAILED,
  Pair(
    StringDecoder.decodeWithTwoKeys(
      "",
      (CharKeyD.key() xor 0x13f10f7a).toChar(),
      (CharKeyC.key() xor 0x6e682fe6).toChar(),
    ),
    finishedSteps,
  ),
  Pair(
    StringDecoder.decodeWithThreeKeys(
      "",
      (CharKeyA.key() xor 0x4199d26f).toChar(),
      (CharKeyD.key() xor 0x13f10f6c).toChar(),
      (CharKeyC.key() xor 0x6e682fe0).toChar(),
    ),
    failedStep,
  ),
) {
  companion object {
    @JvmField
    val MESSAGE = StringDecoder.decodeWithThreeKeys(
      "",
      (CharKeyA.key() xor 0x4199d240).toChar(),
      (CharKeyB.key() xor 0x26bf27ff).toChar(),
      (CharKeyD.key() xor 0x13f10fca).toChar(),
    )
  }
}
