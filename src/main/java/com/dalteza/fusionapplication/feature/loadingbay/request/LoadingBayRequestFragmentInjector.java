/*
 * Callback that fills a LoadingBayRequestFragment's injected members from its component.
 */
package com.dalteza.fusionapplication.feature.loadingbay.request;

public interface LoadingBayRequestFragmentInjector {
    void injectLoadingBayRequestFragment(LoadingBayRequestFragment fragment);
}
