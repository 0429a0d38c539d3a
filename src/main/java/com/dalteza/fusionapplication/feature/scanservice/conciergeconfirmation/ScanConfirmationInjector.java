/*
 * Lets the fragment's component inject fields into a ScanConfirmationFragment.
 */
package com.dalteza.fusionapplication.feature.scanservice.conciergeconfirmation;

/**
 * Injector for ScanConfirmationFragment
 */
public interface ScanConfirmationInjector {
    void injectScanConfirmationFragment(ScanConfirmationFragment fragment);
}
