/*
 * Unchecked exception carrying only a message, with no cause attached.
 */
package app.ble.gatt

class MessageException(message: String) : RuntimeException(message)
