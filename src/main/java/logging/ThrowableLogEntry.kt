/*
 * Log entry that records only a level, category, action and an optional throwable.
 */
package logging

import com.allegion.logging.entry.AlLoggingLevel

class ThrowableLogEntry(
    override val level: AlLoggingLevel,
    override val category: String,
    override val action: String,
    override val throwable: Throwable?
): LeveledLogEntry
