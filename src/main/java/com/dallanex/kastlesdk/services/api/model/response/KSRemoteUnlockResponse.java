/*
 * Response whose data is an untyped Object, so callers must check or cast it before use. It is
 * null until set.
 */
package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;

public class KSRemoteUnlockResponse extends KSServiceResponse {
    private Object data;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
