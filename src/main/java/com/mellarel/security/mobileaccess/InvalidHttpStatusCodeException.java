package com.mellarel.security.mobileaccess;

/**
 * A cloud response came back with a status code the call did not expect.
 */
class InvalidHttpStatusCodeException extends RuntimeException {
    private final int mStatusCode;

    InvalidHttpStatusCodeException(String message, int statusCode) {
        super(message);
        mStatusCode = statusCode;
    }

    int getStatusCode() {
        return mStatusCode;
    }
}
