package com.dalteza.fusionapplication.feature.proxy.authentication;

public interface ProxyAuthenticationInjector {

    /**
     * Hilt_ProxyAuthenticationFragment.inject casts the generated component to this type.
     */
    void injectFragment(ProxyAuthenticationFragment fragment);
}
