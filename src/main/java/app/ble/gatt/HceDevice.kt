package app.ble.gatt

/** The reader on the other side of a host-card-emulation exchange; NFC tells nothing more about it. */
class HceDevice
