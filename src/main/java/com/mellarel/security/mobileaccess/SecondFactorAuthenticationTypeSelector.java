package com.mellarel.security.mobileaccess;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Takes the user's choice of second factor (or a cancel) during registration.
 */
public interface SecondFactorAuthenticationTypeSelector {
    void select(boolean selected, SecondFactorAuthenticationType type);
}
