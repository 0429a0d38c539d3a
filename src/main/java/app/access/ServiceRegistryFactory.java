/*
 * Dagger factory that builds the service container. It makes an empty ServiceContainer and has
 * ServiceContainerInjector fill it with the enrollment, rights, storage, device search and codec
 * services, each taken from its provider on every get call.
 */
package app.access;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServiceRegistryFactory implements Factory<ServiceContainer> {
    private final Provider<CodecService> codecProvider;
    private final Provider<DeviceStatusSource> deviceSearchProvider;
    private final Provider<EnrollmentService> enrollmentProvider;
    private final Provider<KeyValueStore> storageProvider;
    private final Provider<RightsService> rightsProvider;

    public ServiceRegistryFactory(Provider<EnrollmentService> enrollmentProvider, Provider<RightsService> rightsProvider, Provider<KeyValueStore> storageProvider, Provider<DeviceStatusSource> deviceSearchProvider, Provider<CodecService> codecProvider) {
        this.enrollmentProvider = enrollmentProvider;
        this.rightsProvider = rightsProvider;
        this.storageProvider = storageProvider;
        this.deviceSearchProvider = deviceSearchProvider;
        this.codecProvider = codecProvider;
    }

    @Override
    public ServiceContainer get() {
        ServiceContainer rev = newRegistry();
        // The argument order must match injectServices: enrollment, rights, storage, device
        // search, codec. The constructor takes its providers in the same order, so a swap of
        // same-kind arguments would not be caught by the compiler.
        ServiceContainerInjector.injectServices(rev, this.enrollmentProvider.get(), this.rightsProvider.get(), this.storageProvider.get(), this.deviceSearchProvider.get(), this.codecProvider.get());
        return rev;
    }

    public static ServiceRegistryFactory create(Provider<EnrollmentService> enrollmentProvider, Provider<RightsService> rightsProvider, Provider<KeyValueStore> storageProvider, Provider<DeviceStatusSource> deviceSearchProvider, Provider<CodecService> codecProvider) {
        return new ServiceRegistryFactory(enrollmentProvider, rightsProvider, storageProvider, deviceSearchProvider, codecProvider);
    }

    /**
     * Only constructs the container; filling it with services is left to get.
     */
    public static ServiceContainer newRegistry() {
        return new ServiceContainer();
    }
}
