/*
 * Parses the raw bytes into an ApduCommand once, at construction, and gives subclasses that
 * command and its data bytes. A validation failure is rethrown as AlNFCComponentException, so no
 * instance exists without a parsed message.
 */
package apdu.message

import com.allegion.accessnfccredential.enums.AlAPDUProtocolVersion
import com.allegion.accessnfccredential.exception.AlAPDUMessageValidationException
import com.allegion.accessnfccredential.exception.AlNFCComponentException
import apdu.command.ApduCommand

abstract class BaseApduMessage(
    rawMessage: ByteArray
) {
    /**
     * Starts as DEFAULT, and nothing in this class changes it.
     */
    var protocolVersion: AlAPDUProtocolVersion = AlAPDUProtocolVersion.DEFAULT

    //region Properties

    val message: ApduCommand

    val bytes get() = message.data();

    //endregion

    //region Constructors

    init {
        try {
            message = ApduCommand(rawMessage)
        } catch (e: AlAPDUMessageValidationException) {
            throw AlNFCComponentException(e)
        }
    }

    //endregion
}
