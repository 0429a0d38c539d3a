// Stand-in for the Allegion-style translation module's checked exception (no registry serves the SDK).
package com.allegion.altranslation.utility;

public class AlTranslationComponentException extends Exception {
    public AlTranslationComponentException(String message, Throwable cause) {
        super(message, cause);
    }
}
