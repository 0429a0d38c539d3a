package com.dalteza.fusionapplication.feature.proxy.cards;

public interface ProxyCardsInjector {

    /**
     * Hilt_ProxyCardsFragment.inject casts the generated component to this type.
     */
    void injectFragment(ProxyCardsFragment fragment);
}
