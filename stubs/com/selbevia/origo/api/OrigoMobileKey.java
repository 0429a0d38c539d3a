// Stand-in for the HID-Origo-style mobile keys SDK (outside code, not served by any registry): only the members the app calls.
package com.selbevia.origo.api;

/** A mobile key held by the endpoint. */
public class OrigoMobileKey {
    private final String mIdentifier;
    private final String mLabel;
    private final AdditionalMetadata mAdditionalMetadata;

    public OrigoMobileKey(String identifier, String label, String credentialSerialNumber) {
        mIdentifier = identifier;
        mLabel = label;
        mAdditionalMetadata = new AdditionalMetadata(credentialSerialNumber);
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public String getLabel() {
        return mLabel;
    }

    public AdditionalMetadata getAdditionalMetadata() {
        return mAdditionalMetadata;
    }

    public static class AdditionalMetadata {
        private final String mCredentialSerialNumber;

        AdditionalMetadata(String credentialSerialNumber) {
            mCredentialSerialNumber = credentialSerialNumber;
        }

        /** The serial number printed on the credential, or null. */
        public String getCredentialSerialNumber() {
            return mCredentialSerialNumber;
        }
    }
}
