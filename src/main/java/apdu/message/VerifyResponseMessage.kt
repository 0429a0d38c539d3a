/*
 * Reads the verify result from the command data at construction. Unrecognised or absent data
 * becomes AlNFCComponentException, so every built instance holds a non-null result.
 */
package apdu.message

import com.allegion.accessnfccredential.enums.AlAPDUVerifyResponse
import com.allegion.accessnfccredential.exception.AlNFCComponentException
import apdu.command.StatusWord

class VerifyResponseMessage internal constructor(rawMessage: ByteArray) : BaseApduMessage(rawMessage) {

    //region Properties

    val data: ByteArray = StatusWord.SUCCESS.bytes()

    val verifyResponse: AlAPDUVerifyResponse
        get() = _verifyResponse

    /**
     * This initializer runs before the init block below, so NONE is assigned first and then
     * overwritten there.
     */
    private var _verifyResponse = AlAPDUVerifyResponse.NONE

    //endregion

    //region Constructors

    init {
        try {
            _verifyResponse =
                AlAPDUVerifyResponse.fromBytes(message.data())
                    ?: throw NullPointerException()

        } catch (e: Exception) {
            throw AlNFCComponentException("Verify Status is invalid or missing.")
        }

    }

    //endregion
}
