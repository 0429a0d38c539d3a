package com.dallanex.kastlesdk.services.api.model.request;

import dh.c_2;

/**
 * Request for user validation. Country code and mobile number are separate strings, and nothing
 * here checks their format or that either email or mobile is set.
 */
public class KSValidateUser {

    @c_2("ApplicationName")
    private String ApplicationName;

    @c_2("CountryCode")
    private String CountryCode;

    @c_2("EmailId")
    private String EmailId;

    @c_2("MobileNumber")
    private String MobileNumber;

    public String getApplicationName() {
        return ApplicationName;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public String getEmailId() {
        return EmailId;
    }

    public String getMobileNumber() {
        return MobileNumber;
    }

    public void setApplicationName(String applicationName) {
        ApplicationName = applicationName;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public void setEmailId(String emailId) {
        EmailId = emailId;
    }

    public void setMobileNumber(String mobileNumber) {
        MobileNumber = mobileNumber;
    }
}
