/*
 * Loads classes by name and gives the Context to construct them with.
 */
package event

import android.content.Context

interface TelemetryClassLoader {
    val context: Context
    fun load(className: String): Class<*>
}
