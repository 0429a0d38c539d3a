/*
 * Renders a throwable's printed stack trace into a string.
 */
package app.ble.gatt

import java.io.PrintWriter
import java.io.StringWriter

fun Throwable.stackTraceOf(): String = StringWriter().also { writer ->
    printStackTrace(PrintWriter(writer))
}.toString()
