package com.dalteza.fusionapplication.feature.taxi;

/**
 * Entry point that supplies the injected dependencies of a TaxiFragment (the fragment component
 * implements it).
 */
public interface TaxiInjector {

    void injectTaxiFragment(TaxiFragment taxiFragment);
}
