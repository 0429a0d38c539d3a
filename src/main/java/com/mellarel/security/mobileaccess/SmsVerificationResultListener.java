package com.mellarel.security.mobileaccess;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Told whether an SMS verification code was accepted.
 */
public interface SmsVerificationResultListener {
    void onSmsVerificationSucceeded();

    void onSmsVerificationError(SmsVerificationError error);
}
