package com.dalteza.fusionapplication.feature.tsr.landing;

/** Injects the tenant service request landing screen; the fragment component implements it. */
public interface TsrLandingInjector {

    void injectTsrLandingFragment(TsrLandingFragment fragment);
}
