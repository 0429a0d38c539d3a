// Stand-in for the HID-Origo-style mobile keys SDK (outside code, not served by any registry): only the members the app calls.
package com.selbevia.origo.api;

import com.selbevia.origo.api.hce.OrigoNfcConfiguration;

public class OrigoApiConfiguration {
    private final String mApplicationId;
    private final String mApplicationDescription;
    private final OrigoNfcConfiguration mNfcParameters;

    OrigoApiConfiguration(String applicationId, String applicationDescription, OrigoNfcConfiguration nfcParameters) {
        mApplicationId = applicationId;
        mApplicationDescription = applicationDescription;
        mNfcParameters = nfcParameters;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public String getApplicationDescription() {
        return mApplicationDescription;
    }

    public OrigoNfcConfiguration getNfcParameters() {
        return mNfcParameters;
    }

    public static class Builder {
        private String mApplicationId;
        private String mApplicationDescription;
        private OrigoNfcConfiguration mNfcParameters;

        public Builder setApplicationId(String applicationId) {
            mApplicationId = applicationId;
            return this;
        }

        public Builder setApplicationDescription(String applicationDescription) {
            mApplicationDescription = applicationDescription;
            return this;
        }

        public Builder setNfcParameters(OrigoNfcConfiguration nfcParameters) {
            mNfcParameters = nfcParameters;
            return this;
        }

        public OrigoApiConfiguration build() {
            return new OrigoApiConfiguration(mApplicationId, mApplicationDescription, mNfcParameters);
        }
    }
}
