package com.mellarel.security.mobileaccess;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Checks an SMS verification code with the cloud.
 */
public interface SmsCodeVerifier {
    void checkVerificationCode(int verificationCode, SmsVerificationResultListener listener);
}
