// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api;

public class MigrationException extends RuntimeException {
    public MigrationException(String message) {
        super(message);
    }

    public MigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
