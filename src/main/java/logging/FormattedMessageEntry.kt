/*
 * Log entry with level, category, action, an optional throwable and a message with format
 * arguments.
 */
package logging

import com.allegion.logging.entry.AlLoggingLevel

class FormattedMessageEntry(
    override val level: AlLoggingLevel,
    override val category: String,
    override val action: String,
    override val throwable: Throwable?,
    override val message: String,
    override vararg val args: Any?
): MessageLogEntry
