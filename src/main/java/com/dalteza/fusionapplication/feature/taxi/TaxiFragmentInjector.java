/*
 * One-method interface that receives a TaxisFragment from its caller.
 */
package com.dalteza.fusionapplication.feature.taxi;

public interface TaxiFragmentInjector {

    void injectTaxisFragment(TaxisFragment framgement);
}
