package app.ble.gatt

/** The settings a usage tracker is created with. */
interface TrackerSettings
