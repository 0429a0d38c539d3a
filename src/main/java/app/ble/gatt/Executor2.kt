package app.ble.gatt

/** The executor that the BLE callbacks are handed to. */
typealias Executor2 = java.util.concurrent.Executor

typealias Executor = java.util.concurrent.Executor
