// Stand-in for the Seos-style mobile-keys SDK type of this name (no registry serves it): only the members the app calls.
package com.assaabloy.mobilekeys.api.hce;

/** How the device answers NFC readers: when it may, for how long, and how many exchanges make one opening. */
public class NfcParameters {
    /** Decides at each reader contact whether an NFC opening may be tried. */
    public interface AttemptNfcPredicate {
        boolean attemptNfc();
    }

    private final AttemptNfcPredicate attemptNfcPredicate;
    private final boolean attemptNfcWithScreenOff;
    private final int timeout;
    private final int numberOfNfcTransactionsNeeded;
    private final long transactionBackOff;

    public NfcParameters() {
        this(() -> true, false, 0, 1, 0L);
    }

    public NfcParameters(AttemptNfcPredicate attemptNfcPredicate, boolean attemptNfcWithScreenOff, int timeout,
                         int numberOfNfcTransactionsNeeded, long transactionBackOff) {
        this.attemptNfcPredicate = attemptNfcPredicate;
        this.attemptNfcWithScreenOff = attemptNfcWithScreenOff;
        this.timeout = timeout;
        this.numberOfNfcTransactionsNeeded = numberOfNfcTransactionsNeeded;
        this.transactionBackOff = transactionBackOff;
    }

    public AttemptNfcPredicate attemptNfcPredicate() {
        return attemptNfcPredicate;
    }

    public boolean attemptNfcWithScreenOff() {
        return attemptNfcWithScreenOff;
    }

    public int timeout() {
        return timeout;
    }

    public int numberOfNfcTransactionsNeeded() {
        return numberOfNfcTransactionsNeeded;
    }

    public long transactionBackOff() {
        return transactionBackOff;
    }
}
