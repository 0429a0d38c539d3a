package com.mellarel.security.mobileaccess;

/**
 * Removing a FIDO key from its authenticator failed or was cancelled; the FidoResult says which.
 */
public class FidoDeregistrationException extends RuntimeException {
    private final FidoResult mFidoResult;

    FidoDeregistrationException(String message) {
        this(message, FidoResult.FAILURE);
    }

    FidoDeregistrationException(String message, FidoResult fidoResult) {
        super(message);
        mFidoResult = fidoResult;
    }

    public FidoResult getResult() {
        return mFidoResult;
    }
}
