// Stand-in for the Openpath-style SDK's unprovision reply (not in the tree, not served): the
// unprovisioned user's opal and the reason, which OpenpathEventHandlerBase logs.
package com.norvevik.mobileaccesscore;

public class OpenpathUnprovisionResponse {
    private final String userOpal;
    private final String reasonDescription;

    public OpenpathUnprovisionResponse(String userOpal, String reasonDescription) {
        this.userOpal = userOpal;
        this.reasonDescription = reasonDescription;
    }

    public String getUserOpal() {
        return userOpal;
    }

    public String getReasonDescription() {
        return reasonDescription;
    }
}
