/*
 * Base contract giving every log entry a category and an action.
 */
package logging

interface LogMetadata {
    val category: String
    val action: String
}
