package com.mellarel.security.mobileaccess;

/**
 * How the TLS certificate of the credential cloud is checked.
 */
public enum CloudTlsValidationMode {
    ANY_VALID_CERTIFICATE_REQUIRED,
    ALLOW_INVALID_CERTIFICATE
}
