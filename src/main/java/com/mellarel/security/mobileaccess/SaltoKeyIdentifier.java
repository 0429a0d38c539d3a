/*
 * Names which key a credential holds on a Salto server, together with its name, issue and expiry
 * times and source facility. It defines the value equality that SaltoKey.equals builds on.
 */
package com.mellarel.security.mobileaccess;

import java.util.Date;
import java.util.UUID;

public class SaltoKeyIdentifier {

    private final String credentialId;
    private final UUID saltoServerId;
    private final String name;
    private final Date issueTime;
    private final Date expiryTime;
    /**
     * Kept and returned by its getter but left out of equals, so two identifiers that differ only
     * in this field are equal.
     */
    private final int sourceSiteFacilityId;

    SaltoKeyIdentifier(String credentialId, UUID saltoServerId, String name, Date issueTime, Date expiryTime,
        int sourceSiteFacilityId) {
        this.credentialId = credentialId;
        this.saltoServerId = saltoServerId;
        this.name = name;
        this.issueTime = issueTime;
        this.expiryTime = expiryTime;
        this.sourceSiteFacilityId = sourceSiteFacilityId;
    }

    /**
     * Compares credential id, server id, name, issue time and expiry time, with null matching only
     * null for the last three. credentialId and saltoServerId must be non-null on this object, or
     * a NullPointerException is thrown.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SaltoKeyIdentifier)) {
            return false;
        }

        SaltoKeyIdentifier saltoKeyIdentifier = (SaltoKeyIdentifier) obj;
        return credentialId.equals(saltoKeyIdentifier.credentialId) &&
            saltoServerId.equals(saltoKeyIdentifier.saltoServerId) &&
            (name == null && saltoKeyIdentifier.name == null || name != null && name.equals(saltoKeyIdentifier.name)) &&
            (issueTime == null && saltoKeyIdentifier.issueTime == null ||
                issueTime != null && issueTime.equals(saltoKeyIdentifier.issueTime)) &&
            (expiryTime == null && saltoKeyIdentifier.expiryTime == null ||
                expiryTime != null && expiryTime.equals(saltoKeyIdentifier.expiryTime));
    }

    public String getCredentialId() {
        return credentialId;
    }

    public Date getExpiryTime() {
        return expiryTime;
    }

    public Date getIssueTime() {
        return issueTime;
    }

    public String getName() {
        return name;
    }

    public UUID getSaltoServerId() {
        return saltoServerId;
    }

    public int getSourceSiteFacilityId() {
        return sourceSiteFacilityId;
    }

    /**
     * Hashes only credentialId, which equals always compares, so equal identifiers hash alike.
     * Identifiers for several servers under one credential share a hash value.
     */
    @Override
    public int hashCode() {
        return credentialId.hashCode();
    }

}
