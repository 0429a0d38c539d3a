/*
 * Dagger factory that builds an AccessSdk from providers of the session builder, service container
 * and request factories.
 */
package app.access;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccessSdkFactory implements Factory<AccessSdk> {
    private final Provider<SessionBuilder> coreProvider;
    private final Provider<RequestFactories> factoriesProvider;
    private final Provider<ServiceContainer> servicesProvider;

    public AccessSdkFactory(Provider<SessionBuilder> core, Provider<ServiceContainer> services, Provider<RequestFactories> factories) {
        this.coreProvider = core;
        this.servicesProvider = services;
        this.factoriesProvider = factories;
    }

    @Override
    public AccessSdk get() {
        // Each get asks all three providers again, so whether instances are shared depends on
        // those providers.
        return newInstance(this.coreProvider.get(), this.servicesProvider.get(), this.factoriesProvider.get());
    }

    public static AccessSdkFactory create(Provider<SessionBuilder> core, Provider<ServiceContainer> services, Provider<RequestFactories> factories) {
        return new AccessSdkFactory(core, services, factories);
    }

    /**
     * Takes Object parameters and casts them, so a wrong argument type fails here with
     * ClassCastException.
     */
    public static AccessSdk newInstance(Object core, Object services, Object factories) {
        AccessSdk rev = new AccessSdk((SessionBuilder) core, (ServiceContainer) services, (RequestFactories) factories);
        return rev;
    }
}
