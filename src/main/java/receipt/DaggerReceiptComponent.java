/*
 * Wires the network pieces needed to post receipts and hands out a PostReceiptUseCase. The Builder
 * requires a SdkNetworkDependenciesModule and creates a default ReceiptsModule. The constructor
 * then builds a chain of providers: the user agent builder feeds the HTTP client, and the user
 * agent builder and OAuth token provider together feed the TokenAuthInterceptor. The client and
 * interceptor then feed the ReceiptsApi that the use case is built on.
 */
package receipt;

import app.network.TokenAuthInterceptor;
import co.rallaro.common.network.OauthTokenProvider;
import co.rallaro.common.network.UserAgentBuilder;
import co.rallaro.sdk.dimodules.SdkNetworkDependenciesModule;
import co.rallaro.sdk.dimodules.SdkNetworkDependenciesModule_ProvideOauthTokenProviderFactory;
import co.rallaro.sdk.dimodules.SdkNetworkDependenciesModule_ProvideUserAgentBuilderFactory;
import co.rallaro.telemetry.collectors.receipts.PostReceiptUseCase;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import network.HttpClientFactory;
import network.RemoteSourceFactory;
import receipts.ReceiptsApi;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DaggerReceiptComponent implements ReceiptsUseCaseProvider {
  private Provider<UserAgentBuilder> userAgentBuilderProvider;

  private Provider<OkHttpClient> okHttpClientProvider;

  private Provider<OauthTokenProvider> oauthTokenProviderProvider;

  private Provider<TokenAuthInterceptor> remoteSourceProvider;

  private Provider<ReceiptsApi> serviceProvider;

  private final ReceiptsModule receiptModule;

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(
      final ReceiptsModule receiptModule, final SdkNetworkDependenciesModule sdkNetworkDependenciesModule) {
    // Must be assigned first, because the next factories capture this provider reference when they
    // are created.
    this.userAgentBuilderProvider = SdkNetworkDependenciesModule_ProvideUserAgentBuilderFactory.create(sdkNetworkDependenciesModule);
    // DoubleCheck makes the client, the interceptor and the api each be created once per component
    // and then reused. The user agent builder and token provider are asked of the module on each
    // use.
    this.okHttpClientProvider = DoubleCheck.provider(HttpClientFactory.create(userAgentBuilderProvider));
    this.oauthTokenProviderProvider = SdkNetworkDependenciesModule_ProvideOauthTokenProviderFactory.create(sdkNetworkDependenciesModule);
    this.remoteSourceProvider = DoubleCheck.provider(RemoteSourceFactory.create(userAgentBuilderProvider, oauthTokenProviderProvider));
    this.serviceProvider = DoubleCheck.provider(ServiceFactory.create(receiptModule, okHttpClientProvider, remoteSourceProvider));
  }

  @Override
  public PostReceiptUseCase getPostReceiptUseCase() {
    // Each call asks the module for a use case again. Only the ReceiptsApi beneath it is cached.
    return PostReceiptUseCaseFactory.providePostReceiptUseCase(receiptModule, serviceProvider.get());
  }

  private DaggerReceiptComponent(ReceiptsModule receiptModule,
      SdkNetworkDependenciesModule sdkNetworkDependenciesModuleParam) {
    this.receiptModule = receiptModule;
    initialize(receiptModule, sdkNetworkDependenciesModuleParam);
  }

  public static final class Builder {
    private ReceiptsModule receiptModule;

    private SdkNetworkDependenciesModule networkModule;

    private Builder() {
    }

    public Builder setNetworkModule(SdkNetworkDependenciesModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public ReceiptsUseCaseProvider build() {
      // Objects instantiated with Empty Constructor
      if (receiptModule == null) {
        this.receiptModule = new ReceiptsModule();
      }
      // Throws if setNetworkModule was never called, since the network module has no default.
      Preconditions.checkBuilderRequirement(networkModule, SdkNetworkDependenciesModule.class);
      return new DaggerReceiptComponent(receiptModule, networkModule);
    }
  }
}
