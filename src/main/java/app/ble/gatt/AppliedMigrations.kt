/*
 * Defines the event raised after a migration run in which at least one step succeeded. It carries
 * the MIGRATION_APPLIED type and pairs a decoded key with the names of the steps that ran.
 */
package app.ble.gatt


class AppliedMigrations(performedMigrations: List<String>) : WorkflowException(
    EventSource.EventType.MIGRATION_APPLIED,
    Pair(
        StringCipher.decode(
            "",
            (CipherSeed6e68.value() xor 0x6e682f75).toChar(),
            (CipherSeed26bf.value() xor 0x26bf2764).toChar()
        ),
        performedMigrations
    )
) {
    companion object {
        /**
         * A second decoded key that is exposed to Java callers as a static field and is separate
         * from the key used in the constructor.
         */
        @JvmField
        val EVENT_KEY: String = StringCipher.decode(
            "",
            (CipherSeed4199.value() xor 0x4199d274).toChar(),
            (CipherSeed26bf.value() xor 0x26bf2760).toChar()
        )
    }
}
