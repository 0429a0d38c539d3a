package com.dalteza.fusionapplication.feature.taxi;

import com.dalteza.fusionapplication.data.HostApi;

/**
 * Sets TaxiFragment's injected field, as the fragment component calls it.
 */
public final class TaxiFragmentMembersInjector {

    private TaxiFragmentMembersInjector() {
    }

    public static void injectHostApi(TaxiFragment instance, HostApi hostApi) {
        instance.hostApi = hostApi;
    }
}
