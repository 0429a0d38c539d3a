/*
 * Merges the values of every rule whose predicate accepts a log entry.
 */
package app.rules

import java.io.Serializable
import java.util.LinkedHashMap
import logging.LogMetadata

fun Set<ConsolidationRule>.consolidate(entry: LogMetadata): Map<String, Serializable> {
    val map = LinkedHashMap<String, Serializable>()
    this.forEach { rule ->
        if (rule.predicate.invoke(entry)) {
            // When several matching rules share a key, the rule iterated last wins.
            rule.values.forEach { entry -> map.put(entry.key, entry.value) }
        }
    }
    return map
}
