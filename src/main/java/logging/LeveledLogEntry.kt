/*
 * Contract adding a level and an optional throwable to category and action.
 */
package logging

import com.allegion.logging.entry.AlLoggingLevel

interface LeveledLogEntry : LogMetadata {
    val level: AlLoggingLevel
    val throwable: Throwable?
}
