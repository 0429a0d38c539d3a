/*
 * Response that adds a success flag and a message to KSServiceResponse. The flag starts false and
 * the message null, and each setter changes only its own field.
 */
package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;

public class KSUnregisterUserResponse extends KSServiceResponse {
    private boolean success;
    private String successMessage;

    public String getSuccessMessage() {
        return successMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setSuccessMessage(String successMessage) {
        this.successMessage = successMessage;
    }
}
