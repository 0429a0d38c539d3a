package com.mellarel.security.mobileaccess;

import android.view.View;

/**
 * Told when the user cancels the fingerprint dialog.
 */
public interface FidoAuthenticatorFingerprintAuthenticationCancelledListener {
    void onCancel(View view);
}
