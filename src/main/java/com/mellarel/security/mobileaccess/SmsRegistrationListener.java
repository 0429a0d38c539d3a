package com.mellarel.security.mobileaccess;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * A registration listener that can be asked for the SMS code of an invitation.
 */
public interface SmsRegistrationListener extends RegistrationListener {
    void onSmsVerificationCodeRequested(SmsCodeVerifier verifier);
}
