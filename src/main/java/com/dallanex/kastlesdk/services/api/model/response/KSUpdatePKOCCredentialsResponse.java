/*
 * Response that adds only a success flag to KSServiceResponse. The flag reads false until
 * setSuccess(true) is called.
 */
package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;

public class KSUpdatePKOCCredentialsResponse extends KSServiceResponse {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
