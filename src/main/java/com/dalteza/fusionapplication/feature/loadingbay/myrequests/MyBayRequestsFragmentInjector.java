/*
 * Callback that fills a MyBayRequestsFragment's injected members from its component.
 */
package com.dalteza.fusionapplication.feature.loadingbay.myrequests;

public interface MyBayRequestsFragmentInjector {
    void injectMyBayRequestsFragment(MyBayRequestsFragment fragment);
}
