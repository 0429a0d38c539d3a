/*
 * Wraps a name in a development event for debug telemetry.
 */
package debug

import event.Event

fun debugEvent(name: String): Event = Event.DevelopmentEvent(name = name)
