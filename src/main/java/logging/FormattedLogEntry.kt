/*
 * Log entry carrying a level, category, action and a message with format arguments.
 */
package logging

import com.allegion.logging.entry.AlLoggingLevel

class FormattedLogEntry(
    override val level: AlLoggingLevel,
    override val category: String,
    override val action: String,
    override val message: String,
    override vararg val args: Any?
): FormattedLogMessage
