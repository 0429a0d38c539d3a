// Stand-in for the Allegion-style NFC credential module's exception (no registry serves the SDK).
package com.allegion.accessnfccredential.exception;

public class AlNFCComponentException extends RuntimeException {
    public AlNFCComponentException(String message) {
        super(message);
    }

    public AlNFCComponentException(Throwable cause) {
        super(cause);
    }
}
