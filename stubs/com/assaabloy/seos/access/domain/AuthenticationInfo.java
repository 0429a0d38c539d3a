// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.seos.access.domain;

/** What a reader's authentication to the applet established: the last object identifier it authenticated. */
public class AuthenticationInfo {
    private final Oid lastAuthenticatedOid;

    public AuthenticationInfo(Oid lastAuthenticatedOid) {
        this.lastAuthenticatedOid = lastAuthenticatedOid;
    }

    /** The last authenticated OID, or null when none was. */
    public Oid lastAuthenticatedOid() {
        return lastAuthenticatedOid;
    }
}
