// Stand-in for the HID-Origo-style mobile keys SDK (outside code, not served by any registry): only the members the app calls.
package com.selbevia.origo.api.hce;

public class OrigoNfcConfiguration {
    private final boolean mAttemptNfcWithScreenOff;

    OrigoNfcConfiguration(boolean attemptNfcWithScreenOff) {
        mAttemptNfcWithScreenOff = attemptNfcWithScreenOff;
    }

    public boolean isAttemptNfcWithScreenOff() {
        return mAttemptNfcWithScreenOff;
    }

    public static class Builder {
        private boolean mAttemptNfcWithScreenOff;

        public Builder unsafeSetAttemptNfcWithScreenOff(boolean attempt) {
            mAttemptNfcWithScreenOff = attempt;
            return this;
        }

        public OrigoNfcConfiguration build() {
            return new OrigoNfcConfiguration(mAttemptNfcWithScreenOff);
        }
    }
}
