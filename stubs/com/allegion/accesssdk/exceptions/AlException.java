// Stand-in for the Allegion-style SDK's base exception (no registry serves the SDK): an error code,
// a message and a hint.
package com.allegion.accesssdk.exceptions;

import com.allegion.accesssdk.enums.AlErrorCode;

public class AlException extends RuntimeException {
    private final AlErrorCode errorCode;
    private final String hint;

    public AlException(AlErrorCode errorCode, String message, String hint, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.hint = hint;
    }

    public AlException(AlErrorCode errorCode, String message) {
        this(errorCode, message, "", null);
    }

    public AlErrorCode getErrorCode() {
        return errorCode;
    }

    public String getHint() {
        return hint;
    }
}
