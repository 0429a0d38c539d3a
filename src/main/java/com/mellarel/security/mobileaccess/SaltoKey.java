/*
 * Holds one Salto mobile key: an immutable SaltoKeyIdentifier carrying credential id, server id,
 * name, issue and expiry times and source facility, plus the key value string. The getters other
 * than getValue delegate to the identifier.
 */
package com.mellarel.security.mobileaccess;

import java.util.Date;
import java.util.UUID;

class SaltoKey {
    private final SaltoKeyIdentifier saltoKeyIdentifier;
    /**
     * Key data passed to the lock SDK when opening a door. It may be null, and equals treats two
     * null values as equal.
     */
    private final String value;

    SaltoKey(String credentialId, UUID saltoServerId, String name, String value, Date issueTime, Date expiryTime,
        int sourceSiteFacilityId)
    {
        this.saltoKeyIdentifier = new SaltoKeyIdentifier(credentialId, saltoServerId, name, issueTime, expiryTime,
            sourceSiteFacilityId);
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SaltoKey)) {
            return false;
        }

        SaltoKey saltoKey = (SaltoKey) obj;
        // Two keys are equal only when their identifiers are equal and their values match, with
        // null matching only null.
        return saltoKeyIdentifier.equals(saltoKey.saltoKeyIdentifier) &&
            (value == null && saltoKey.value == null || value != null && value.equals(saltoKey.value));
    }

    public String getCredentialId() {
        return saltoKeyIdentifier.getCredentialId();
    }

    public Date getExpiryTime() {
        return saltoKeyIdentifier.getExpiryTime();
    }

    public Date getIssueTime() {
        return saltoKeyIdentifier.getIssueTime();
    }

    public SaltoKeyIdentifier getKeyIdentifier() {
        return saltoKeyIdentifier;
    }

    public String getName() {
        return saltoKeyIdentifier.getName();
    }

    public UUID getSaltoServerId() {
        return saltoKeyIdentifier.getSaltoServerId();
    }

    public int getSourceSiteFacilityId() {
        return saltoKeyIdentifier.getSourceSiteFacilityId();
    }

    public String getValue() {
        return value;
    }

    /**
     * Hashes only the credential id. Equal keys have equal identifiers, which always compare
     * credential ids, so equal keys hash alike. credentialId must be non-null.
     */
    @Override
    public int hashCode() {
        return saltoKeyIdentifier.getCredentialId().hashCode();
    }
}
