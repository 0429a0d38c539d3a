package com.mellarel.security.mobileaccess;

import java.util.Collection;

/**
 * A service that stores its part of each credential update (notifications, Salto keys, Digital
 * IDs, E2E keys, shared credentials). save runs inside the update's transaction; what it returns
 * is handed back to onAfterSave once the transaction has been committed.
 */
interface ChildUpdateServiceDelegate {
    ChildServiceType getServiceType();

    Object save(Database database, MobileCredential parent, MobileCredentialUpdate update);

    void onAfterSave(MobileCredential credential, Object savedState);

    void onError(MobileCredential credential, Throwable throwable);

    void onSharedCredentialsRevoked(Collection<RevokedSharedCredential> revokedCredentials);
}
