/*
 * Result data for a registered user: first and last name, a profile image URL and a success
 * message, all strings that stay null until set.
 */
package com.dallanex.kastlesdk.services.api.model.response;

/**
 * The registered user's profile.
 */
public class KSRegisterUserData {
    private String firstName;
    private String lastName;
    /**
     * The image URL is kept as a plain string; nothing here checks it or loads it.
     */
    private String profileImageUrl;
    private String successMessage;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public void setSuccessMessage(String successMessage) {
        this.successMessage = successMessage;
    }
}
