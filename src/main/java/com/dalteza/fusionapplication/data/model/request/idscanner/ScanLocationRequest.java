package com.dalteza.fusionapplication.data.model.request.idscanner;

/**
 * ID-scanner actions: the location, its PIN, the scanned user's QR code and how many people came.
 */
public class ScanLocationRequest {
    public String locationId;
    public String pinCode;
    public String appUserQrCode;
    public int numPeople;

    public ScanLocationRequest(String locationId, String pinCode, String appUserQrCode, int numPeople) {
        this.locationId = locationId;
        this.pinCode = pinCode;
        this.appUserQrCode = appUserQrCode;
        this.numPeople = numPeople;
    }
}
