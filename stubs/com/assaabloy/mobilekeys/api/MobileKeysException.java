// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api;

import com.assaabloy.seos.access.apdu.StatusWord;

public class MobileKeysException extends Exception {
    private final MobileKeysApiErrorCode errorCode;
    private final StatusWord statusWord;

    public MobileKeysException(String message, MobileKeysApiErrorCode errorCode, Throwable cause) {
        this(message, errorCode, cause, null);
    }

    public MobileKeysException(String message, MobileKeysApiErrorCode errorCode, Throwable cause, StatusWord statusWord) {
        super(message, cause);
        this.errorCode = errorCode;
        this.statusWord = statusWord;
    }

    public MobileKeysApiErrorCode getErrorCode() {
        return errorCode;
    }
}
