package com.dallanex.kastlesdk.ble.model;

/**
 * An error of the BLE process handed to the app: a code of DallanexConstants.KSBLEReaderErrorCode and a message.
 */
public class KSBLEReaderErrorModel {
    private int errorCode;
    private String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
