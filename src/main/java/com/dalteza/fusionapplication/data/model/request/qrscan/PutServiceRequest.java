package com.dalteza.fusionapplication.data.model.request.qrscan;

/**
 * putServices (QR-scan variant): moves the scanned service request on to its next state.
 */
public class PutServiceRequest {
    public String serviceRequestId;
    public String hash;
    public String password;

    public PutServiceRequest(String serviceRequestId, String hash, String password) {
        this.serviceRequestId = serviceRequestId;
        this.hash = hash;
        this.password = password;
    }
}
