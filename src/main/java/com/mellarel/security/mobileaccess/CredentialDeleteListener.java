package com.mellarel.security.mobileaccess;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Told when a mobile credential has been deleted, or why not.
 */
public interface CredentialDeleteListener {
    void onCredentialDeleteCompleted(MobileCredential credential, Throwable error);
}
