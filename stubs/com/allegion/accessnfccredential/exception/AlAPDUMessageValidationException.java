// Stand-in for the Allegion-style NFC credential module's APDU validation exception (no registry serves the SDK).
package com.allegion.accessnfccredential.exception;

public class AlAPDUMessageValidationException extends RuntimeException {
    public AlAPDUMessageValidationException(String message) {
        super(message);
    }
}
