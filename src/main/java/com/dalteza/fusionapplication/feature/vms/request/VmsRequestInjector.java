package com.dalteza.fusionapplication.feature.vms.request;

/** Injects VmsRequestFragment; the fragment component implements it. */
public interface VmsRequestInjector {

    void injectVmsRequestFragment(VmsRequestFragment fragment);
}
