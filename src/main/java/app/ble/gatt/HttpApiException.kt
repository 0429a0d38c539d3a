package app.ble.gatt

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode

/**
 * [ApiFailure] whose metadata carries an HTTP status code and the name of an [InternalErrorCode],
 * or 0 when there is none.
 */
class HttpApiException : ApiFailure {
    /**
     * Constructs an exception for an error response without an internal error code.
     *
     * @param httpStatus HTTP status code
     */
    constructor(httpStatus: Int) : super(
        eventType = EventSource.EventType.ApiError,
        messagePrefix to httpStatus,
        messageSuffix to 0
    )

    /**
     * Constructs an exception for an error response with an internal error code.
     *
     * @param httpStatus HTTP status code
     * @param status internal status code
     */
    constructor(httpStatus: Int, status: InternalErrorCode) : super(
        eventType = EventSource.EventType.ApiError,
        messagePrefix to httpStatus,
        messageSuffix to status.name
    )

    companion object {
        private var messagePrefix = StringDecoder.decodeWithTwoKeys(
            "",
            (CharKeyA.key() xor 0x4199d21e).toChar(),
            (CharKeyA.key() xor 0x4199d288).toChar()
        )
        private var messageSuffix = StringDecoder.decodeWithTwoKeys(
            "",
            (CharKeyD.key() xor 0x13f10f8a).toChar(),
            (CharKeyD.key() xor 0x13f10fcb).toChar()
        )

        init {
            // Both metadata keys are assigned a second time; these values are the ones in effect.
            messagePrefix = StringDecoder.decodeWithTwoKeys(
                "",
                (CharKeyB.key() xor 0x26bf271b).toChar(),
                (CharKeyD.key() xor 0x13f10fcf).toChar()
            )
            messageSuffix = StringDecoder.decodeWithTwoKeys(
                "",
                (CharKeyD.key() xor 0x13f10f3b).toChar(),
                (CharKeyB.key() xor 0x26bf2767).toChar()
            )
        }
    }
}
