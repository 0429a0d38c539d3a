package com.mellarel.security.mobileaccess;

/**
 * The kinds of credential item updates handed to child services of the updates service.
 */
enum ChildServiceType {
    NOTIFICATIONS,
    SALTO,
    DIGITAL_ID,
    E2E_ENCRYPTION,
    SHARED_CREDENTIALS
}
