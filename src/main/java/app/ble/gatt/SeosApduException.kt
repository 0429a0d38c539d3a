package app.ble.gatt

import com.assaabloy.seos.access.apdu.StatusWord

/** An APDU could not be answered; [statusWord] is what the reader is to be told. */
class SeosApduException(
    message: String,
    cause: Throwable?,
    val statusWord: StatusWord,
) : Exception(message, cause) {
    constructor(message: String, statusWord: StatusWord) : this(message, null, statusWord)
}
