/*
 * Builds the SDK's object graph once, when the object is constructed. init first wires a
 * service-container provider from five factory singletons, then an AccessSdk provider that depends
 * on it, and getSdk reads from that second provider. The only way to get an instance is create()
 * through the private Builder, so init always runs before getSdk.
 */
package app.access;

import javax.inject.Provider;

public final class AppComponentImpl implements SdkProvider {
  private Provider<ServiceContainer> configProvider;
  private Provider<AccessSdk> serviceProvider;

  public static SdkProvider create() {
    return new Builder().build();
  }

  @SuppressWarnings("unchecked")
  private void init() {
    // configProvider must be assigned first, because the AccessSdk provider below is built from
    // it.
    this.configProvider = ServiceRegistryFactory.create((Provider) ZeroServiceFactory.getInstance(),
        (Provider) StorageFactory.getInstance(), (Provider) SecureStorageFactory.getInstance(),
        ResourceProvider.getInstance(), (Provider) ClientFactory.getInstance());
    // DoubleCheck memoizes the provider, so every getSdk call returns the AccessSdk built on the
    // first call.
    this.serviceProvider =
        dagger.internal.DoubleCheck
            .provider(AccessSdkFactory.create(SessionBuilderFactory.getInstance(),
                this.configProvider, (Provider) RequestFactoriesFactory.getInstance()));
  }

  @Override
  public AccessSdk getSdk() {
    return serviceProvider.get();
  }

  public static final class Builder {
    private Builder() {}

    public SdkProvider build() {
      return new AppComponentImpl();
    }
  }

  private AppComponentImpl( ) {
    init();
  }
}
