package com.dallanex.kastlesdk.services.api.model.request;

/**
 * Registration with the temporary PIN the user received.
 */
public class KSRegisterUserWithPin {
    private String temporaryPin;

    public String getTemporaryPin() {
        return temporaryPin;
    }

    public void setTemporaryPin(String temporaryPin) {
        this.temporaryPin = temporaryPin;
    }
}
