/*
 * Rule pairing a log-metadata predicate with values it contributes when matched.
 */
package app.rules

import java.io.Serializable
import logging.LogMetadata

class ConsolidationRule {
    internal lateinit var values: Map<String, Serializable>
    internal lateinit var predicate: (LogMetadata) -> Boolean
}
