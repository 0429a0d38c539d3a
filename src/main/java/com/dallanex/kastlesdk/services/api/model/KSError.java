package com.dallanex.kastlesdk.services.api.model;

/**
 * An error the SDK hands to its callers: a numeric code (9000 and up, see Utils.buildErrorFromCode)
 * and a readable description.
 */
public class KSError {
    private int code;
    private String description;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
