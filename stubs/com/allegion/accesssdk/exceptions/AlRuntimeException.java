// Stand-in for the Allegion-style SDK's unchecked wrapper (no registry serves the SDK).
package com.allegion.accesssdk.exceptions;

public class AlRuntimeException extends RuntimeException {
    public AlRuntimeException(Throwable cause) {
        super(cause);
    }
}
