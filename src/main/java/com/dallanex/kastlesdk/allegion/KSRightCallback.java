/*
 * Delivers the result of an access-rights pull: the rights or an error.
 */
package com.dallanex.kastlesdk.allegion;

import app.access.models.AccessRight;

public interface KSRightCallback {
    void onSuccess(AccessRight[] rightsArr);
    void onError(Throwable throwable);
}
