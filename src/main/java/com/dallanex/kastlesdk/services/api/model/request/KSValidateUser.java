/*
 * Gson request body for user validation, holding an application name, a country code, an email and
 * a mobile number, each sent under the JSON key in its annotation.
 */
package com.dallanex.kastlesdk.services.api.model.request;

import com.google.gson.annotations.SerializedName;

public class KSValidateUser {

    @SerializedName("ApplicationName")
    private String ApplicationName;

    /**
     * CountryCode and MobileNumber are separate strings; nothing here joins them or checks their
     * digits, so each part is set on its own.
     */
    @SerializedName("CountryCode")
    private String CountryCode;

    @SerializedName("EmailId")
    private String EmailId;

    /**
     * Fields left unset stay null, and a default Gson leaves null fields out when writing, so they
     * are absent from the body rather than sent as null.
     */
    @SerializedName("MobileNumber")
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
