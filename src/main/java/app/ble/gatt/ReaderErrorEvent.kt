/*
 * Builds an ERROR-type WorkflowException for a failed command, pairing one text with the
 * exception's stack trace and another with the command source's description. The companion
 * initializes when the class loads, so both texts are set before any constructor reads them.
 */
package app.ble.gatt

class ReaderErrorEvent(
    callback: CommandSource,
    throwable: Exception
) : WorkflowException(
    EventSource.EventType.ERROR,
    firstText to throwable.stackTraceOf(),
    secondText to callback.describe()
) {
    companion object {
        private lateinit var firstText: String
        private lateinit var secondText: String
        /**
         * Each text comes from StringDecoder.decode, given two characters made by XORing a key
         * source value with a constant.
         */
        init {
            // The texts are kept encoded and only decoded when the class is loaded.
            firstText = StringDecoder.decode("", (PrimaryKeySource.value() xor 0x6e682f6d).toChar(),
                               (SecondaryKeySource.value() xor 0x26bf276d).toChar())
            secondText = StringDecoder.decode("", (SecondaryKeySource.value() xor 0x26bf2747).toChar(),
                                (SecondaryKeySource.value() xor 0x26bf2760).toChar())
            // These later assignments replace the earlier ones, so they are the values the
            // constructor uses.
            firstText = StringDecoder.decode("", (PrimaryKeySource.value() xor 0x6e682f72).toChar(),
                               (SecondaryKeySource.value() xor 0x26bf2761).toChar())
            secondText = StringDecoder.decode("", (PrimaryKeySource.value() xor 0x6e682f26).toChar(),
                                (TertiaryKeySource.value() xor 0x13f10fce).toChar())
        }
    }
}
