/*
 * Defines the failure event for a migration step. It carries the MIGRATION_FAILED type and two
 * keyed pairs: one for the description text and one for the stack trace that stackTraceOf produces
 * from the given exception. The companion's keys are set in its property initializers and then
 * overwritten in its init block.
 */
package app.ble.gatt


class MigrationError(description: String, ex: Exception) : WorkflowException(
    EventSource.EventType.MIGRATION_FAILED,
    Pair(DESCRIPTION_KEY, description),
    Pair(ERROR_KEY, ex.stackTraceOf())
) {
    companion object {
        /**
         * The keys are private vars so that the init block below can replace them.
         */
        private var ERROR_KEY: String = StringCipher.decode(
            "",
            (CipherSeed13f1.value() xor 0x13f10f91).toChar(),
            (CipherSeed4199.value() xor 0x4199d28b).toChar()
        )
        private var DESCRIPTION_KEY: String = StringCipher.decode(
            "",
            (CipherSeed6e68.value() xor 0x6e682f14).toChar(),
            (CipherSeed4199.value() xor 0x4199d28c).toChar()
        )

        /**
         * The companion initializes in full before the constructor's super call reads
         * DESCRIPTION_KEY and ERROR_KEY, so every instance sees these reassigned values and not
         * the initial ones.
         */
        init {
            ERROR_KEY = StringCipher.decode(
                "",
                (CipherSeed13f1.value() xor 0x13f10f2d).toChar(),
                (CipherSeed26bf.value() xor 0x26bf2700).toChar(),
                (CipherSeed26bf.value() xor 0x26bf2762).toChar()
            )
            DESCRIPTION_KEY = StringCipher.decode(
                "",
                (CipherSeed6e68.value() xor 0x6e682f91).toChar(),
                (CipherSeed26bf.value() xor 0x26bf275c).toChar(),
                (CipherSeed26bf.value() xor 0x26bf2766).toChar()
            )
        }
    }
}
