/*
 * Callback that fills a LoadingBayListFragment's injected members from its component.
 */
package com.dalteza.fusionapplication.feature.loadingbay.bays;

public interface LoadingBayListFragmentInjector {
    void injectLoadingBayListFragment(LoadingBayListFragment fragment);
}
