package com.mellarel.security.mobileaccess;

/**
 * A programming or state error the SDK cannot recover from (unchecked).
 */
public class FatalError extends RuntimeException {
    public FatalError(String message) {
        super(message);
    }

    public FatalError(String message, Throwable cause) {
        super(message, cause);
    }
}
