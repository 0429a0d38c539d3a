// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.ble;

/** The outcome of an opening: its status, the reader's result code and how it was asked for. */
public class OpeningResult {
    private final OpeningStatus status;
    private final int resultCode;
    private final OpeningType openingType;

    public OpeningResult(OpeningStatus status, int resultCode, OpeningType openingType) {
        this.status = status;
        this.resultCode = resultCode;
        this.openingType = openingType;
    }

    public OpeningStatus getStatus() {
        return status;
    }

    public int getResultCode() {
        return resultCode;
    }

    public OpeningType getOpeningType() {
        return openingType;
    }
}
