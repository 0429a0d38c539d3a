/*
 * Lets the fragment component inject members into a TsrRequestGroupsFragment.
 */
package com.dalteza.fusionapplication.feature.tsr.requestgroups;

public interface TsrRequestGroupsFragmentInjector {

    void injectTsrRequestGroupsFragment(TsrRequestGroupsFragment arg);
}
