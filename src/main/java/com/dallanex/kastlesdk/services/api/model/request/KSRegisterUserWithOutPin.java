/*
 * Request data for registering a user without a PIN, made of four strings set by the caller. There
 * are no checks or defaults, so any field left unset stays null.
 */
package com.dallanex.kastlesdk.services.api.model.request;

/**
 * Registration without a PIN, by the user's identity GUID and contact details.
 */
public class KSRegisterUserWithOutPin {
    private String emailId;
    private String mobileNumber;
    /**
     * The country code is kept apart from the mobile number and is not joined to it here.
     */
    private String countryCode;
    private String userIdentityGUID;

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getUserIdentityGUID() {
        return userIdentityGUID;
    }

    public void setUserIdentityGUID(String userIdentityGUID) {
        this.userIdentityGUID = userIdentityGUID;
    }
}
