/*
 * Carries one Salto key change for a credential, either parsed from a JSON update object or built
 * directly from values. SaltoService.save reads its fields and uses format to decide whether value
 * is end-to-end encrypted data that must be decrypted and parsed before use.
 */
package com.mellarel.security.mobileaccess;

import java.text.ParseException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

class SaltoKeyUpdate {
    UUID saltoServerId;
    CloudItemUpdateType updateType;
    String value;
    String name;
    Date issueTime;
    Date expiryTime;
    int sourceSiteFacilityId;
    /**
     * Non-null only when value is end-to-end encrypted. SaltoService accepts a single format
     * string for that case.
     */
    String format;

    SaltoKeyUpdate(JSONObject saltoUpdate) {
        // saltoServerId must hold a UUID string, or UUID.fromString throws
        // IllegalArgumentException. A missing sourceSiteFacilityId becomes 0, and other absent
        // fields stay null.
        this.saltoServerId = UUID.fromString(saltoUpdate.optString("saltoServerId"));
        this.updateType = CloudItemUpdateType.from(saltoUpdate.optString("updateType"));
        this.sourceSiteFacilityId = saltoUpdate.optInt("sourceSiteFacilityId", 0);
        if (saltoUpdate.has("value")) {
            this.value = saltoUpdate.optString("value");
        }
        if (saltoUpdate.has("name")) {
            this.name = saltoUpdate.optString("name");
        }
        if (saltoUpdate.has("issueTime")) {
            // A time that fails to parse is dropped and the field stays null, so the rest of the
            // update is still used.
            try {
                this.issueTime =
                     DateUtils.ParseUtcDateTime(saltoUpdate.optString("issueTime"));
            } catch (ParseException ignored) {
            }
        }
        if (saltoUpdate.has("expiryTime")) {
            try {
                this.expiryTime =
                    DateUtils.ParseUtcDateTime(saltoUpdate.optString("expiryTime"));
            } catch (ParseException ignored) {
            }
        }
        if (saltoUpdate.has("format")) {
            this.format = saltoUpdate.optString("format");
        }
    }

    boolean isE2eEncrypted() {
        return format != null;
    }

    /**
     * sourceSiteFacilityId is not set here, so it keeps the int default of 0.
     */
    SaltoKeyUpdate(UUID saltoServerId, CloudItemUpdateType updateType, String value, Date issueTime, Date expiryTime,
        String name, String format) {
        this.saltoServerId = saltoServerId;
        this.updateType = updateType;
        this.value = value;
        this.name = name;
        this.issueTime = issueTime;
        this.expiryTime = expiryTime;
        this.format = format;
    }
}
