package com.mellarel.security.mobileaccess;

/**
 * A FIDO registration that failed or was cancelled; the FidoResult says which.
 */
public class FidoRegistrationException extends RuntimeException {
    private final FidoResult mFidoResult;

    FidoRegistrationException(String message) {
        this(message, FidoResult.FAILURE);
    }

    FidoRegistrationException(String message, FidoResult fidoResult) {
        super(message);
        mFidoResult = fidoResult;
    }

    public FidoResult getResult() {
        return mFidoResult;
    }
}
