package com.dalteza.fusionapplication.data.model.request.qrscan;

/**
 * getServiceRequest: the scanned service request, the hash read from its QR code and the staff
 * password.
 */
public class GetScanServiceRequest {
    public String serviceRequestId;
    public String hash;
    public String password;

    public GetScanServiceRequest() {
    }

    public GetScanServiceRequest(String serviceRequestId, String hash, String password) {
        this.serviceRequestId = serviceRequestId;
        this.hash = hash;
        this.password = password;
    }
}
