package com.mellarel.security.mobileaccess;

/**
 * A FIDO authentication that failed or was cancelled; the FidoResult says which.
 */
public class FidoAuthenticationException extends RuntimeException {
    private final FidoResult mFidoResult;

    FidoAuthenticationException(String message) {
        this(message, FidoResult.FAILURE);
    }

    FidoAuthenticationException(String message, FidoResult fidoResult) {
        super(message);
        mFidoResult = fidoResult;
    }

    public FidoResult getResult() {
        return mFidoResult;
    }
}
