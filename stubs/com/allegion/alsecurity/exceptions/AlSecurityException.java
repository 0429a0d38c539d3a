// Stand-in for the Allegion-style security module's checked exception (no registry serves the SDK).
package com.allegion.alsecurity.exceptions;

public class AlSecurityException extends Exception {
    public AlSecurityException(String message) {
        super(message);
    }

    public AlSecurityException(String message, Throwable cause) {
        super(message, cause);
    }
}
