package com.dalteza.fusionapplication.feature.dallanex;

import java.io.Serializable;

/**
 * The Kastle-style user registered through the one-time PIN: site, guest (card) id, the one-time
 * PIN and the local PIN the user sets (checked before an unlock). Kept by AppPreferences.
 */
public class DallanexUserModel implements Serializable {

    private String siteId;
    private String guestId;
    private String otp;
    private String pin;

    public DallanexUserModel(String siteId, String guestId, String otp, String pin) {
        this.siteId = siteId;
        this.guestId = guestId;
        this.otp = otp;
        this.pin = pin;
    }

    public String getSiteId() {
        return siteId;
    }

    public String getGuestId() {
        return guestId;
    }

    public String getOtp() {
        return otp;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
