/*
 * Contract for a leveled message with format arguments, plus category and action.
 */
package logging

import com.allegion.logging.entry.AlLoggingLevel

interface FormattedLogMessage : LogMetadata {
    val message: String

    val args: Array<out Any?>

    val level: AlLoggingLevel
}
