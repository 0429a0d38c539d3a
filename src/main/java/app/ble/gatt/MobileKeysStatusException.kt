/*
 * Wraps a MobileKeysException together with a StatusWord. The word is kept in the statusWord field
 * and is also passed to the superclass constructor.
 */
package app.ble.gatt

import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.seos.access.apdu.StatusWord

class MobileKeysStatusException : MobileKeysException {
    val statusWord: StatusWord

    constructor(
        message: String,
        cause: Throwable?,
        statusWord: StatusWord,
    ) : super(message, MobileKeysApiErrorCode.INTERNAL_ERROR, cause, statusWord) {
        this.statusWord = statusWord
    }

    constructor(message: String, statusWord: StatusWord) : this(message, null as Throwable?, statusWord)

    /**
     * This constructor reuses the error code of the wrapped cause, while the other two
     * constructors always pass INTERNAL_ERROR.
     */
    constructor(message: String, cause: MobileKeysException, statusWord: StatusWord) : super(
        message,
        cause.errorCode,
        cause,
        statusWord,
    ) {
        this.statusWord = statusWord
    }
}
