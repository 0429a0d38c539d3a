/*
 * Holds the signed-in user's account flags and e-mail details as plain text, with a getter and
 * setter for each. Every field is a String, including the yes/no flags, so nothing is parsed or
 * defaulted here. A field the reply lacked stays null. The class is Serializable and holds only
 * Strings, so it can be passed whole in an Intent or Bundle.
 */
package com.dalteza.fusionapplication.data.model;

import java.io.Serializable;

/**
 * The signed-in user's roles (getUserRoles, flags as "1"/"0" text) and e-mail validation state
 * (getEmailValidationStatus), each with the reply's status and message.
 */
public class AuthModel implements Serializable {
    /**
     * Status and message of the reply that filled this object, kept beside the data they describe.
     */
    private String status;
    private String message;
    /**
     * These flags keep the text as received rather than a boolean, so callers must compare the
     * strings themselves, and a missing flag reads as null, not as false.
     */
    private String isConcierge;
    private String isBlocked;
    private String isTenantReprasentative;
    private String role;
    private String membershipId;
    private String isDeliveryOfficer;
    private String isTestUser;
    private String acxBuildingAccess;
    /**
     * Also kept as text; a null here means the reply carried no validation state, which is not the
     * same as a negative answer.
     */
    private String isEmailValidated;
    /**
     * The user's own address and the reception address are stored separately and set
     * independently.
     */
    private String userEmail;
    private String receptionEmail;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the stored text unchanged, or null when it was never set; no default is applied by
     * any getter here.
     */
    public String getIsConcierge() {
        return isConcierge;
    }

    public void setIsConcierge(String isConcierge) {
        this.isConcierge = isConcierge;
    }

    public String getIsBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(String isBlocked) {
        this.isBlocked = isBlocked;
    }

    public String getIsTenantReprasentative() {
        return isTenantReprasentative;
    }

    public void setIsTenantReprasentative(String isTenantReprasentative) {
        this.isTenantReprasentative = isTenantReprasentative;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getMembershipId() {
        return membershipId;
    }

    public void setMembershipId(String membershipId) {
        this.membershipId = membershipId;
    }

    public String getIsDeliveryOfficer() {
        return isDeliveryOfficer;
    }

    public void setIsDeliveryOfficer(String isDeliveryOfficer) {
        this.isDeliveryOfficer = isDeliveryOfficer;
    }

    public String getIsTestUser() {
        return isTestUser;
    }

    public void setIsTestUser(String isTestUser) {
        this.isTestUser = isTestUser;
    }

    public String getAcxBuildingAccess() {
        return acxBuildingAccess;
    }

    public void setAcxBuildingAccess(String acxBuildingAccess) {
        this.acxBuildingAccess = acxBuildingAccess;
    }

    public String getIsEmailValidated() {
        return isEmailValidated;
    }

    public void setIsEmailValidated(String isEmailValidated) {
        this.isEmailValidated = isEmailValidated;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getReceptionEmail() {
        return receptionEmail;
    }

    public void setReceptionEmail(String receptionEmail) {
        this.receptionEmail = receptionEmail;
    }
}
