/*
 * Response that adds a success flag and a reader serial number to KSServiceResponse. The flag
 * defaults to false and the serial number to null until set, and the two are never checked against
 * each other.
 */
package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.services.api.model.KSServiceResponse;

public class KSAllegionTourAcknowledgeResponse extends KSServiceResponse {
    private boolean success;
    private String readerSerialNumber;

    public String getReaderSerialNumber() {
        return readerSerialNumber;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setReaderSerialNumber(String readerSerialNumber) {
        this.readerSerialNumber = readerSerialNumber;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
