/*
 * A plain mutable holder for one permission entry. Every field starts as null, zero or false until
 * its setter runs. No setter checks or changes the value it is given, so any consistency between
 * the fields is up to the code that fills them in.
 */
package com.dallanex.kastlesdk.permission;

/**
 * A runtime permission the SDK needs and the app has not granted, with the texts to show for it.
 */
public class KSPermission {
    private String permission;
    /**
     * A raw int that this class neither validates nor interprets.
     */
    private int status;
    private String description;
    private String rationalMessage;
    private String disclosureMessage;
    /**
     * Defaults to false, so an entry counts as optional unless setMandatoryPermission(true) is
     * called.
     */
    private boolean mandatoryPermission;
    private boolean isAppSettingsPermission;

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRationalMessage() {
        return rationalMessage;
    }

    public void setRationalMessage(String rationalMessage) {
        this.rationalMessage = rationalMessage;
    }

    public String getDisclosureMessage() {
        return disclosureMessage;
    }

    public void setDisclosureMessage(String disclosureMessage) {
        this.disclosureMessage = disclosureMessage;
    }

    public boolean isMandatoryPermission() {
        return mandatoryPermission;
    }

    public void setMandatoryPermission(boolean mandatoryPermission) {
        this.mandatoryPermission = mandatoryPermission;
    }

    /**
     * True when the permission can only be granted from the app's system settings page.
     */
    public boolean isAppSettingsPermission() {
        return isAppSettingsPermission;
    }

    /**
     * The field already carries the is prefix, so the setter is named setIsAppSettingsPermission
     * rather than setAppSettingsPermission.
     */
    public void setIsAppSettingsPermission(boolean isAppSettingsPermission) {
        this.isAppSettingsPermission = isAppSettingsPermission;
    }
}
