/*
 * Hook the component implements to supply dependencies to ProxyCheckUserFragment.
 */
package com.dalteza.fusionapplication.feature.proxy.checkuser;

public interface ProxyCheckUserInjector {

    void injectFragment(ProxyCheckUserFragment fragment);
}
