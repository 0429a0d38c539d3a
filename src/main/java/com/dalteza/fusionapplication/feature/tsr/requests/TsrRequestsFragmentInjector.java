/*
 * Lets the fragment component inject members into a TsrRequestsFragment.
 */
package com.dalteza.fusionapplication.feature.tsr.requests;

public interface TsrRequestsFragmentInjector {

    void injectTsrRequestsFragment(TsrRequestsFragment arg);
}
