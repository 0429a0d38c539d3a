/*
 * Leveled entry that also carries a message and its format arguments.
 */
package logging

interface MessageLogEntry : LeveledLogEntry {
    val message: String

    val args: Array<out Any?>
}
