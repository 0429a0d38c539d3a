/*
 * Holds a list of KSAllegionCredentialData. The getter returns the stored list itself, so changes
 * made through it affect this object, and it returns null until a list is set.
 */
package com.dallanex.kastlesdk.services.api.model.response;

import com.dallanex.kastlesdk.storage.database.model.KSAllegionCredentialData;

import java.util.List;

public class KSAllegionTourCredentialsData {
    private List<KSAllegionCredentialData> credentialData;

    public List<KSAllegionCredentialData> getCredentialData() {
        return credentialData;
    }

    public void setCredentialData(List<KSAllegionCredentialData> credentialData) {
        this.credentialData = credentialData;
    }
}
