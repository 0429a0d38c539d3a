package com.mellarel.security.mobileaccess;

/**
 * The reader asks for a second factor that the credential lacks.
 */
public class FidoSecondFactorRequiredError extends RuntimeException {
    FidoSecondFactorRequiredError() {
        super("The reader requires a second factor that this credential has not registered");
    }
}
