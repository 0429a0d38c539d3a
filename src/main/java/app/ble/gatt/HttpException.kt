package app.ble.gatt

/** A request could not be sent or its answer not be read. */
class HttpException @JvmOverloads constructor(message: String?, cause: Throwable? = null) : RuntimeException(message, cause)
