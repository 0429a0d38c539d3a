/*
 * Lets the fragment component inject members into a TsrRequestFragment.
 */
package com.dalteza.fusionapplication.feature.tsr.request;

public interface TsrRequestFragmentInjector {

    void injectTsrRequestFragment(TsrRequestFragment arg);
}
