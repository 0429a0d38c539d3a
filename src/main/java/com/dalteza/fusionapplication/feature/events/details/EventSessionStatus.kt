/*
 * Session states; updateFooterButton picks the footer button from these.
 */
package com.dalteza.fusionapplication.feature.events.details

enum class EventSessionStatus {
    SOLD_OUT,
    BOOKED,
    NORMAL,
    CANCELLED,
    CANCELLING,
    CLOSED
}
