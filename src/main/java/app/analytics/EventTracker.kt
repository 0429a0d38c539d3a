/*
 * Contract for recording named events, each with a category, an action and optional key-value
 * properties.
 */
package app.analytics

import android.util.Pair

interface EventTracker {
    fun trackSuccess(category: String, action: String, vararg args: Pair<String, out Any?>)
    fun trackFailure(category: String, action: String, vararg args: Pair<String, out Any?>)
    fun track(category: String, action: String, vararg args: Pair<String, out Any?>)
}
