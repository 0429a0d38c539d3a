package app.ble.gatt

/** A reader channel failed; [canRetry] tells whether the same exchange may be tried again. */
class ChannelRuntimeException @JvmOverloads constructor(
    message: String?,
    val canRetry: Boolean = false,
) : RuntimeException(message)
