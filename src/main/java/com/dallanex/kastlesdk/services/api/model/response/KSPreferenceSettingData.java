/*
 * Holds the single message string from a successful preference save; it stays null until
 * setSuccessMessage is called.
 */
package com.dallanex.kastlesdk.services.api.model.response;

/**
 * Data of a successful preference save.
 */
public class KSPreferenceSettingData {
    private String successMessage;

    public String getSuccessMessage() {
        return successMessage;
    }

    public void setSuccessMessage(String successMessage) {
        this.successMessage = successMessage;
    }
}
