package com.mellarel.security.mobileaccess;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Told how registering a mobile credential ended; asked which second factor to register when the site needs one.
 */
public interface RegistrationListener {
    void onRegistrationCompleted(MobileCredential mobileCredential, RegistrationError error);

    void onAuthenticationTypeSelectionRequested(SecondFactorAuthenticationTypeSelector selector);
}
