package app.ble.gatt

/** A host that sets the mobile-keys code up once its application context is there. */
interface KeysHost {
    fun initialize()
}
