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
        private var messagePrefix = u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
            "",
            (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d21e).toChar(),
            (u3acu3b2u3acu3acu3acu3acu3ac.ЀЀЀ0400ЀЀ0400() xor 0x4199d288).toChar()
        )
        private var messageSuffix = u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
            "",
            (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f8a).toChar(),
            (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fcb).toChar()
        )

        init {
            // Both metadata keys are assigned a second time; these values are the ones in effect.
            messagePrefix = u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                "",
                (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf271b).toChar(),
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10fcf).toChar()
            )
            messageSuffix = u3bfu3bfu3bfu3bfu3bfu3d4u3d4.ѐѐ0450ѐѐ04500450(
                "",
                (u3acu3b2u3b2u3acu3acu3acu3ac.Ѐ0400Ѐ04000400Ѐ0400() xor 0x13f10f3b).toChar(),
                (u3acu3acu3b2u3acu3acu3acu3ac.ЀЀ04000400ЀЀ0400() xor 0x26bf2767).toChar()
            )
        }
    }
}
