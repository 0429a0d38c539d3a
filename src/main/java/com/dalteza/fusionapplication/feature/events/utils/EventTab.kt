/*
 * Enumerates the two event tabs, ALL_EVENTS and MY_EVENTS.
 */
package com.dalteza.fusionapplication.feature.events.utils

enum class EventTab{
    ALL_EVENTS, MY_EVENTS
}
